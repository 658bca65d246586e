package zaltevo.dmv;

import zaltevo.dmv.internal.AlertSetting;

import java.text.MessageFormat;

/**
 * An e-mail alert recipient: the address, what to send (100 the event only, 101 the event and the
 * array profile, 102 the event and the support data) and how often at most to send more than the
 * event (0 every event, else once in so many hours).
 */
public class SMTPAlertSetting extends AlertSetting
{
    private static final long serialVersionUID = 1L;

    public static final int INCLUDE_EVENT_ONLY = 100;
    public static final int INCLUDE_PROFILE = 101;
    public static final int INCLUDE_SUPPORT_DATA = 102;

    private int m_InformationToInclude = INCLUDE_EVENT_ONLY;
    /** Hours; 0 for every event. */
    private int m_NotificationFrequency = 0;

    public SMTPAlertSetting(String emailAddress)
    {
        super(TYPE_SMTP, emailAddress);
    }

    public int getInformationToInclude()
    {
        return m_InformationToInclude;
    }

    public void setInformationToInclude(int informationToInclude)
    {
        m_InformationToInclude = informationToInclude;
    }

    public int getNotificationFrequency()
    {
        return m_NotificationFrequency;
    }

    public void setNotificationFrequency(int hours)
    {
        m_NotificationFrequency = hours;
    }

    /**
     * The notification frequency in seconds.
     */
    public long getDelayInSeconds()
    {
        // The long constant makes the product long, so large hour counts cannot overflow int; for
        // example 24 hours gives 86400 seconds.
        return m_NotificationFrequency * 3600L;
    }

    /**
     * The address is kept as text.
     */
    public void setEmailAddress(Object emailAddress)
    {
        // A null address is stored as an empty destination, never as null.
        setDestination(emailAddress == null ? "" : emailAddress.toString());
    }

    public static String getInformationToIncludeStringFor(int informationToInclude)
    {
        switch (informationToInclude)
        {
            case INCLUDE_PROFILE:
                return SalsaResource.getString("EMAIL_INCLUDE_PROFILE");
            case INCLUDE_SUPPORT_DATA:
                return SalsaResource.getString("EMAIL_INCLUDE_SUPPORT_DATA");
            // Any value other than 101 or 102 reads as event only, the same as the field's
            // default.
            default:
                return SalsaResource.getString("EMAIL_INCLUDE_EVENT_ONLY");
        }
    }

    public static String getNotificationFrequencyStringFor(Integer hours)
    {
        // Null and 0 both mean every event; any other count, such as 6, is formatted into the
        // hours text.
        if (hours == null || hours.intValue() == 0)
        {
            return SalsaResource.getString("EMAIL_FREQUENCY_EVERY_EVENT");
        }
        return MessageFormat.format(SalsaResource.getString("EMAIL_FREQUENCY_HOURS"),
                                    new Object[] { hours });
    }
}
