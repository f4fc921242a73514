package oracle.opatch.opatchactions;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import oracle.opatch.Applicable;
import oracle.opatch.ConflictDetectable;
import oracle.opatch.JarAction;
import oracle.opatch.OneOffEntry;
import oracle.opatch.PatchAction;
import oracle.opatch.PatchComponent;
import oracle.opatch.Restorable;
import oracle.opatch.Rollbackable;
import oracle.opatch.Verifiable;

/**
 * sharedlibraryAction is a Shared Library patching action. This class will
 * patch the Shared Library present in the Oracle Home.
 *
 * Synopsis of the Command
 * sharedlibraryAction(<Patch Component>,
 *                     <Array list of Arguments>,
 *                     <Array list of Value>,
 *                     <Line Number>);
 *
 * Arguments to the constructor
 * name      : The Shared Library Name.
 *
 * version   : The version of the shared library.
 *
 * className : The path of the class to be replaced in the Jar file.
 *
 * jarName   : The name of the JAR file.
 *
 * Sample Command
 *
 * sharedlibraryAction(patchComp, argNames, argValues, lineNo)
 * argNames:  [name, version, jarName, className]
 *
 * In the Oracle Home the Shared Library directory will be
 * %ORACLE_HOME%/lib/java/shared/<name>/<version>
 */
