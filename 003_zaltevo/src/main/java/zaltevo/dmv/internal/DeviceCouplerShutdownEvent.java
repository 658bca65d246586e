package zaltevo.dmv.internal;

import zaltevo.shared.DeviceCoupler;

import java.util.EventObject;

/**
 * An array ended the management connection of a coupler (its firmware or management software
 * changed). The source is the array's node; the listener shuts the coupler down.
 */
public class DeviceCouplerShutdownEvent extends EventObject
{
    private final DeviceCoupler m_DeviceCoupler;
    private final boolean m_IsNewManagementClassAvailable;

    public DeviceCouplerShutdownEvent(SADeviceNode source, DeviceCoupler deviceCoupler,
                                      boolean isNewManagementClassAvailable)
    {
        // The array's node is the source; EventObject rejects a null source.
        super(source);
        m_DeviceCoupler = deviceCoupler;
        m_IsNewManagementClassAvailable = isNewManagementClassAvailable;
    }

    public DeviceCoupler getDeviceCoupler()
    {
        return m_DeviceCoupler;
    }

    /**
     * True when this program can manage the array again after a new coupler is loaded.
     */
    public boolean isNewManagementClassAvailable()
    {
        return m_IsNewManagementClassAvailable;
    }
}
