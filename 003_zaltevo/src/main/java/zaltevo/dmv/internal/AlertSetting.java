package zaltevo.dmv.internal;

import java.io.Serializable;

/**
 * Where a node's alerts go: type 0 an e-mail address (SMTPAlertSetting), type 1 an SNMP trap
 * destination (the destination is an SNMPDestination). Stored with the node.
 */
public class AlertSetting implements Serializable
{
    private static final long serialVersionUID = 1L;

    public static final int TYPE_SMTP = 0;
    public static final int TYPE_SNMP = 1;

    private final int m_Type;
    private Object m_Destination;

    public AlertSetting(int type, Object destination)
    {
        m_Type = type;
        m_Destination = destination;
    }

    public int getType()
    {
        return m_Type;
    }

    public Object getDestination()
    {
        return m_Destination;
    }

    /**
     * Only subclasses can change the destination. A setting changed while held in a hashed set
     * stays under its old hash code.
     */
    protected void setDestination(Object destination)
    {
        m_Destination = destination;
    }

    /**
     * Two settings are equal when they have the same type and destination, so a destination set
     * on several nodes is alerted once.
     */
    public boolean equals(Object o)
    {
        if (!(o instanceof AlertSetting))
        {
            return false;
        }
        AlertSetting other = (AlertSetting)o;
        return m_Type == other.m_Type
            && (m_Destination == null ? other.m_Destination == null
                                      : m_Destination.equals(other.m_Destination));
    }

    public int hashCode()
    {
        // Consistent with equals, and a null destination counts as 0: an SNMP setting with a null
        // destination hashes to 31.
        return m_Type * 31 + (m_Destination == null ? 0 : m_Destination.hashCode());
    }

    public String toString()
    {
        // A null destination reads "null".
        return String.valueOf(m_Destination);
    }
}
