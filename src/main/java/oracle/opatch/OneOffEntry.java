package oracle.opatch;

/**
 * OneOffEntry is a patch already installed in the Oracle Home, as conflict
 * detection reads it: its ID and the files its actions touched.
 */
public class OneOffEntry
{
    private String id;

    private String[] filesTouched;

    /** Creates the entry of the given patch ID and files touched. */
    public OneOffEntry(String id, String[] filesTouched)
    {
        this.id = id;
        this.filesTouched = filesTouched;
    }
    /** @return the ID of the installed patch. */
    public String getID()
    {
        return id;
    }
    /** @return the files touched by the installed patch. */
    public String[] getFilesTouched()
    {
        return filesTouched;
    }
}
