package zaltevo.shared;

/**
 * One management connection to a device.
 */
public interface LinkPath
{
}
