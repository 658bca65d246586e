package zaltevo.dmv.internal;

import zaltevo.shared.AlertInfo;
import zaltevo.shared.DeviceCoupler;

import java.net.InetAddress;

/**
 * Stand-in for the device factory of the storage arrays' management protocol.
 */
public class SYMbolDeviceFactory
{
    private final NodeProvider m_NodeProvider;

    public SYMbolDeviceFactory(NodeProvider nodeProvider)
    {
        m_NodeProvider = nodeProvider;
    }

    SADeviceNode discoverArray(InetAddress address)
        throws NodeProviderException
    {
        throw new NodeProviderException(NodeProviderException.NO_ANSWER, "No answer from " + address);
    }

    SADeviceNode[] discoverAllArrays()
    {
        return new SADeviceNode[0];
    }

    SADeviceNode contactArray(SADeviceNode node)
        throws NodeProviderException
    {
        throw new NodeProviderException(NodeProviderException.NO_ANSWER, "No answer from " + node);
    }

    AlertInfo[] getPendingAlerts(SADeviceNode node)
    {
        return new AlertInfo[0];
    }

    DeviceCoupler createDeviceCoupler(SADeviceNode node)
        throws NodeProviderException
    {
        throw new NodeProviderException(NodeProviderException.NO_ANSWER, "No answer from " + node);
    }
}
