package zaltevo.shared;

import java.net.InetAddress;

/**
 * A management connection to a storage array: through a host (in-band) or straight to a
 * controller's network port (out-of-band).
 */
public interface SALinkPath extends LinkPath
{
    /**
     * True for an in-band connection through a host.
     */
    boolean isServerLink();

    /**
     * The address the connection goes to.
     */
    InetAddress getIPAddress();
}