public class sharedlibraryAction extends PatchAction
        implements Applicable, Restorable, Rollbackable,
                   ConflictDetectable, Verifiable
{
    private String sharedLibraryName;

    private String sharedLibraryVersion;

    private String jarName;

    private String pathOfClass;

    private JarAction jarAction;

    public sharedlibraryAction(PatchComponent pc, ArrayList argNames,
                               ArrayList argValues, Integer lineNumber)
               throws NullPointerException, Exception, RuntimeException
    {
        // The line number is unboxed here, so a null lineNumber fails with a NullPointerException
        // before any argument is looked at.
        super(pc, lineNumber.intValue());

        String sharedLibName = null;
        String sharedLibVersion = null;
        String jarName= null;
        String pathOfClass = null;

        // Names and values are matched by position, so the two lists must be the same length;
        // otherwise nothing is parsed and a RuntimeException is thrown.
        if ( argNames.size() != argValues.size() )
        {
          throw new RuntimeException(
            "Unknown arguments passed for sharedlibraryAction");
        }

        for (int i = 0; i<argNames.size(); i++)
        {
            // Every element of both lists must be a String, or the cast throws ClassCastException.
            String arg = (String) argNames.get(i);
            String val = (String) argValues.get(i);

            // Names other than the four below are ignored. If a name repeats, its last value wins.
            if(arg.equals("name"))
            {
                sharedLibName = val;
            }
            else if (arg.equals("version"))
            {
                sharedLibVersion = val;
            }
            else if(arg.equals("jarName"))
            {
                jarName = val;
            }
            else if(arg.equals("className"))
            {
                pathOfClass = val;
            }
        }

        // All four arguments are required. When any is missing, the fields and jarAction stay
        // unset and construction fails, so every built instance has a non-null jarAction.
        if (sharedLibName == null || sharedLibVersion == null ||
                jarName == null || pathOfClass == null)
        {
            // One message is appended for each missing argument, in the order name, version,
            // jarName, className, so several gaps are reported in a single exception.
            StringBuffer errMsg = new StringBuffer();

            if(sharedLibName == null)
            {
                errMsg.append("The Shared Library name is null");
            }
            if(sharedLibVersion == null)
            {
                errMsg.append("The Shared Library version is null");
            }
            if(jarName == null)
            {
                errMsg.append("The Shared Library jar file name is null");
            }
            if(pathOfClass == null)
            {
                errMsg.append(
                    "The Shared Library class file name is null");
            }
            throw new NullPointerException(errMsg.toString());
        }
        else
        {
            // Fields are assigned only after validation passes, so the getters never return null.
            sharedLibraryName = sharedLibName;
            sharedLibraryVersion = sharedLibVersion;
            this.jarName = jarName;
            this.pathOfClass =  pathOfClass;

            // Both paths are built from the same name and version, so the jar directory and the
            // class entry refer to the same library release.
            String jarPath = getJarPath(sharedLibName, sharedLibVersion);
            String className = getPathOfClassFile(sharedLibName, sharedLibVersion,
                                                  jarName, pathOfClass);
            // Every apply, rollback, restore, conflict and verify call below is forwarded to this
            // JarAction. This class only turns the shared library arguments into jar and class
            // paths.
            jarAction = new JarAction(pc, jarName, jarPath, className,
                                      lineNumber);
        }
    }

    /**
     * Builds the directory that holds the library's jar files. For name "foo" and version "1.0" on
     * a '/' platform, the result is "%ORACLE_HOME%/lib/java/shared/foo/1.0". The %ORACLE_HOME%
     * token is kept as literal text and is not expanded here.
     */
    private String getJarPath(String shLibName, String shLibVersion)
    {
      // The separator is File.separator, so the path uses the separator of the platform it runs
      // on.
      StringBuffer pathOfJarFile = new StringBuffer();

      pathOfJarFile.append("%ORACLE_HOME%");
      pathOfJarFile.append(File.separator);
      pathOfJarFile.append("lib");
      pathOfJarFile.append(File.separator);
      pathOfJarFile.append("java");
      pathOfJarFile.append(File.separator);
      pathOfJarFile.append("shared");
      pathOfJarFile.append(File.separator);
      pathOfJarFile.append(shLibName);
      pathOfJarFile.append(File.separator);
      pathOfJarFile.append(shLibVersion);

      return pathOfJarFile.toString();
    }
    /**
     * Builds a relative path that starts at the library name, not at the Oracle Home. For "foo",
     * "1.0", "x.jar" and "a/b/C.class", the result is "foo/1.0/x.jar/a/b/C.class".
     */
    private String getPathOfClassFile(String shLibName, String shLibVersion,
                                      String jarFile, String pathOfClass )
    {
      StringBuffer className = new StringBuffer();

      className.append(shLibName);
      className.append(File.separator);
      className.append(shLibVersion);
      className.append(File.separator);
      className.append(jarFile);
      className.append(File.separator);
      // pathOfClass is appended as given, and no separators inside it are converted.
      className.append(pathOfClass);

      return className.toString();
    }
    public String getSharedLibraryName()
    {
        return sharedLibraryName;
    }
    public String getSharedLibraryVersion()
    {
        return sharedLibraryVersion;
    }
    public String getJarName()
    {
        return jarName;
    }
    public String getPathOfClass()
    {
        return pathOfClass;
    }
    public String getActionName()
    {
        return "sharedlibraryAction";
    }
    public String getActionDesc()
    {
        return "Patch a given version of the shared library present in the " +
            "Oracle Home.";
    }
    /**
     * Returns the child path of the Jar action.
     */
    public String getChildPath()
    {
        // Like every method from here on, this depends on jarAction, which the constructor always
        // sets on success.
        return jarAction.getChildPath();
    }
    /**
     * @return the Shared Library path inside the Oracle Home.
     */
    public String getParentFilePath(String oracleHomePath)
    {
       return jarAction.getParentFilePath(oracleHomePath);
    }
    /**
     * Checks if the Jar file which is being patched is a new file
     * to be added using patch.
     * @return true if the file is new else false
     */
    public boolean isNewFile(String oracleHomePath, String cookedPatchID,
                             boolean beforeApply)
    {
      return jarAction.isNewFile( oracleHomePath, cookedPatchID, beforeApply);
    }
    /**
     * Check if the patch is applicable on the current patch area.
     * @return true if the patch is applicable else false
     */
    public boolean applicable(String oracleHomePath, String patchLocation)
    {
        return jarAction.applicable(oracleHomePath, patchLocation);
    }
    /**
     * Apply a JAR file Patch class to the patch area inside the Oracle Home.
     *
     * @throws RuntimeException; if there are issues in touching the
     *  parent or the patchFile
     */
    public void apply(String oracleHomePath, String patchLocation)
                throws RuntimeException
    {
        jarAction.apply(oracleHomePath, patchLocation);
    }
     /**
     *  Returns the description about the applicable check
     */
    public String getApplicableDesc(String oracleHomePath, String owningComponent)
    {
       return jarAction.getApplicableDesc(oracleHomePath, owningComponent);
    }

    /**
     *  Returns the description about the apply action
     */
    public String getApplyDescription(String oracleHomePath)
    {
       return jarAction.getApplyDescription(oracleHomePath);
    }
    /*
     *  Returns true if the action can be rolled back.
     */
    public boolean rollbackable(String oracleHomePath, String cookedPatchID)
    {
        return jarAction.rollbackable(oracleHomePath, cookedPatchID);
    }

    /**
     * Rolls back the patched Jar file.
     */
    public void rollback(String oracleHomePath, String cookedPatchID)
                throws RuntimeException
    {
        jarAction.rollback(oracleHomePath, cookedPatchID);
    }
    /**
     * Returns the rollback script that is presented to the user
     */
    public String getRollbackScriptEntry(String oracleHomePath,
                                         String cookedPatchID)
                throws RuntimeException
    {
        return jarAction.getRollbackScriptEntry(oracleHomePath, cookedPatchID);
    }
    /*
     * Backs up the files needed for rollback.
     */
    public void backupForRollback(String oracleHomePath, String cookedPatchID)
                throws RuntimeException
    {
        jarAction.backupForRollback( oracleHomePath, cookedPatchID);
    }
    /**
     *  Returns the description about the rollbackable check
     */
    public String getRollbackableDesc(String oracleHomePath,
                                      String owningComponent)
    {
       return jarAction.getRollbackableDesc(oracleHomePath, owningComponent);
    }
    /**
     *  Returns the description about the rollback backup action
     */
    public String getBackupForRollbackDesc(String oracleHomePath)
    {
       return jarAction.getBackupForRollbackDesc(oracleHomePath);
    }
    /**
     *  Returns the description about the rollback action
     */
    public String getRollbackDescription(String oracleHomePath)
    {
       return jarAction.getRollbackDescription(oracleHomePath);
    }
    /**
     * Checks whether the pre-patch versions can be restored.
     *
     * @return  True if the restorable is valid.
     */
    public boolean restorable(String oracleHomePath, String cookedPatchID)
    {
        return jarAction.restorable(oracleHomePath, cookedPatchID);

    }
    /*
     * Backs up the files needed for restore.
     */
    public void backupForRestore(String oracleHomePath,
                                 String cookedPatchID) throws RuntimeException
    {
        jarAction.backupForRestore( oracleHomePath, cookedPatchID);
    }
    /*
     * Restores the files from the backup
     */
    public void restore(String oracleHomePath, String sessionID,
                        boolean apply, boolean rollback, String cookedPatchID)
                throws RuntimeException
    {
      // The apply and rollback flags and the session ID are passed through unchanged. Their
      // meaning belongs to JarAction.
      jarAction.restore(oracleHomePath,sessionID,apply,rollback,cookedPatchID);
    }
    /**
     *  Returns the description about the restore backup action
     */
    public String getBackupForRestoreDesc(String oracleHomePath,
                                          String cookedPatchID)
    {
       return jarAction.getBackupForRestoreDesc(oracleHomePath, cookedPatchID);
    }
    /**
     * Checks whether conflicts can be detected for this action.
     */
    public boolean conflictDetectable(String oracleHomePath) {
      return jarAction.conflictDetectable(oracleHomePath);
    }
    /**
     * Checks the one off entries for conflicts with the Jar action.
     */
    public String checkConflict(String oracleHomePath, OneOffEntry[] oneoffs)
    throws RuntimeException {
      return jarAction.checkConflict( oracleHomePath, oneoffs);
    }
    /**
     * Returns the files touched by this action.
     */
    public String[] filesTouched(String oracleHomePath)
    throws RuntimeException {
      return jarAction.filesTouched(oracleHomePath);
    }
    /**
     * Verify the integrity of the file in the Oracle Home.
     */
    public boolean verify(String oracleHomePath, String patchLocation)
                    throws IOException
    {
      return jarAction.verify(oracleHomePath, patchLocation);
    }
}
