/*
 * Receives notice that an array ended a device coupler's management connection.
 */
package zaltevo.dmv.internal;

import java.util.EventListener;

public interface DeviceCouplerShutdownListener extends EventListener
{
    void deviceCouplerShutdown(DeviceCouplerShutdownEvent event);
}
