package zaltevo.dmv;

import java.awt.Window;

import javax.help.HelpBroker;

/**
 * The task assistant's Name task: choose a storage array, then give it a name.
 */
public class TALPNameArrayDialog extends TALPSelectArrayDialog
{
    public TALPNameArrayDialog(Window parent, DeviceModel deviceModel, ToolsMenuHandler toolsMenuHandler,
                               EditMenuHandler editMenuHandler, HelpBroker helpBroker)
    {
        // Mode 3 lists the manageable storage arrays of the whole device tree and opens
        // RenameArrayDialog on the one chosen.
        super(parent, 3, deviceModel, (DeviceNode)deviceModel.getDeviceTreeModel().getRoot(), toolsMenuHandler,
              editMenuHandler, helpBroker);
    }
}
