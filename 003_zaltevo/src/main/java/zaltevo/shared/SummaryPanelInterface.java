package zaltevo.shared;

import java.net.InetAddress;
import java.util.List;

/**
 * The summary page an array's management service shows in the framework window, told what the
 * framework knows of the array.
 */
public interface SummaryPanelInterface
{
    /**
     * Whether e-mail or SNMP alerts are set for the array.
     */
    void setMonitoredByAlerts(boolean monitored);

    /**
     * The in-band connections to the array.
     */
    void setLinkPaths(LinkPath[] linkPaths);

    /**
     * The controllers' network addresses, with the controller slot of each at the same index.
     */
    void setOutOfBandInfo(List<InetAddress> addresses, List<Integer> slots);

    /**
     * Whether only some of the array's controllers can be reached.
     */
    void setPartiallyManaged(boolean partiallyManaged);
}
