package oracle.opatch;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * JarAction patches the class className, read from the patch location, into
 * the jar jarPath/jarName of the Oracle Home. Backups mirror the jar's path
 * under .patch_backup/<cookedPatchID>/rollback and .../restore in the home.
 */
public class JarAction extends PatchAction
        implements Applicable, Restorable, Rollbackable,
                   ConflictDetectable, Verifiable
{
    private String jarName;

    private String jarPath;

    private String className;

    private String childPath;

    /** Creates the action that patches className into jarPath/jarName. */
    public JarAction(PatchComponent pc, String jarName, String jarPath,
                     String className, Integer lineNumber)
    {
        super(pc, lineNumber.intValue());
        this.jarName = jarName;
        this.jarPath = jarPath;
        this.className = className;

        int index = className.indexOf(jarName + File.separator);
        childPath = className.substring(index < 0 ? 0 : index +
            jarName.length() + 1).replace(File.separatorChar, '/');
    }

    /** Returns the jar below the home, or below a patch's backup folder. */
    private File jarIn(String oracleHomePath, String... backup)
    {
        String root = oracleHomePath;
        if (backup.length > 0)
        {
            root = root + File.separator + ".patch_backup" + File.separator +
                backup[0] + File.separator + backup[1];
        }
        return new File(jarPath.replace("%ORACLE_HOME%", root) +
                        File.separator + jarName);
    }

    private File savedClass(String oracleHomePath, String cookedPatchID)
    {
        return new File(jarIn(oracleHomePath, cookedPatchID, "rollback"),
                        childPath);
    }

    private RuntimeException failure(File jar, IOException e)
    {
        return new RuntimeException("Line " + getLineNumber() +
            ": cannot patch " + jar + ": " + e, e);
    }

    private static byte[] read(ZipFile zip, ZipEntry entry) throws IOException
    {
        byte[] bytes = new byte[(int) entry.getSize()];
        new DataInputStream(zip.getInputStream(entry)).readFully(bytes);
        return bytes;
    }

    /** Returns the entry's bytes, or null when the jar lacks it. */
    private byte[] readEntry(File jar) throws IOException
    {
        if (!jar.exists())
        {
            return null;
        }
        try (ZipFile zip = new ZipFile(jar))
        {
            ZipEntry entry = zip.getEntry(childPath);
            return entry == null ? null : read(zip, entry);
        }
    }

    /** Rewrites the jar with the class from source, or without it if null. */
    private void writeEntry(File jar, File source)
    {
        File temp = new File(jar + ".tmp");
        try
        {
            try (ZipOutputStream out =
                     new ZipOutputStream(Files.newOutputStream(temp.toPath())))
            {
                if (jar.exists())
                {
                    try (ZipFile zip = new ZipFile(jar))
                    {
                        Enumeration entries = zip.entries();
                        while (entries.hasMoreElements())
                        {
                            ZipEntry entry = (ZipEntry) entries.nextElement();
                            if (!entry.getName().equals(childPath))
                            {
                                ZipEntry copy = new ZipEntry(entry);
                                copy.setCompressedSize(-1);
                                out.putNextEntry(copy);
                                out.write(read(zip, entry));
                            }
                        }
                    }
                }
                if (source != null)
                {
                    out.putNextEntry(new ZipEntry(childPath));
                    out.write(Files.readAllBytes(source.toPath()));
                }
            }
            Files.move(temp.toPath(), jar.toPath(),
                       StandardCopyOption.REPLACE_EXISTING);
        }
        catch (IOException e)
        {
            temp.delete();
            throw failure(jar, e);
        }
    }

    /** Copies a jar through a temporary file beside the target. */
    private void copyJar(File from, File to, File jar)
    {
        File temp = new File(to + ".tmp");
        try
        {
            Files.createDirectories(to.getParentFile().toPath());
            Files.copy(from.toPath(), temp.toPath(),
                       StandardCopyOption.REPLACE_EXISTING);
            Files.move(temp.toPath(), to.toPath(),
                       StandardCopyOption.REPLACE_EXISTING);
        }
        catch (IOException e)
        {
            temp.delete();
            throw failure(jar, e);
        }
    }

    private String describe(String what, String oracleHomePath,
                            String component)
    {
        return what + " class " + childPath + " in jar " +
            getParentFilePath(oracleHomePath) + " of component " +
            component + ".";
    }

    private String component()
    {
        return getPatchComponent().getName() + " " +
            getPatchComponent().getVersion();
    }

    /** Returns the path of the class inside the jar. */
    public String getChildPath()
    {
        return childPath;
    }
    /** Returns the path of the jar inside the Oracle Home. */
    public String getParentFilePath(String oracleHomePath)
    {
        return jarIn(oracleHomePath).getPath();
    }
    /** True when the jar lacks the class (before apply) or had none. */
    public boolean isNewFile(String oracleHomePath, String cookedPatchID,
                             boolean beforeApply)
    {
        if (!beforeApply)
        {
            return !savedClass(oracleHomePath, cookedPatchID).exists();
        }
        File jar = jarIn(oracleHomePath);
        try
        {
            return readEntry(jar) == null;
        }
        catch (IOException e)
        {
            throw failure(jar, e);
        }
    }
    /** True when the patched class exists and the jar's folder exists. */
    public boolean applicable(String oracleHomePath, String patchLocation)
    {
        return new File(patchLocation, className).isFile() &&
            jarIn(oracleHomePath).getParentFile().isDirectory();
    }
    /** Writes the patched class into the jar. */
    public void apply(String oracleHomePath, String patchLocation)
                throws RuntimeException
    {
        writeEntry(jarIn(oracleHomePath),
                   new File(patchLocation, className));
    }
    public String getApplicableDesc(String oracleHomePath,
                                    String owningComponent)
    {
        return describe("Check that the patch applies to", oracleHomePath,
                        owningComponent);
    }
    public String getApplyDescription(String oracleHomePath)
    {
        return describe("Patch", oracleHomePath, component());
    }
    /** True when the rollback backup exists and the jar is in the home. */
    public boolean rollbackable(String oracleHomePath, String cookedPatchID)
    {
        return jarIn(oracleHomePath, cookedPatchID, "rollback").isDirectory()
            && jarIn(oracleHomePath).isFile();
    }
    /**
     * Puts the saved class back into the jar, or removes it when it was new.
     */
    public void rollback(String oracleHomePath, String cookedPatchID)
                throws RuntimeException
    {
        File saved = savedClass(oracleHomePath, cookedPatchID);
        writeEntry(jarIn(oracleHomePath),
                   saved.exists() ? saved : null);
    }
    /** Returns the command that rolls back the class by hand. */
    public String getRollbackScriptEntry(String oracleHomePath,
                                         String cookedPatchID)
                throws RuntimeException
    {
        String jar = getParentFilePath(oracleHomePath);
        if (savedClass(oracleHomePath, cookedPatchID).exists())
        {
            return "jar uf " + jar + " -C " +
                jarIn(oracleHomePath, cookedPatchID, "rollback") + " " +
                childPath;
        }
        return "zip -d " + jar + " " + childPath;
    }
    /** Saves the class the jar holds now in the rollback backup. */
    public void backupForRollback(String oracleHomePath, String cookedPatchID)
                throws RuntimeException
    {
        File jar = jarIn(oracleHomePath);
        File saved = savedClass(oracleHomePath, cookedPatchID);
        try
        {
            Files.createDirectories(saved.getParentFile().toPath());
            byte[] old = readEntry(jar);
            if (old != null)
            {
                Files.write(saved.toPath(), old);
            }
        }
        catch (IOException e)
        {
            throw failure(jar, e);
        }
    }
    public String getRollbackableDesc(String oracleHomePath,
                                      String owningComponent)
    {
        return describe("Check that the patch can roll back",
                        oracleHomePath, owningComponent);
    }
    public String getBackupForRollbackDesc(String oracleHomePath)
    {
        return describe("Back up", oracleHomePath, component());
    }
    public String getRollbackDescription(String oracleHomePath)
    {
        return describe("Roll back", oracleHomePath, component());
    }
    /** True when a copy of the jar was saved for the patch ID. */
    public boolean restorable(String oracleHomePath, String cookedPatchID)
    {
        return jarIn(oracleHomePath, cookedPatchID, "restore").isFile();
    }
    /** Copies the whole jar into the restore backup. */
    public void backupForRestore(String oracleHomePath, String cookedPatchID)
                throws RuntimeException
    {
        File jar = jarIn(oracleHomePath);
        copyJar(jar, jarIn(oracleHomePath, cookedPatchID, "restore"), jar);
    }
    /** Copies the saved jar back when the session applied or rolled back. */
    public void restore(String oracleHomePath, String sessionID,
                        boolean apply, boolean rollback, String cookedPatchID)
                throws RuntimeException
    {
        if (!apply && !rollback)
        {
            return;
        }
        File jar = jarIn(oracleHomePath);
        File copy = jarIn(oracleHomePath, cookedPatchID, "restore");
        if (!copy.isFile())
        {
            throw new RuntimeException("Session " + sessionID +
                ": no saved copy of " + jar + " to restore");
        }
        copyJar(copy, jar, jar);
    }
    public String getBackupForRestoreDesc(String oracleHomePath,
                                          String cookedPatchID)
    {
        return describe("Save a copy for patch " + cookedPatchID + " of",
                        oracleHomePath, component());
    }
    /** True when the jar is in the Oracle Home. */
    public boolean conflictDetectable(String oracleHomePath)
    {
        return jarIn(oracleHomePath).isFile();
    }
    /** Returns the IDs of the one offs touching the class, space separated. */
    public String checkConflict(String oracleHomePath, OneOffEntry[] oneoffs)
                throws RuntimeException
    {
        String file = filesTouched(oracleHomePath)[0];
        StringBuffer ids = new StringBuffer();
        for (int i = 0; i < oneoffs.length; i++)
        {
            if (Arrays.asList(oneoffs[i].getFilesTouched()).contains(file))
            {
                ids.append(ids.length() > 0 ? " " : "");
                ids.append(oneoffs[i].getID());
            }
        }
        return ids.toString();
    }
    /** Returns the path of the class inside the jar in the Oracle Home. */
    public String[] filesTouched(String oracleHomePath)
                throws RuntimeException
    {
        return new String[] { getParentFilePath(oracleHomePath) +
                              File.separator + childPath };
    }
    /** True when the jar's entry holds exactly the patched class. */
    public boolean verify(String oracleHomePath, String patchLocation)
                throws IOException
    {
        byte[] patched =
            Files.readAllBytes(new File(patchLocation, className).toPath());
        return Arrays.equals(patched,
            readEntry(jarIn(oracleHomePath)));
    }
}
