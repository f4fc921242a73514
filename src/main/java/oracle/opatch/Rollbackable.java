package oracle.opatch;

/** An action that can be backed up and rolled back. */
public interface Rollbackable
{
    /** @return true if the action can be rolled back. */
    public boolean rollbackable(String oracleHomePath, String cookedPatchID);

    /** Rolls back the action. */
    public void rollback(String oracleHomePath, String cookedPatchID)
                throws RuntimeException;

    /** Returns the rollback script that is presented to the user. */
    public String getRollbackScriptEntry(String oracleHomePath,
                                         String cookedPatchID)
                throws RuntimeException;

    /** Backs up the files needed for rollback. */
    public void backupForRollback(String oracleHomePath, String cookedPatchID)
                throws RuntimeException;

    /** Returns the description about the rollbackable check. */
    public String getRollbackableDesc(String oracleHomePath,
                                      String owningComponent);

    /** Returns the description about the rollback backup action. */
    public String getBackupForRollbackDesc(String oracleHomePath);

    /** Returns the description about the rollback action. */
    public String getRollbackDescription(String oracleHomePath);
}
