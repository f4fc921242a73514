package oracle.opatch;

/** An action that can be checked and applied to the Oracle Home. */
public interface Applicable
{
    /** @return true if the patch is applicable on the current patch area. */
    public boolean applicable(String oracleHomePath, String patchLocation);

    /** Applies the patch to the Oracle Home. */
    public void apply(String oracleHomePath, String patchLocation)
                throws RuntimeException;

    /** Returns the description about the applicable check. */
    public String getApplicableDesc(String oracleHomePath,
                                    String owningComponent);

    /** Returns the description about the apply action. */
    public String getApplyDescription(String oracleHomePath);
}
