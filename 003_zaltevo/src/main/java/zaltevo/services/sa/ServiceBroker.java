package zaltevo.services.sa;

import zaltevo.shared.DeviceCoupler;

/**
 * Finds the services of an array's management software.
 */
public interface ServiceBroker
{
    /**
     * The named service (for example "FrameworkService") for the array the coupler is connected
     * to, or null when there is none (yet).
     */
    Object getServiceForDevice(String serviceName, DeviceCoupler deviceCoupler);
}
