package zaltevo.dmv.internal;

import storagearray.ArrayCoupler;
import storagearray.SimulatedArray;
import storagearray.SimulatedArrays;
import zaltevo.shared.AlertInfo;
import zaltevo.shared.DeviceCoupler;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the device factory of the storage arrays' management protocol: it contacts the
 * simulated arrays of the arrays file (storagearray.SimulatedArrays) instead of arrays on the
 * network, and builds the nodes and couplers the NodeProvider asks for.
 */
public class SYMbolDeviceFactory
{
    /** World-wide name to the number of the last alert this factory passed on. */
    private final Map m_AlertsPassedOn = new HashMap();

    public SYMbolDeviceFactory(NodeProvider nodeProvider)
    {
    }

    /**
     * The array that answers at the address, managed through that address alone.
     */
    SADeviceNode discoverArray(InetAddress address)
        throws NodeProviderException
    {
        SimulatedArray array = SimulatedArrays.getInstance().findAnswering(address);
        if (array == null)
        {
            throw new NodeProviderException(NodeProviderException.NO_ANSWER,
                                            "No storage array answers at " + address.getHostAddress());
        }
        return describe(array, new InetAddress[] { address });
    }

    /**
     * Every array that answers, managed through all its controllers.
     */
    SADeviceNode[] discoverAllArrays()
    {
        SimulatedArray[] arrays = SimulatedArrays.getInstance().getArrays();
        List found = new ArrayList();
        for (int i = 0; i < arrays.length; ++i)
        {
            if (arrays[i].answers())
            {
                found.add(describe(arrays[i], arrays[i].getControllers()));
            }
        }
        return (SADeviceNode[])found.toArray(new SADeviceNode[found.size()]);
    }

    /**
     * Contacts the managed array through each of its paths: the array as it is now, with the paths
     * that answered.
     */
    SADeviceNode contactArray(SADeviceNode node)
        throws NodeProviderException
    {
        SimulatedArray array = null;
        List answering = new ArrayList();
        SALinkPathImpl[] paths = node.getLinkPathList();
        for (int i = 0; i < paths.length; ++i)
        {
            SimulatedArray found = SimulatedArrays.getInstance().findAnswering(paths[i].getIPAddress());
            if (found != null && found.getWorldWideName().equals(node.getWorldWideName()))
            {
                array = found;
                answering.add(paths[i].getIPAddress());
            }
        }
        if (array == null)
        {
            throw new NodeProviderException(NodeProviderException.NO_ANSWER,
                                            "The storage array does not answer: " + node.getName());
        }
        array.contacted();
        return describe(array, (InetAddress[])answering.toArray(new InetAddress[answering.size()]));
    }

    /**
     * The array's alert, once, if it has one this factory did not pass on yet.
     */
    AlertInfo[] getPendingAlerts(SADeviceNode node)
    {
        SimulatedArray array = SimulatedArrays.getInstance().findByWorldWideName(node.getWorldWideName());
        if (array == null || array.getAlertText().length() == 0)
        {
            return new AlertInfo[0];
        }
        synchronized (m_AlertsPassedOn)
        {
            Integer passedOn = (Integer)m_AlertsPassedOn.get(array.getWorldWideName());
            int number = array.getAlertNumber();
            if (passedOn != null && passedOn.intValue() >= number)
            {
                return new AlertInfo[0];
            }
            m_AlertsPassedOn.put(array.getWorldWideName(), new Integer(number));
        }
        return new AlertInfo[] { new AlertInfo(array.getAlertCode(), System.currentTimeMillis() / 1000,
                                               array.getAlertText(), array.getProfile()) };
    }

    /**
     * A management connection to the array, if it answers through one of the node's paths.
     */
    DeviceCoupler createDeviceCoupler(SADeviceNode node)
        throws NodeProviderException
    {
        SALinkPathImpl[] paths = node.getLinkPathList();
        for (int i = 0; i < paths.length; ++i)
        {
            SimulatedArray array = SimulatedArrays.getInstance().findAnswering(paths[i].getIPAddress());
            if (array != null && array.getWorldWideName().equals(node.getWorldWideName()))
            {
                return new ArrayCoupler(array.getWorldWideName());
            }
        }
        throw new NodeProviderException(NodeProviderException.NO_ANSWER,
                                        "The storage array does not answer: " + node.getName());
    }

    /**
     * A node for the array as it answered through the addresses (the first one was contacted
     * first): its controllers list that one first.
     */
    private SADeviceNode describe(SimulatedArray array, InetAddress[] addresses)
    {
        SADeviceNode node = new SADeviceNode(array.getWorldWideName(), array.getName(),
                                             array.getStatus());
        for (int i = 0; i < addresses.length; ++i)
        {
            node.addLinkPath(new SALinkPathImpl(addresses[i], false));
        }
        InetAddress[] controllers = array.getControllers();
        int first = 0;
        for (int i = 0; i < controllers.length; ++i)
        {
            if (addresses.length > 0 && controllers[i].equals(addresses[0]))
            {
                first = i;
            }
        }
        DomainNode[] controllerNodes = new DomainNode[controllers.length];
        SANicAndLocationInfo[] nics = new SANicAndLocationInfo[controllers.length];
        for (int i = 0; i < controllers.length; ++i)
        {
            int index = (first + i) % controllers.length;
            String letter = String.valueOf((char)('A' + index));
            controllerNodes[i] = new DomainNode(DomainNode.TYPE_CONTROLLER,
                                                array.getWorldWideName() + "/" + letter,
                                                "Controller " + letter, array.getStatus());
            nics[i] = new SANicAndLocationInfo(index + 1, controllers[index].getHostAddress(),
                                               controllers[index]);
        }
        node.setControllers(controllerNodes);
        node.setNicInfo(nics);
        node.setSupportBundleAllowed(true);
        return node;
    }
}
