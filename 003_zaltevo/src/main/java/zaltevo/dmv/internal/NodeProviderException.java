package zaltevo.dmv.internal;

/**
 * A NodeProvider or device failure. Codes 1 to 4 are network failures, 7 an unknown host; any
 * other code is an error of the provider or the device itself.
 */
public class NodeProviderException extends Exception
{
    /** Nothing answers at the address. */
    public static final int NO_ANSWER = 1;
    /** The provider has no device factory, or no data store. */
    public static final int NOT_INITIALIZED = 10;

    private final int m_ErrorCode;

    public NodeProviderException(int errorCode, String message)
    {
        // No cause.
        this(errorCode, message, null);
    }

    public NodeProviderException(int errorCode, String message, Throwable cause)
    {
        super(message, cause);
        // Kept as given, unchecked; codes outside the documented ones are still stored.
        m_ErrorCode = errorCode;
    }

    public int getErrorCode()
    {
        return m_ErrorCode;
    }
}
