/*
 * Handles the View menu commands. It opens the task assistant dialog, re-sorts the device table by
 * one column, and reports the arrays that the node provider marks as having an incomplete path.
 * Each command works directly on the objects given to the constructor.
 */
package zaltevo.dmv;

import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.internal.SADeviceNode;
import zaltevo.shared.AbstractActionMenuHandler;
import zaltevo.v0950api09.shared.MessageBox;
import zaltevo.v0950api09.shared.SortEnabledTableModel;

import java.text.MessageFormat;

/**
 * Carries out the View menu's commands: the task assistant, the order of the device table, and
 * the list of partially managed arrays.
 */
public class ViewMenuHandler extends AbstractActionMenuHandler
{
    private MainView m_MainView;
    private DeviceTable m_DeviceTable;
    private NodeProvider m_NodeProvider;
    private EditMenuHandler m_EditMenuHandler;

    public ViewMenuHandler(MainView mainView, DeviceTable deviceTable, NodeProvider nodeProvider,
                           EditMenuHandler editMenuHandler)
    {
        m_MainView = mainView;
        m_DeviceTable = deviceTable;
        m_NodeProvider = nodeProvider;
        m_EditMenuHandler = editMenuHandler;
    }

    public void taskAssistant()
    {
        MainScreen mainScreen = (MainScreen)m_MainView;
        // The main view must be a MainScreen. Its device model and tools handler, together with
        // this handler's edit handler, are passed on, so the assistant's tasks act through the
        // same handlers as the menus.
        new TALPEMWDialog(mainScreen, mainScreen.getDeviceModel(), mainScreen.getToolsMenuHandler(),
                          m_EditMenuHandler, m_MainView.getHelpBroker()).setVisible(true);
    }

    /**
     * Always sorts with the flag set to true. The view commands map to model columns 0, 1, 2 and
     * 4; no command here sorts by column 3.
     */
    private void sortBy(int column)
    {
        ((SortEnabledTableModel)m_DeviceTable.getModel()).sortByColumn(column, true);
    }

    public void viewByName()
    {
        sortBy(0);
    }

    public void viewByStatus()
    {
        sortBy(1);
    }

    public void viewByManagementType()
    {
        sortBy(2);
    }

    public void viewByComment()
    {
        sortBy(4);
    }

    /**
     * Lists the arrays managed through fewer controllers than they have.
     */
    public void partiallyManagedDevice()
    {
        StringBuffer names = new StringBuffer();
        DomainNode[] nodes = m_NodeProvider.getNodes();
        for (int i = 0; i < nodes.length; i++)
        {
            // Nodes that are not arrays are skipped. Each match adds a newline and four spaces
            // before its name, so arrays A and B give "\n    A\n    B".
            if (nodes[i] instanceof SADeviceNode && ((SADeviceNode)nodes[i]).hasIncompletePath())
                names.append("\n    ").append(nodes[i].getName());
        }
        // The box is shown even when no array matched, with an empty string put in the list's
        // place.
        MessageBox box = new MessageBox(m_MainView.getContainingWindow(),
                                        SalsaResource.getString("TITLE_PARTIALLY_MANAGED_NOTICE"),
                                        MessageFormat.format(SalsaResource.getString("MESSAGE_PARTIALLY_MANAGED_LIST"),
                                                             new Object[] { names.toString() }),
                                        MessageBox.INFORMATION, MessageBox.OK_HELP, MessageBox.DEFAULT_FIRST);
        box.setHelpID(m_MainView.getHelpBroker(), "incomplete_path");
        box.setVisible(true);
    }
}
