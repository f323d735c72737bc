/*
 * Mutable holder for the outcome of a schema lookup: whether a schema was found and its version,
 * which stay false and 0 until the setters are called.
 */
package pl.lorrato.privatemessages.bukkit.storage.data;

public class SchemaRetrievalResult
{
    private boolean isPresent = false;

    private int version = 0;



    public void setIsPresent(boolean value)
    {
        this.isPresent = value;
    }

    public void setVersion(int version)
    {
        this.version = version;
    }

    public boolean isPresent()
    {
        return this.isPresent;
    }

    public int getVersion()
    {
        return this.version;
    }
}
