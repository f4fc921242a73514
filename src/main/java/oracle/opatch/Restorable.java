package oracle.opatch;

/** An action whose pre-patch files can be backed up and restored. */
public interface Restorable
{
    /** @return true if the pre-patch versions can be restored. */
    public boolean restorable(String oracleHomePath, String cookedPatchID);

    /** Backs up the files needed for restore. */
    public void backupForRestore(String oracleHomePath, String cookedPatchID)
                throws RuntimeException;

    /** Restores the files from the backup. */
    public void restore(String oracleHomePath, String sessionID,
                        boolean apply, boolean rollback, String cookedPatchID)
                throws RuntimeException;

    /** Returns the description about the restore backup action. */
    public String getBackupForRestoreDesc(String oracleHomePath,
                                          String cookedPatchID);
}
