/*
 * Turns menu commands into dialogs and model calls for the devices selected in DeviceView. Most
 * commands read only the first selected node, so they need at least one selection. Removal waits
 * on a confirmation box and hands the nodes to DeviceModel only when the box closes with OK. The
 * comment dialog writes the new text to the DomainNode, flushes the NodeProvider, and repaints the
 * table.
 */
package zaltevo.dmv;

import zaltevo.dmv.internal.DmvDataStore;
import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.internal.SADeviceNode;
import zaltevo.shared.AbstractActionMenuHandler;
import zaltevo.v0950api09.shared.MessageBox;
import zaltevo.v0950api09.shared.wizard.ContentPanel;
import zaltevo.v0950api09.shared.wizard.DialogPanel;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Carries out the Edit menu's commands (and those of the popup menus that share them) on the
 * devices selected in the management window.
 */
public class EditMenuHandler extends AbstractActionMenuHandler
{
    private MainView m_MainView;
    private DeviceModel m_DeviceModel;
    private DeviceView m_DeviceView;
    private AlertManager m_AlertManager;
    private NodeProvider m_NodeProvider;

    public EditMenuHandler(MainView mainView, DeviceModel deviceModel, DeviceView deviceView,
                           AlertManager alertManager, DeviceTree deviceTree, MainLogListener logListener,
                           DeviceTable deviceTable, NodeProvider nodeProvider, HashMap scriptEngineMap,
                           DmvDataStore dataStore)
    {
        m_MainView = mainView;
        m_DeviceModel = deviceModel;
        m_DeviceView = deviceView;
        m_AlertManager = alertManager;
        m_NodeProvider = nodeProvider;
    }

    private DomainNode getSelectedNode()
    {
        // Precondition: at least one node is selected; element 0 is read without a check, and any
        // other nodes are ignored.
        return m_DeviceView.getSelectedNodes()[0].getDomainNode();
    }

    public void addDevice()
    {
        new AddDeviceUI(m_MainView.getContainingWindow(), m_MainView.getHelpBroker(), m_NodeProvider).setVisible(true);
    }

    /**
     * Asks, then stops managing the selected devices.
     */
    public void removeDevice()
    {
        // Captured before the box opens, so the nodes removed are those selected when the user was
        // asked, even if the selection changes while the box is up.
        final DeviceNode[] nodes = m_DeviceView.getSelectedNodes();
        MessageBox confirm = new MessageBox(m_MainView.getContainingWindow(),
                                            SalsaResource.getString("TITLE_REMOVE_CONFIRM"),
                                            SalsaResource.getString("MESSAGE_REMOVE_CONFIRM_DEVICES"),
                                            MessageBox.WARNING, MessageBox.OK_CANCEL, MessageBox.DEFAULT_FIRST);
        // The answer is read when the box closes.
        confirm.addWindowListener(new WindowAdapter()
        {
            public void windowClosed(WindowEvent event)
            {
                // Any response other than OK leaves the devices in place.
                if (((MessageBox)event.getSource()).getResponse() == MessageBox.RESPONSE_OK)
                    m_DeviceModel.removeNodes(EditMenuHandler.this, nodes);
            }
        });
        confirm.setVisible(true);
    }

    public void editDestAlerts()
    {
        editDestAlerts(getSelectedNode(), m_MainView.getContainingWindow());
    }

    /**
     * Opens the alert destinations of the node (the root: all storage arrays).
     */
    public void editDestAlerts(DomainNode node, Window parent)
    {
        new AlertUIDialog(m_MainView.getHelpBroker(), parent, node, m_AlertManager).setVisible(true);
    }

    public void editArrayName()
    {
        // The cast needs a storage array; EMWEnableDisableLogic sets the rename bit only for a
        // single manageable SADeviceNode.
        new RenameArrayDialog((SADeviceNode)getSelectedNode(), m_MainView.getHelpBroker())
            .showDialog(m_MainView.getContainingWindow(), false);
    }

    /**
     * Asks for the selected device's comment and stores it with the device.
     */
    public void editDeviceComment()
    {
        final DomainNode node = getSelectedNode();
        // The field starts with the current comment and is 30 columns wide.
        final JTextField field = new JTextField(node.getComment(), 30);
        JPanel panel = new JPanel(new BorderLayout(0, 6));
        panel.add(new JLabel(SalsaResource.getString("LABEL_COMMENT")), BorderLayout.NORTH);
        panel.add(field, BorderLayout.CENTER);
        DialogPanel dialog = new DialogPanel(DialogPanel.OK_CANCEL, new ContentPanel(panel, false, field), false)
        {
            public void performCommitAction() throws Exception
            {
                // The text is trimmed, so "  rack 4  " is stored as "rack 4" and a blank field
                // stores an empty comment.
                node.setComment(field.getText().trim());
                // The provider is flushed after the node changes, and the table is then repainted
                // so its comment column shows the new text.
                m_NodeProvider.flush();
                m_DeviceView.getDeviceTable().repaint();
            }
        };
        dialog.setTitle(SalsaResource.getString("TITLE_COMMENT"));
        dialog.showDialog(m_MainView.getContainingWindow(), false);
    }

    /**
     * Needs the MainView to be a MainScreen; its exit saves the window state and ends the process.
     */
    public void exitEMW()
    {
        ((MainScreen)m_MainView).exit();
    }
}
