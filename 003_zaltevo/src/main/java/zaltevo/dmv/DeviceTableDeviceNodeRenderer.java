package zaltevo.dmv;

import zaltevo.dmv.internal.DomainNode;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a DeviceNode as the icon of its kind and its name.
 */
public class DeviceTableDeviceNodeRenderer extends DefaultTableCellRenderer
{
    protected void setValue(Object value)
    {
        // Every type but unidentified, the root included, gets the storage array icon.
        DeviceNode node = (DeviceNode)value;
        setIcon(SalsaResource.getIcon(node.getType() == DomainNode.TYPE_UNIDENTIFIED ? "ICON_UNIDENTIFIED_DEVICE" : "ICON_STORAGE_ARRAY"));
        setText(node.toString());
    }
}
