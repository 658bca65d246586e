/*
 * Holds one immutable management path to an array: an address plus whether it is a host-agent link
 * rather than a controller link. Equality needs both fields to match, while the hash uses only the
 * address. Two paths that differ only in link type therefore share a hash value but stay unequal.
 */
package zaltevo.dmv.internal;

import zaltevo.shared.SALinkPath;

import java.io.Serializable;
import java.net.InetAddress;

/**
 * A management path to an array: a controller's network address (out-of-band) or a host agent's
 * address (in-band).
 */
public class SALinkPathImpl implements SALinkPath, Serializable
{
    private static final long serialVersionUID = 1L;

    private final InetAddress m_IPAddress;
    private final boolean m_IsServerLink;

    public SALinkPathImpl(InetAddress ipAddress, boolean isServerLink)
    {
        m_IPAddress = ipAddress;
        m_IsServerLink = isServerLink;
    }

    public boolean isServerLink()
    {
        return m_IsServerLink;
    }

    public InetAddress getIPAddress()
    {
        return m_IPAddress;
    }

    public boolean equals(Object o)
    {
        return o instanceof SALinkPathImpl
            && m_IsServerLink == ((SALinkPathImpl)o).m_IsServerLink
            && m_IPAddress.equals(((SALinkPathImpl)o).m_IPAddress);
    }

    public int hashCode()
    {
        return m_IPAddress.hashCode();
    }

    public String toString()
    {
        // Prints the bare textual IP address, with no host name lookup.
        return m_IPAddress.getHostAddress();
    }
}
