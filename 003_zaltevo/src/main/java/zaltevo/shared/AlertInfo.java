package zaltevo.shared;

/**
 * One alert raised by a storage array.
 */
public class AlertInfo
{
    /**
     * All fields are final and set once in the constructor.
     */
    private final int m_ErrorCode;
    /**
     * Seconds, not milliseconds: java.util.Date needs it times 1000, so 1000 seconds becomes
     * 1,000,000 ms.
     */
    private final long m_TimeStamp;
    private final String m_ASCIIDescription;
    private final String m_Profile;

    /**
     * @param errorCode  the array's event code
     * @param timeStamp  when the event happened, in seconds since 1970
     * @param description  the event text: what happened, then the component type and location,
     *                     each after its label
     * @param profile  the array's profile (a text report of its configuration) at that time
     */
    public AlertInfo(int errorCode, long timeStamp, String description, String profile)
    {
        m_ErrorCode = errorCode;
        m_TimeStamp = timeStamp;
        m_ASCIIDescription = description;
        // A profile snapshot taken when the alert was raised, not the current configuration.
        m_Profile = profile;
    }

    public int getErrorCode()
    {
        return m_ErrorCode;
    }

    /**
     * Seconds since 1970.
     */
    public long getTimeStamp()
    {
        return m_TimeStamp;
    }

    public String getASCIIDescription()
    {
        return m_ASCIIDescription;
    }

    public String getProfile()
    {
        return m_Profile;
    }
}
