package oracle.opatch;

/** An action that can be checked for conflicts with installed patches. */
public interface ConflictDetectable
{
    /** @return true if conflicts can be detected for this action. */
    public boolean conflictDetectable(String oracleHomePath);

    /** Returns the IDs of the one off entries in conflict with this action. */
    public String checkConflict(String oracleHomePath, OneOffEntry[] oneoffs)
                throws RuntimeException;

    /** Returns the files touched by this action. */
    public String[] filesTouched(String oracleHomePath)
                throws RuntimeException;
}
