package zaltevo.dmv.pm;

/**
 * A persistent monitor failure; the error code is one of the MONITOR_ codes of PMConstants.
 */
public class EventMonitorException extends Exception
{
    public EventMonitorException(int errorCode, Throwable cause)
    {
        // The message carries only the code; the cause keeps the underlying failure.
        super("Persistent monitor error " + errorCode, cause);
    }
}
