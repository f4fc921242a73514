/*
 * JUnit tests that drive sharedlibraryAction against a temporary home and patch folder. Each test
 * starts from setUp's layout, writes the home jar with makeJar, calls the action, and reads
 * entries back with entry. The tests cover paths, argument checks, apply and verify, rollback,
 * restore and conflict detection.
 */
package oracle.opatch.opatchactions;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import oracle.opatch.OneOffEntry;
import oracle.opatch.PatchComponent;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class sharedlibraryActionTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String home;

    private String patch;

    private File jar;

    private sharedlibraryAction action;

    /**
     * Each argument is split at every equals sign and only the first two parts are kept, so a
     * value holding an equals sign would be cut short. The line number is always 7.
     */
    private sharedlibraryAction action(String... args) throws Exception
    {
        ArrayList names = new ArrayList();
        ArrayList values = new ArrayList();
        for (int i = 0; i < args.length; i++)
        {
            names.add(args[i].split("=")[0]);
            values.add(args[i].split("=")[1]);
        }
        return new sharedlibraryAction(new PatchComponent("c", "1"), names,
                                       values, Integer.valueOf(7));
    }

    /** The home and patch hold jar x.jar and class a/b/C.class of foo 1.0. */
    @Before
    public void setUp() throws Exception
    {
        home = tmp.newFolder("home").getPath();
        patch = tmp.newFolder("patch").getPath();
        // The patched class sits under name/version/jarName/className in the patch folder.
        // appliesAndVerifies shows that applicable depends on this file.
        File patched = new File(patch, "foo/1.0/x.jar/a/b/C.class");
        patched.getParentFile().mkdirs();
        Files.write(patched.toPath(), "new".getBytes());
        // Only the jar's folder is created here. Each test that needs the jar writes it with
        // makeJar.
        jar = new File(home, "lib/java/shared/foo/1.0/x.jar");
        jar.getParentFile().mkdirs();
        action = action("name=foo", "version=1.0", "jarName=x.jar",
                        "className=a/b/C.class");
    }

    /**
     * Arguments alternate entry name and text, so an odd count throws
     * ArrayIndexOutOfBoundsException. Each call replaces the whole jar.
     */
    private void makeJar(String... namesAndTexts) throws Exception
    {
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(jar));
        for (int i = 0; i < namesAndTexts.length; i += 2)
        {
            out.putNextEntry(new ZipEntry(namesAndTexts[i]));
            out.write(namesAndTexts[i + 1].getBytes());
        }
        out.close();
    }

    /**
     * Returns the first whitespace-delimited token of the entry, or null when the jar lacks it,
     * which lets tests assert that an entry was removed.
     */
    private String entry(String name) throws Exception
    {
        ZipFile zip = new ZipFile(jar);
        ZipEntry entry = zip.getEntry(name);
        String text = entry == null ? null
            : new Scanner(zip.getInputStream(entry)).next();
        zip.close();
        return text;
    }

    @Test
    public void buildsPathsFromArguments() throws Exception
    {
        assertEquals(new File("H/lib/java/shared/foo/1.0/x.jar").getPath(),
                     action.getParentFilePath("H"));
        assertEquals("a/b/C.class", action.getChildPath());
        try
        {
            // With version and className both missing, the constructor throws a single
            // NullPointerException whose message joins both complaints with no separator.
            action("name=foo", "jarName=x.jar");
            fail();
        }
        catch (NullPointerException e)
        {
            assertEquals("The Shared Library version is null" +
                "The Shared Library class file name is null", e.getMessage());
        }
        ArrayList names = new ArrayList();
        names.add("name");
        try
        {
            // One name with no value and a null component must throw exactly RuntimeException, not
            // a subclass.
            new sharedlibraryAction(null, names, new ArrayList(),
                                    Integer.valueOf(1));
            fail();
        }
        catch (Exception e)
        {
            assertEquals(RuntimeException.class, e.getClass());
        }
    }

    @Test
    public void appliesAndVerifies() throws Exception
    {
        makeJar("META-INF/MANIFEST.MF", "m", "a/b/C.class", "old");
        assertTrue(action.applicable(home, patch));
        action.apply(home, patch);
        assertTrue(action.verify(home, patch));
        // Entries other than the class keep their content after apply rewrites the jar.
        assertEquals("m", entry("META-INF/MANIFEST.MF"));
        // Once the patched class is deleted from the patch folder, applicable turns false.
        new File(patch, "foo/1.0/x.jar/a/b/C.class").delete();
        assertFalse(action.applicable(home, patch));
    }

    @Test
    public void rollsBackOldAndNewClasses() throws Exception
    {
        // In the first round the jar already held the class, so rollback brings back "old".
        makeJar("a/b/C.class", "old");
        action.backupForRollback(home, "1");
        action.apply(home, patch);
        assertTrue(action.rollbackable(home, "1"));
        action.rollback(home, "1");
        assertEquals("old", entry("a/b/C.class"));

        // In the second round the class is absent before apply under patch ID 2. Rollback
        // therefore removes it and keeps the other entry.
        makeJar("other", "o");
        action.backupForRollback(home, "2");
        action.apply(home, patch);
        action.rollback(home, "2");
        assertNull(entry("a/b/C.class"));
        assertEquals("o", entry("other"));
    }

    @Test
    public void restoresSavedJar() throws Exception
    {
        makeJar("a/b/C.class", "old");
        action.backupForRestore(home, "1");
        action.apply(home, patch);
        // With apply true, restore copies back the jar saved under ID 1, which undoes the apply.
        action.restore(home, "s1", true, false, "1");
        assertEquals("old", entry("a/b/C.class"));
        try
        {
            // No copy was saved under ID 2, so restore fails, and its message names session s2.
            action.restore(home, "s2", false, true, "2");
            fail();
        }
        catch (RuntimeException e)
        {
            assertTrue(e.getMessage().contains("s2"));
        }
    }

    @Test
    public void detectsConflictsOnTheSameClass() throws Exception
    {
        makeJar("a/b/C.class", "old");
        // Entry 11 touches the action's exact class path, and entry 12 touches a sibling class in
        // the same jar. Only "11" is reported, even though it comes second in the array.
        OneOffEntry same = new OneOffEntry("11", action.filesTouched(home));
        OneOffEntry other = new OneOffEntry("12", new String[] {
            action.getParentFilePath(home) + File.separator + "a/b/D.class" });
        assertTrue(action.conflictDetectable(home));
        assertEquals("11", action.checkConflict(home,
            new OneOffEntry[] { other, same }));
    }
}
