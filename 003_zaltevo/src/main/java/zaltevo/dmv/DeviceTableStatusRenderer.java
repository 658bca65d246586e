package zaltevo.dmv;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a node status (Integer) as its icon and text.
 */
public class DeviceTableStatusRenderer extends DefaultTableCellRenderer
{
    /** Icon keys by status: 0 contacting ... 7 management software not supported. */
    static final String[] STATUS_ICONS = { "ICON_INITIALIZATION", "ICON_STORAGE_ARRAY_FIXING",
        "ICON_STORAGE_ARRAY_NEEDS_ATTENTION", "ICON_STORAGE_ARRAY_OPTIMAL", "ICON_STORAGE_ARRAY_NO_RESPONSE",
        "ICON_FIRMWARE_UNSUPPORTED_ARRAY", "ICON_UNIDENTIFIED_DEVICE", "ICON_SOFTWARE_UNSUPPORTED_ARRAY" };

    protected void setValue(Object value)
    {
        int status = ((Integer)value).intValue();
        String text = SalsaResource.getString("STATUS_" + status);
        // The status indexes STATUS_ICONS directly: outside 0..7 it throws, so a new status needs
        // an icon key and a STATUS_n text.
        setIcon(SalsaResource.getIcon(STATUS_ICONS[status]));
        setText(text);
        setToolTipText(text);
    }
}
