package zaltevo.v0950api09.shared;

/**
 * A DataStore failure. The error code tells the kind; the codes are the DataStore constants.
 */
public class DataStoreException extends Exception
{
    private final int m_ErrorCode;

    public DataStoreException(int errorCode, String message, Throwable cause)
    {
        // The cause is null when the store found the failure itself instead of catching one.
        super(message, cause);
        m_ErrorCode = errorCode;
    }

    public int getErrorCode()
    {
        return m_ErrorCode;
    }
}
