package oracle.opatch;

/**
 * PatchComponent is the component of the Oracle Home that an action
 * patches.
 */
public class PatchComponent
{
    private String name;

    private String version;

    /** Creates the component of the given name and version. */
    public PatchComponent(String name, String version)
    {
        this.name = name;
        this.version = version;
    }
    /** @return the name of the component. */
    public String getName()
    {
        return name;
    }
    /** @return the version of the component. */
    public String getVersion()
    {
        return version;
    }
}
