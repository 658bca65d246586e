package zaltevo.dmv;

import java.awt.Window;

import javax.help.HelpBroker;

/**
 * The task assistant's alerts for one host: choose the host, then set its alert destinations.
 */
public class TALPSelectHostDialog extends TALPSelectArrayDialog
{
    public TALPSelectHostDialog(Window parent, DeviceModel deviceModel, ToolsMenuHandler toolsMenuHandler,
                                EditMenuHandler editMenuHandler, HelpBroker helpBroker)
    {
        // Mode 4 lists the nodes of type 1 in the whole device tree and edits the alert
        // destinations of the one chosen.
        super(parent, 4, deviceModel, (DeviceNode)deviceModel.getDeviceTreeModel().getRoot(), toolsMenuHandler,
              editMenuHandler, helpBroker);
    }
}
