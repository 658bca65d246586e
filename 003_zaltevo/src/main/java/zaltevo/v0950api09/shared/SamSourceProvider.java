package zaltevo.v0950api09.shared;

/**
 * A window that can name the storage array it shows, for the scripts run against it.
 */
public interface SamSourceProvider
{
    /**
     * This is the name the scripts run against the array use.
     */
    String getStorageArrayName();
}
