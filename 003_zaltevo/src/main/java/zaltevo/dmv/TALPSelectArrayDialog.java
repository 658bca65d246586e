/*
 * Lets the user pick one device from the device tree for a task-assistant task, then starts that
 * task on it. The constructor walks the tree once and keeps the devices the mode allows. The mode
 * also fixes the title, the label and the help topic, and the list does not change afterwards.
 * actionPerformed reads the single selection and passes the device's domain node to the tools menu
 * handler, to a rename dialog or to the edit menu handler, depending on the mode.
 */
package zaltevo.dmv;

import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.internal.SADeviceNode;
import zaltevo.v0950api09.shared.ParentModalDialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.help.HelpBroker;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * A task of the task assistant that needs one device: the dialog lists the devices under the root
 * that the task applies to and runs the task on the one chosen. Modes: 1 manage a storage array,
 * 2 its alert destinations, 3 its name (TALPNameArrayDialog), 4 the alert destinations of a host
 * (TALPSelectHostDialog).
 */
public class TALPSelectArrayDialog extends ParentModalDialog implements ActionListener
{
    /**
     * Indexed by mode, so position 0 is never read; modes 2 and 4 share the same topic.
     */
    private static final String[] HELP_TOPICS = { null, "talp_manage_sa", "talp_set_alertdestn", "rename_sa",
                                                  "talp_set_alertdestn" };

    /**
     * One of 1 to 4 as listed above; it chooses the filter, the resource keys, the help topic and
     * what OK does.
     */
    private int m_Mode;
    private ToolsMenuHandler m_ToolsMenuHandler;
    private EditMenuHandler m_EditMenuHandler;
    private HelpBroker m_HelpBroker;
    private JList m_List;
    private JButton m_OKButton;
    private JButton m_CloseButton;

    public TALPSelectArrayDialog(Window parent, int mode, DeviceModel deviceModel, DeviceNode root,
                                 ToolsMenuHandler toolsMenuHandler, EditMenuHandler editMenuHandler,
                                 HelpBroker helpBroker)
    {
        super(parent);
        m_Mode = mode;
        m_ToolsMenuHandler = toolsMenuHandler;
        m_EditMenuHandler = editMenuHandler;
        m_HelpBroker = helpBroker;
        // The key is built from the mode, so mode 3 reads TALP_SELECT_TITLE_3; the label below
        // follows the same pattern.
        setTitle(SalsaResource.getString("TALP_SELECT_TITLE_" + mode));

        Vector nodes = new Vector();
        // The enumeration includes the root itself and visits the tree level by level, so devices
        // nearer the root come first in the list.
        for (Enumeration e = root.breadthFirstEnumeration(); e.hasMoreElements();)
        {
            DeviceNode node = (DeviceNode)e.nextElement();
            DomainNode domainNode = node.getDomainNode();
            // Mode 4 keeps nodes of type 1. The other modes keep only nodes whose domain node is
            // an SADeviceNode, and modes 1 and 3 also require it to be manageable, while mode 2
            // lists unmanageable arrays too.
            if (mode == 4 ? node.getType() == 1
                          : domainNode instanceof SADeviceNode && (mode == 2 || domainNode.isManageable()))
                nodes.add(node);
        }
        m_List = new JList(nodes);
        m_List.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // On an empty list JList ignores this index and nothing is selected; OK is then disabled
        // below.
        m_List.setSelectedIndex(0);
        m_List.setVisibleRowCount(8);

        JPanel panel = new JPanel(new BorderLayout(0, 6));
        panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 0, 12));
        panel.add(new JLabel(SalsaResource.getString("TALP_SELECT_LABEL_" + mode)), BorderLayout.NORTH);
        panel.add(new JScrollPane(m_List), BorderLayout.CENTER);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER, 12, 12));
        m_OKButton = new JButton(SalsaResource.getString("BUTTON_OK"));
        m_OKButton.setEnabled(!nodes.isEmpty());
        m_OKButton.addActionListener(this);
        buttons.add(m_OKButton);
        m_CloseButton = new JButton(SalsaResource.getString("BUTTON_CLOSE"));
        m_CloseButton.setMnemonic(SalsaResource.getChar("BUTTON_CLOSE_MNEMONIC"));
        m_CloseButton.addActionListener(this);
        buttons.add(m_CloseButton);
        JButton helpButton = new JButton(SalsaResource.getString("BUTTON_HELP"));
        helpButton.setMnemonic(SalsaResource.getChar("BUTTON_HELP_MNEMONIC"));
        buttons.add(helpButton);
        // Without a broker the Help button stays in the dialog but does nothing when pressed.
        if (helpBroker != null)
        {
            helpBroker.enableHelpOnButton(helpButton, HELP_TOPICS[mode], null);
            helpBroker.enableHelpKey(getRootPane(), HELP_TOPICS[mode], null);
        }

        getContentPane().add(panel, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // Pressing Enter in the dialog presses OK.
        getRootPane().setDefaultButton(m_OKButton);
        setInitialFocusTo(m_List);
        pack();
    }

    /**
     * OK runs the task on the chosen device; the dialog stays open under the task's own dialog,
     * except after Manage, whose window stands alone.
     */
    public void actionPerformed(ActionEvent event)
    {
        if (event.getSource() == m_CloseButton)
        {
            // A closing event, rather than a direct dispose, lets the dialog's window listeners
            // handle Close the same way as the window's own close box.
            dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
            return;
        }
        DeviceNode node = (DeviceNode)m_List.getSelectedValue();
        // A cleared selection makes OK do nothing.
        if (node == null)
            return;
        switch (m_Mode)
        {
            case 1:
                m_ToolsMenuHandler.manageDevice((SADeviceNode)node.getDomainNode());
                dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
                break;
            case 3:
                new RenameArrayDialog((SADeviceNode)node.getDomainNode(), m_HelpBroker).showDialog(this, false);
                break;
            // Modes 2 and 4: the alert destination editor is opened with this dialog as its
            // parent.
            default:
                m_EditMenuHandler.editDestAlerts(node.getDomainNode(), this);
        }
    }
}
