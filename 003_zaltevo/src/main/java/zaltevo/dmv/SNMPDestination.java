package zaltevo.dmv;

import java.io.Serializable;

/**
 * An SNMP trap destination: the host name or address that receives the traps and the community
 * name they carry. It is the destination of a type 1 AlertSetting.
 */
public class SNMPDestination implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String m_TrapDestination;
    private final String m_Community;

    public SNMPDestination(String trapDestination, String community)
    {
        m_TrapDestination = trapDestination;
        m_Community = community;
    }

    public String getTrapDestination()
    {
        return m_TrapDestination;
    }

    public String getCommunity()
    {
        return m_Community;
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof SNMPDestination))
        {
            return false;
        }
        SNMPDestination other = (SNMPDestination)o;
        // String.valueOf lets null fields compare without a NullPointerException, and two nulls
        // compare equal.
        return String.valueOf(m_TrapDestination).equals(String.valueOf(other.m_TrapDestination))
            && String.valueOf(m_Community).equals(String.valueOf(other.m_Community));
    }

    public int hashCode()
    {
        // Built from the same String.valueOf forms as equals, so equal destinations hash alike.
        return String.valueOf(m_TrapDestination).hashCode() * 31 + String.valueOf(m_Community).hashCode();
    }

    public String toString()
    {
        // Shown as the destination followed by the community in parentheses.
        return m_TrapDestination + " (" + m_Community + ")";
    }
}
