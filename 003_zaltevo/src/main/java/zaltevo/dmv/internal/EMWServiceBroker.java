package zaltevo.dmv.internal;

import zaltevo.services.sa.ServiceBroker;
import zaltevo.shared.DeviceCoupler;

/**
 * The service broker of a NodeProvider: a service comes from the array's management software,
 * through the coupler connected to it.
 */
public class EMWServiceBroker implements ServiceBroker
{
    public Object getServiceForDevice(String serviceName, DeviceCoupler deviceCoupler)
    {
        // Without a coupler there is no service: null is returned instead of an exception.
        if (deviceCoupler == null)
        {
            return null;
        }
        return deviceCoupler.getService(serviceName);
    }
}
