package oracle.opatch;

/**
 * PatchAction is one step of a patch, read from a given line of the
 * patch's actions, on a given component of the Oracle Home.
 */
public abstract class PatchAction
{
    private PatchComponent patchComponent;

    private int lineNumber;

    /**
     * Keeps the component patched by this action and the line it was read
     * from.
     */
    public PatchAction(PatchComponent pc, int lineNumber)
    {
        this.patchComponent = pc;
        this.lineNumber = lineNumber;
    }
    /** @return the component patched by this action. */
    public PatchComponent getPatchComponent()
    {
        return patchComponent;
    }
    /** @return the line number the action was read from. */
    public int getLineNumber()
    {
        return lineNumber;
    }
}
