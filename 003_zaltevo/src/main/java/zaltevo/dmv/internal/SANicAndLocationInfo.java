package zaltevo.dmv.internal;

import java.io.Serializable;
import java.net.InetAddress;

/**
 * One network port of an array controller: the controller's slot, the port's host name and
 * address.
 */
public class SANicAndLocationInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * All fields are final, so a port's slot, name and address never change after construction;
     * the slot is stored without a range check.
     */
    private final int m_Slot;
    private final String m_HostName;
    private final InetAddress m_NicIp;

    public SANicAndLocationInfo(int slot, String hostName, InetAddress nicIp)
    {
        m_Slot = slot;
        m_HostName = hostName;
        m_NicIp = nicIp;
    }

    public int getSlot()
    {
        return m_Slot;
    }

    public String getHostName()
    {
        return m_HostName;
    }

    public InetAddress getNicIp()
    {
        return m_NicIp;
    }
}
