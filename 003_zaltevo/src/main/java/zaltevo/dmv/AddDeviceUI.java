/*
 * Runs an add-device dialog that registers either a storage array, through one or two controller
 * addresses (out-of-band), or a host agent, through one address (in-band). Pressing Add, or Enter
 * in an address field, disables the controls, marks each address CONNECTING and asks AddDevice to
 * discover it. AddDevice reports back through updateStatus, which stores a status code and nodes
 * in that device's StatusLabel and then calls checkStatus. checkStatus reads the stored statuses
 * and either waits, starts a merge, opens an error box, offers a partial or unidentified add, or
 * reports success. Each message box re-enables the controls when it closes, and the flags
 * m_DualControllerAdd, m_AddPartiallyManaged and m_Cancelled steer these steps.
 */
package zaltevo.dmv;

import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.internal.SADeviceNode;
import zaltevo.trace.Trace;
import zaltevo.v0950api09.shared.BusyWindow;
import zaltevo.v0950api09.shared.MessageBox;
import zaltevo.v0950api09.shared.ParentModalDialog;
import zaltevo.v0950api09.shared.QuickHelpButton;
import zaltevo.v0950api09.shared.TextAreaNoFocus;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;

import javax.help.HelpBroker;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Listens to its own radio buttons, buttons and address fields, and receives discovery and merge
 * results as the AddDevice.UpdateInterface that it hands to AddDevice in the constructor.
 */
public class AddDeviceUI extends ParentModalDialog
	implements ActionListener, AddDevice.UpdateInterface
{

	/**
	 * Device IDs passed to discoverDevice and mergeDiscoveredNodes, received back as deviceID in
	 * updateStatus, and used as the cases of checkStatus; each StatusLabel also keeps its own ID
	 * in mi_Device.
	 */
	private static final int CONTROLLER_A = 0;
	private static final int CONTROLLER_B = 1;
	private static final int AGENT = 2;
	/**
	 * These keys double as markers stored in m_OpenDialogWindow. checkStatus passes equal string
	 * literals, and Java interns equal literals, so the reference comparisons in launchErrorBox
	 * match them.
	 */
	private static final String ERROR_DIALOG_1 = "ADD_DEVICE_ERROR_UNKNOWN_HOST_1";
	private static final String ERROR_DIALOG_2 = "ADD_DEVICE_ERROR_UNKNOWN_HOST_2";

	/**
	 * Holds the key of the first unknown-host error box raised during the current out-of-band Add.
	 * It is set back to "" each time Add starts and is only written while holding
	 * m_OpenDialogLock.
	 */
	String m_OpenDialogWindow = "";
	/**
	 * Lock object that guards m_OpenDialogWindow in actionPerformed and checkStatus.
	 */
	private final Object m_OpenDialogLock = new Object();
	/**
	 * Whether this button is selected decides the mode everywhere: which fields setButtonsEnabled
	 * turns on, which address Add discovers, the success wording and where focus returns.
	 */
	JRadioButton m_OutButton = new JRadioButton();
	private JRadioButton m_InButton = new JRadioButton();
    private JLabel m_ControllerALabel = new JLabel();
	JTextField m_ControllerAIP = new JTextField(20);
    JLabel m_ControllerBLabel = new JLabel();
    JTextField m_ControllerBIP = new JTextField(20);
    JTextField m_AgentIP = new JTextField(20);
	private JButton m_AddButton = new JButton();
	private JButton m_CancelButton = new JButton();
    private JLabel m_AgentLabel = new JLabel();
	/**
	 * Each label shows its device's progress and also stores the status code and discovered nodes
	 * that checkStatus and the merge calls read back.
	 */
	StatusLabel m_ControllerAStatus = new StatusLabel(this, CONTROLLER_A);
	StatusLabel m_ControllerBStatus = new StatusLabel(this, CONTROLLER_B);
	StatusLabel m_AgentStatus = new StatusLabel(this, AGENT);
	/**
	 * Set on each out-of-band Add, to true only when controller B has text. When it is true,
	 * checkStatus for CONTROLLER_A falls through into the two-controller checks.
	 */
	private boolean m_DualControllerAdd = false;
	/**
	 * Set by Cancel so that updateStatus drops every later callback. Only the reset branch of
	 * successAndReset clears it.
	 */
	boolean     m_Cancelled = false;
	/**
	 * Set when the user accepts partial management. While it is true, checkStatus counts one
	 * MERGED controller as success.
	 */
	boolean     m_AddPartiallyManaged = false;
	AddDevice   m_AddDevice;
	private HelpBroker      m_HelpBroker;
	CustomSalsaResource     m_Resource;
	private BusyWindow      m_BusyWindow;

	/**
	 * Passes a null resource, so the main constructor creates a default CustomSalsaResource.
	 */
	public AddDeviceUI(Window parent, HelpBroker helpBroker, NodeProvider provider )
		{this(parent, helpBroker, provider, null); }
	public AddDeviceUI(Window parent, HelpBroker helpBroker, NodeProvider provider, CustomSalsaResource res)
	{
		super(parent);

		JPanel contentPanel		= new JPanel();
		TextAreaNoFocus description	        = new TextAreaNoFocus();
		JLabel selectMethod				= new JLabel();
		TextAreaNoFocus note					= new TextAreaNoFocus();
		ButtonGroup buttonGroup			= new ButtonGroup();
		JPanel buttonPanel				= new JPanel();
		JButton helpButton				= new JButton();
		TextAreaNoFocus inBand        = new TextAreaNoFocus();
		TextAreaNoFocus outOfBand     = new TextAreaNoFocus();

		m_Resource = (res != null) ? res : new CustomSalsaResource();

		setTitle(m_Resource.getString("TITLE_ADD_DEVICE_DIALOG"));

		// AddDevice gets this dialog as its callback target, so its results arrive in
		// updateStatus.
		m_AddDevice = new AddDevice(this, provider);
		// The group keeps exactly one mode selected. Out-of-band starts selected, which matches
		// the field enabling done at the end of the constructor.
		buttonGroup.add(m_OutButton);
	    buttonGroup.add(m_InButton);
		m_OutButton.setSelected(true);

		m_OutButton.addActionListener(this);
		m_InButton.addActionListener(this);
		m_AddButton.addActionListener(this);
		m_CancelButton.addActionListener(this);
		// Enter in any address field fires actionPerformed with a JTextField source, and that
		// source is handled the same way as the Add button.
		m_ControllerAIP.addActionListener(this);
		m_ControllerBIP.addActionListener(this);
		m_AgentIP.addActionListener(this);

		m_HelpBroker = helpBroker;

        description.setText(m_Resource.getString("ADD_DEVICE_DESCRIPTION"));
        description.setBackground(contentPanel.getBackground());

		selectMethod.setText(m_Resource.getString("ADD_DEVICE_SELECT_METHOD"));

		note.setText(m_Resource.getString("ADD_DEVICE_NOTE"));
		note.setBackground(contentPanel.getBackground());

        QuickHelpButton methodHelp = new QuickHelpButton(m_Resource.getString("ADD_DEVICE_MANAGEMENT_TYPE_HELP"), m_Resource.getString("ADD_DEVICE_MANAGEMENT_TYPE_HELP_ID"), m_HelpBroker);
        methodHelp.setHorizontalAlignment(SwingConstants.LEFT);

        m_OutButton.setText(m_Resource.getString("ADD_DEVICE_OUT_OF_BAND"));
		m_OutButton.setBorder(null);

        outOfBand.setText(m_Resource.getString("ADD_DEVICE_OUT_OF_BAND_LABEL"));
        outOfBand.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));
        outOfBand.setBackground(contentPanel.getBackground());

		m_OutButton.setMnemonic(m_Resource.getChar("ADD_DEVICE_OUT_OF_BAND_MNEMONIC"));

        m_InButton.setText(m_Resource.getString("ADD_DEVICE_IN_BAND"));
        m_InButton.setMnemonic(m_Resource.getChar("ADD_DEVICE_IN_BAND_MNEMONIC"));
		m_InButton.setBorder(BorderFactory.createEmptyBorder(8,0,0,0));

        inBand.setText(m_Resource.getString("ADD_DEVICE_IN_BAND_LABEL"));
        inBand.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));
        inBand.setBackground(contentPanel.getBackground());

        // This help button uses a fixed help id, while the other quick help buttons take their ids
        // from resource keys.
        QuickHelpButton singleControllerHelp = new QuickHelpButton(m_Resource.getString("ADD_DEVICE_ONE_CONTROLLER_HELP"), "controller_single", m_HelpBroker);

		QuickHelpButton ethernetHelp = new QuickHelpButton(m_Resource.getString("ADD_DEVICE_ETHERNET_HELP"), m_Resource.getString("ADD_DEVICE_ETHERNET_HELP_ID"), m_HelpBroker);
		ethernetHelp.setHorizontalAlignment(SwingConstants.LEFT);

		m_ControllerALabel.setText( m_Resource.getString("ADD_DEVICE_CONTROLLER_A_LABEL"));
        m_ControllerALabel.setDisplayedMnemonic( m_Resource.getChar("ADD_DEVICE_CONTROLLER_A_MNEMONIC"));
        m_ControllerALabel.setLabelFor(m_ControllerAIP);

        m_ControllerAStatus.setHorizontalAlignment(SwingConstants.LEFT);

        m_ControllerBLabel.setText( m_Resource.getString("ADD_DEVICE_CONTROLLER_B_LABEL"));
        m_ControllerBLabel.setDisplayedMnemonic( m_Resource.getChar("ADD_DEVICE_CONTROLLER_B_MNEMONIC"));
        m_ControllerBLabel.setLabelFor(m_ControllerBIP);

        m_ControllerBStatus.setHorizontalAlignment(SwingConstants.LEFT);

        m_AgentLabel.setText( m_Resource.getString("ADD_DEVICE_AGENT_LABEL"));
        m_AgentLabel.setDisplayedMnemonic( m_Resource.getChar("ADD_DEVICE_AGENT_MNEMONIC"));
        m_AgentLabel.setLabelFor(m_AgentIP);

        m_AgentStatus.setHorizontalAlignment(SwingConstants.LEFT);

		m_AddButton.setText( m_Resource.getString("ADD_DEVICE_ADD_BUTTON"));
		m_AddButton.setMnemonic( m_Resource.getChar("ADD_DEVICE_ADD_BUTTON_MNEMONIC"));

		m_CancelButton.setText( m_Resource.getString("ADD_DEVICE_CANCEL_BUTTON"));

		helpButton.setText( m_Resource.getString("ADD_DEVICE_HELP_BUTTON"));
		helpButton.setMnemonic( m_Resource.getChar("ADD_DEVICE_HELP_BUTTON_MNEMONIC"));

		contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));

		description.setAlignmentX(Component.LEFT_ALIGNMENT);
		selectMethod.setAlignmentX(Component.LEFT_ALIGNMENT);
		note.setAlignmentX(Component.LEFT_ALIGNMENT);
        methodHelp.setAlignmentX(Component.LEFT_ALIGNMENT);
        m_OutButton.setAlignmentX(Component.LEFT_ALIGNMENT);
        outOfBand.setAlignmentX(Component.LEFT_ALIGNMENT);
        singleControllerHelp.setAlignmentX(Component.LEFT_ALIGNMENT);
        ethernetHelp.setAlignmentX(Component.LEFT_ALIGNMENT);
		m_ControllerALabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        m_ControllerAIP.setAlignmentX(Component.LEFT_ALIGNMENT);
        m_ControllerAStatus.setAlignmentX(Component.LEFT_ALIGNMENT);
        m_ControllerBLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        m_ControllerBIP.setAlignmentX(Component.LEFT_ALIGNMENT);
        m_ControllerBStatus.setAlignmentX(Component.LEFT_ALIGNMENT);
        m_InButton.setAlignmentX(Component.LEFT_ALIGNMENT);
        inBand.setAlignmentX(Component.LEFT_ALIGNMENT);
		m_AgentLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		m_AgentIP.setAlignmentX(Component.LEFT_ALIGNMENT);
		m_AgentStatus.setAlignmentX(Component.LEFT_ALIGNMENT);
		buttonPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

        // Each optional text block, with its spacing, is added only when its resource text is not
        // blank after trimming. A resource set that leaves it blank therefore drops the block from
        // the layout.
        if (description.getText().trim().length() > 0)
        {
          contentPanel.add(description);
          contentPanel.add(Box.createVerticalStrut(6));
        }
		// Vertical order: method help, mode prompt, the out-of-band radio and its texts, the
		// controller A and B label rows and field rows, then the in-band radio, the agent label
		// row and the agent field row.
		contentPanel.add(methodHelp);
		contentPanel.add(Box.createVerticalStrut(6));
        if (selectMethod.getText().trim().length() > 0)
        {
		  contentPanel.add(selectMethod);
		  contentPanel.add(Box.createVerticalStrut(6));
        }
        contentPanel.add(m_OutButton);
        if (outOfBand.getText().trim().length() > 0)
        {
          contentPanel.add(outOfBand);
        }
        if (note.getText().trim().length() > 0)
        {
          contentPanel.add(createIndentedPanel(note));
        }
		if (singleControllerHelp.getVisibleText().trim().length() > 0)
		{
			contentPanel.add(createIndentedPanel(singleControllerHelp));
		}
		if (ethernetHelp.getVisibleText().trim().length() > 0)
		{
			contentPanel.add(createIndentedPanel(ethernetHelp));
			contentPanel.add(Box.createVerticalStrut(6));
		}

		// Labels go through createIndentedPanel and fields through createStatusPanel. Both start
		// with the same 20 px strut, so each label lines up with its field.
		contentPanel.add(createIndentedPanel(m_ControllerALabel));

		contentPanel.add(Box.createVerticalStrut(6));
		contentPanel.add(createStatusPanel(m_ControllerAIP, m_ControllerAStatus));

		contentPanel.add(Box.createVerticalStrut(6));
		contentPanel.add(createIndentedPanel(m_ControllerBLabel));

		contentPanel.add(Box.createVerticalStrut(6));
		contentPanel.add(createStatusPanel(m_ControllerBIP, m_ControllerBStatus));

		contentPanel.add(Box.createVerticalStrut(2));
        contentPanel.add(m_InButton);
        if (inBand.getText().trim().length() > 0)
        {
          contentPanel.add(inBand);
          contentPanel.add(Box.createVerticalStrut(6));
        }
		contentPanel.add(createIndentedPanel(m_AgentLabel));

		contentPanel.add(Box.createVerticalStrut(6));
		contentPanel.add(createStatusPanel(m_AgentIP, m_AgentStatus));

		// The trailing glue takes up any extra height, so the rows stay packed at the top.
		contentPanel.add(Box.createVerticalGlue());

		contentPanel.setBorder(BorderFactory.createEmptyBorder(12,12,12,12));
		// The form sits in NORTH and the Add, Cancel and Help row in SOUTH of the dialog's content
		// pane.
		getContentPane().add(contentPanel, BorderLayout.NORTH);

		buttonPanel.add(m_AddButton);
		buttonPanel.add(m_CancelButton);
		buttonPanel.add(helpButton);
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(12,12,12,12));
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		// Help is wired to the Help button and the help key only when a broker was given. Without
		// one, the Help button does nothing.
		if (m_HelpBroker != null)
		{
			m_HelpBroker.enableHelpOnButton(helpButton, "add_device", null);
			m_HelpBroker.enableHelpKey(getRootPane(), "add_device", null);
		}

		// The text areas get fixed widths so they wrap. The band descriptions get twice their
		// one-line preferred height at 275 px, room for two lines, before setSize takes the packed
		// preferred size.
		description.setSize(350, 85);
		note.setSize(275, 70);
        inBand.setPreferredSize(new Dimension(275, inBand.getPreferredSize().height * 2));
        outOfBand.setPreferredSize(new Dimension(275, outOfBand.getPreferredSize().height * 2));
		setSize(getPreferredSize());
		setInitialFocusTo(m_ControllerAIP);

		// Starting state for out-of-band mode: the agent row stays off, and controller B stays off
		// until something is typed into controller A.
		m_AgentLabel.setEnabled(false);
		m_AgentIP.setEnabled(false);
		m_ControllerBLabel.setEnabled(false);
		m_ControllerBIP.setEnabled(false);
		// Keeps the Add button and the controller B row in step with typing in controller A, but
		// only while out-of-band is selected.
		m_ControllerAIP.addKeyListener(new KeyAdapter()
    		{
      			public void keyPressed(KeyEvent e)
      			{
      				if (m_OutButton.isSelected())
      				{
      					// Checks the text as it stands when the key goes down. For example, "1"
      					// (trimmed length 1) disables Add, while "" or "10" enables it.
      					if (((JTextField)e.getSource()).getText().trim().length() == 1)
      						m_AddButton.setEnabled(false);
      					else
      						m_AddButton.setEnabled(true);
      				}
      			}
      			public void keyReleased(KeyEvent e)
      			{
      				// Reads the text after the key: controller B is editable while controller A has text.
      				boolean hasText = m_OutButton.isSelected() && m_ControllerAIP.getText().length() > 0;
      				m_ControllerBLabel.setEnabled(hasText);
      				m_ControllerBIP.setEnabled(hasText);
      			}
    		});
	}

	/**
	 * Builds a horizontal box of a 20 px strut, the component and trailing glue, left aligned, so
	 * the component sits indented and does not stretch.
	 */
	private JComponent createIndentedPanel(JComponent component)
	{
		final JPanel indentedPanel = new JPanel();
		indentedPanel.setLayout(new BoxLayout(indentedPanel, BoxLayout.X_AXIS));

		indentedPanel.add(Box.createHorizontalStrut(20));
		indentedPanel.add(component);

		indentedPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		indentedPanel.add(Box.createHorizontalGlue());
		return indentedPanel;
	}
	/**
	 * Like createIndentedPanel, but puts the status label after the input with a 12 px left gap.
	 * The label reserves 150 px of width, so the field does not move when status text appears.
	 */
	private JComponent createStatusPanel(JComponent input, JComponent status)
	{
		final JPanel statusPanel = new JPanel();
		statusPanel.setLayout(new BoxLayout(statusPanel, BoxLayout.X_AXIS));

		statusPanel.add(Box.createHorizontalStrut(20));
		statusPanel.add(input);
		status.setBorder(BorderFactory.createEmptyBorder(0, 12, 0, 0));
		statusPanel.add(status);


		statusPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		statusPanel.add(Box.createHorizontalGlue());
		return statusPanel;
	}

	public void actionPerformed(ActionEvent e)
	{
		Object object = e.getSource();

		// Every action first clears all three statuses. Because the nodes are set to null as well,
		// results from an earlier attempt cannot feed the next one.
		m_ControllerAStatus.setStatus(StatusLabel.NO_STATUS, null);
		m_ControllerBStatus.setStatus(StatusLabel.NO_STATUS, null);
		m_AgentStatus.setStatus(StatusLabel.NO_STATUS, null);

		if(object == m_OutButton)
		{
			// Switching to out-of-band clears and disables the agent row. Controller B stays
			// disabled until the key listener sees text in controller A.
			m_AgentIP.setEnabled(false);
			m_AgentIP.setText("");
			m_AgentLabel.setEnabled(false);
			m_AgentStatus.setStatus(StatusLabel.NO_STATUS, null);

			m_ControllerALabel.setEnabled(true);
			m_ControllerAIP.setEnabled(true);
			m_ControllerBLabel.setEnabled(false);
			m_ControllerBIP.setEnabled(false);
			m_ControllerAIP.requestFocus();
		}
		else if(object == m_InButton)
		{
			// Switching to in-band clears both controller fields and their statuses. The
			// unidentified-add handler relies on this, since it creates nodes for any filled
			// controller field.
			m_ControllerALabel.setEnabled(false);
			m_ControllerAStatus.setStatus(StatusLabel.NO_STATUS, null);
			m_ControllerAIP.setEnabled(false);
			m_ControllerAIP.setText("");
			m_ControllerBLabel.setEnabled(false);
			m_ControllerBStatus.setStatus(StatusLabel.NO_STATUS, null);
			m_ControllerBIP.setEnabled(false);
			m_ControllerBIP.setText("");
			m_AgentIP.setEnabled(true);
			m_AgentLabel.setEnabled(true);
			m_AgentIP.requestFocus();
		}
		else if( object == m_AddButton || object instanceof JTextField )
		{
			// Locks the mode buttons, Add and the fields while discovery runs. They are unlocked
			// again only when a message box opened by checkStatus or updateStatus closes.
			setButtonsEnabled(false);

			if(m_OutButton.isSelected())
			{
				// Clears the marker so that the first unknown-host error of this attempt can claim
				// it.
				synchronized(m_OpenDialogLock)
				{
					m_OpenDialogWindow = "";
				}
				m_ControllerAStatus.setStatus(StatusLabel.CONNECTING, null);
				String controllerA = m_ControllerAIP.getText();
				// Controller A is always discovered, even when its field is empty. An empty
				// address that comes back as ERROR is shown as ERROR_UNKNOWN_HOST by updateStatus.
				m_AddDevice.discoverDevice(CONTROLLER_A, controllerA);

				if (m_ControllerBIP.getText().length() > 0)
				{
					// Controller B is discovered only when it has text. This flag then decides
					// whether checkStatus waits for both controllers.
					m_DualControllerAdd = true;
					m_ControllerBStatus.setStatus(StatusLabel.CONNECTING, null);
					String controllerB = m_ControllerBIP.getText();
					m_AddDevice.discoverDevice(CONTROLLER_B, controllerB);
				}
				else
				{
					m_DualControllerAdd = false;
				}
			}
			else
			{
				m_AgentStatus.setStatus(StatusLabel.CONNECTING, null);
				String agent = m_AgentIP.getText();
				m_AddDevice.discoverDevice(AGENT, agent);
			}
		}
		else if( object == m_CancelButton )
		{
			// The flag is set before the closing event is sent, so any result still on its way is
			// ignored by updateStatus.
			m_Cancelled = true;
			dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
		}
	}

	/**
	 * Receives progress from AddDevice for one device. Results arriving after Cancel are dropped.
	 * CLOSE_WORKING_WINDOW only hides the busy window and returns without touching any status
	 * label.
	 */
	public void updateStatus(int deviceID, int status, DomainNode[] localNodes)
	{
		// Stays -1 when no nodes came back, and -1 matches none of the accepted node types below.
		int serverType = -1;

		if (m_Cancelled)
			return;

		if (status == AddDevice.UpdateInterface.CLOSE_WORKING_WINDOW)
		{
			displayBusyWindow(false);
			return;
		}

		// Only the first node decides the node type; serverType stays -1 when no nodes were
		// reported, which fails both type checks in the FOUND case.
		if (localNodes != null && localNodes[0] != null)
		{
			serverType = localNodes[0].getNodeType();
		}

		// Maps the device ID to the label that stores its result and the field whose text goes
		// into any message.
		StatusLabel statusLabel;
		JTextField ipField;
		switch (deviceID)
		{
			case CONTROLLER_A:
				statusLabel = m_ControllerAStatus;
				ipField = m_ControllerAIP;
				break;
			case CONTROLLER_B:
				statusLabel = m_ControllerBStatus;
				ipField = m_ControllerBIP;
				break;
			case AGENT:
				statusLabel = m_AgentStatus;
				ipField = m_AgentIP;
				break;
			default:
				statusLabel = null;
				ipField = null;
				Trace.println(79, "updateStatus called with an invalid device id number." );
				break;
			}

		switch (status)
		{
			case AddDevice.UpdateInterface.CONNECTING:
				statusLabel.setStatus(StatusLabel.CONNECTING, null);
				break;
			case AddDevice.UpdateInterface.FOUND:
				// controllers must report an array node type, the agent a server node type
				if ((deviceID == CONTROLLER_A || deviceID == CONTROLLER_B)
					&& (serverType != 2 && serverType != 7))
				{
					statusLabel.setStatus(StatusLabel.ERROR_NOT_CONTROLLER, localNodes);
					launchErrorBox("ADD_DEVICE_ERROR_NOT_AN_ARRAY", ipField);
					return;
				}
				else if (deviceID != CONTROLLER_A && deviceID != CONTROLLER_B
					&& (serverType != 1 && serverType != 9))
				{
					statusLabel.setStatus(StatusLabel.ERROR_NOT_SERVER, localNodes);
					launchErrorBox("ADD_DEVICE_ERROR_NOT_AN_AGENT", ipField);
					return;
				}

				statusLabel.setStatus(StatusLabel.FOUND, localNodes);
				break;
			case AddDevice.UpdateInterface.ERROR_UNKNOWN_HOST:
				statusLabel.setStatus(StatusLabel.ERROR_UNKNOWN_HOST, localNodes);
				break;
			case AddDevice.UpdateInterface.ERROR:
				// The field's text decides the kind of error. With an address present, the result
				// is ERROR_CONNECTING, which leads to the offer of an unidentified add. With an
				// empty field, it becomes ERROR_UNKNOWN_HOST, which leads to a plain error box.
				if (ipField.getText().length() > 0)
				{
					statusLabel.setStatus(StatusLabel.ERROR_CONNECTING, localNodes);
				}
				else
				{
					statusLabel.setStatus(StatusLabel.ERROR_UNKNOWN_HOST, localNodes);
				}
				break;
			case AddDevice.UpdateInterface.MERGE_SUCCESSFUL:
				// Cancel is turned off before each merge starts, so a merge result turns it back
				// on.
				setCancelEnabled(true);
				statusLabel.setStatus(StatusLabel.MERGED, localNodes);
				break;
			case AddDevice.UpdateInterface.ERROR_MERGING:
				setCancelEnabled(true);
				// Returns before checkStatus, so a failed merge opens no dialog; only the label
				// shows the error.
				statusLabel.setStatus(StatusLabel.ERROR_MERGING, null);
				return;
			case AddDevice.UpdateInterface.CREATED_UNIDENTIFIED:
				// An unidentified node counts as MERGED without nodes, so checkStatus reaches
				// success the same way it does after a merge.
				setCancelEnabled(true);
				statusLabel.setStatus(StatusLabel.MERGED, null);
				break;
			default:
				Trace.println(79, "updateStatus called with an invalid status number." );
				break;
		}

		// Passes the ID of the device just updated. checkStatus reads the stored state of the
		// other labels as well.
		checkStatus(deviceID);
	}

	/**
	 * Enables or disables the mode buttons, Add and the fields that belong to the selected mode.
	 * The fields of the other mode stay disabled either way.
	 */
	final void setButtonsEnabled(boolean state)
	{
			m_OutButton.setEnabled(state);
			m_InButton.setEnabled(state);

    		if (m_InButton.isSelected())
    		{
    			m_AddButton.setEnabled(state);
    			m_ControllerALabel.setEnabled(false);
    			m_ControllerBLabel.setEnabled(false);
    			m_AgentLabel.setEnabled(state);

    			m_ControllerAIP.setEnabled(false);
				m_ControllerBIP.setEnabled(false);
				m_AgentIP.setEnabled(state);
    		}
    		else
    		{
				m_AddButton.setEnabled(state);
				m_ControllerALabel.setEnabled(state);
				m_ControllerAIP.setEnabled(state);

				// Controller B becomes editable only once controller A has text; an empty
				// controller A leaves B disabled.
				if ((m_ControllerAIP.getText() != null) && (m_ControllerAIP.getText().length() > 0))
				{
					m_ControllerBLabel.setEnabled(state);
					m_ControllerBIP.setEnabled(state);
				}
				else
				{
					m_ControllerBLabel.setEnabled(false);
					m_ControllerBIP.setEnabled(false);
				}
				m_AgentLabel.setEnabled(false);
				m_AgentIP.setEnabled(false);
			}
		}

	/**
	 * On the event dispatch thread the change is applied at once. From any other thread it is
	 * queued with invokeLater, so it takes effect later.
	 */
	final void setCancelEnabled(final boolean state)
	{
		if(SwingUtilities.isEventDispatchThread())
			m_CancelButton.setEnabled(state);
		else
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					m_CancelButton.setEnabled(state);
				}
			});
		}
  	}

	/**
	 * Checks a two-controller add by comparing the first node stored in each label. The nodes must
	 * be equal (the same array), and their first controller entries must differ. Only controller
	 * B's label is marked on failure, and the error box returns focus to controller B's field.
	 */
	private boolean checkControllers()
	{
		boolean rValue = true;
		DomainNode controllerNodeA = m_ControllerAStatus.mi_Nodes[0];
		DomainNode controllerNodeB = m_ControllerBStatus.mi_Nodes[0];

		if (!controllerNodeA.equals(controllerNodeB))
		{
				m_ControllerBStatus.setStatus(StatusLabel.ERROR_DOES_NOT_MATCH, m_ControllerBStatus.mi_Nodes);
				launchErrorBox("ADD_DEVICE_ERROR_NOT_SAME_ARRAY", m_ControllerBIP);
				rValue = false;
		}
		else
		{
			DomainNode[] controllerA = ((SADeviceNode)controllerNodeA).getControllers();
			DomainNode[] controllerB = ((SADeviceNode)controllerNodeB).getControllers();
			// Equal first controller entries mean both addresses reached the same controller, so
			// the add is refused instead of merged.
			if (controllerA[0].equals(controllerB[0]))
			{
				m_ControllerBStatus.setStatus(StatusLabel.ERROR_SAME_CONTROLLER, m_ControllerBStatus.mi_Nodes );
				launchErrorBox("ADD_DEVICE_ERROR_SAME_CONTROLLER", m_ControllerBIP);
				rValue = false;
			}
		}

		return rValue;
	}

	/**
	 * For a single-controller add, an array that lists more than one controller is not merged
	 * here. Controller B's label shows ERROR_TWO_CONTROLLERS and the user is offered a partial
	 * add. A merge then happens only if they accept.
	 */
	private boolean checkSingleController()
	{
		boolean rValue = true;
        DomainNode[] controllers = ((SADeviceNode)m_ControllerAStatus.mi_Nodes[0]).getControllers();
        if (controllers.length > 1)
        {
        	m_ControllerBStatus.setStatus(StatusLabel.ERROR_TWO_CONTROLLERS, null);
        	// mi_Device here is CONTROLLER_A, the ID the label was built with. It tells the
        	// partial-add handler which nodes to merge and which field to focus on No.
        	launchAddAsPartiallyManaged("ADD_DEVICE_ERROR_NEED_ALT_CONTROLLER", m_ControllerAStatus.mi_Device, m_ControllerAStatus.mi_Nodes);
			rValue = false;
        }

		return rValue;
	}

	private void checkStatus(int whichController)
	{
		// Decides from the stored statuses, not only the one just reported. Example of a dual add:
		// A is FOUND while B is CONNECTING, and nothing happens. Then B becomes FOUND, both pass
		// checkControllers and both merge. A MERGED alone waits, and both MERGED leads to
		// successAndReset.
		switch (whichController)
		{
			case CONTROLLER_A:
					// a dual controller add falls through to the controller B checks
					if (!m_DualControllerAdd)
					{
						// Single-controller path: a connection error offers an unidentified add,
						// an unknown host shows an error, FOUND is checked and merged, and MERGED
						// ends in success.
						if (m_ControllerAStatus.getStatus() == StatusLabel.ERROR_CONNECTING)
						{
							launchAddAsUnidentifiedBox("ADD_DEVICE_ERROR_CONNECTING");
						}
						else
						{
							if (m_ControllerAStatus.getStatus() == StatusLabel.ERROR_UNKNOWN_HOST)
							{
								launchErrorBox("ADD_DEVICE_ERROR_UNKNOWN_HOST_1", m_ControllerAIP);
							}
							else if (m_ControllerAStatus.getStatus() == StatusLabel.FOUND)
							{
								if (checkSingleController())
								{
									setCancelEnabled(false);
									m_ControllerAStatus.setStatus(StatusLabel.MERGING, m_ControllerAStatus.mi_Nodes);
									m_AddDevice.mergeDiscoveredNodes(CONTROLLER_A, m_ControllerAStatus.mi_Nodes);
								}
							}
							else if (m_ControllerAStatus.getStatus() == StatusLabel.MERGED)
							{
								successAndReset();
							}
						}
						break;
					}
			case CONTROLLER_B:
					// A connection failure on only one controller offers to manage the array
					// through the controller that was found.
					if (m_ControllerAStatus.getStatus() == StatusLabel.FOUND
						&& m_ControllerBStatus.getStatus() == StatusLabel.ERROR_CONNECTING)
					{
						launchAddAsPartiallyManaged("ADD_DEVICE_PARTIALLY_MANAGED_TEXT", CONTROLLER_A, m_ControllerAStatus.mi_Nodes);
					}
					else if (m_ControllerBStatus.getStatus() == StatusLabel.FOUND
						&& m_ControllerAStatus.getStatus() == StatusLabel.ERROR_CONNECTING)
					{
						launchAddAsPartiallyManaged("ADD_DEVICE_PARTIALLY_MANAGED_TEXT", CONTROLLER_B, m_ControllerBStatus.mi_Nodes);
					}
					else if (m_ControllerAStatus.getStatus() == StatusLabel.ERROR_CONNECTING
						&& m_ControllerBStatus.getStatus() == StatusLabel.ERROR_CONNECTING)
					{
						launchAddAsUnidentifiedBox("ADD_DEVICE_ERROR_CONNECTING");
					}
					else if (m_ControllerAStatus.getStatus() == StatusLabel.ERROR_UNKNOWN_HOST
							 && whichController == CONTROLLER_A)
					{
						synchronized(m_OpenDialogLock)
						{
							// Only the first unknown-host error of the attempt is recorded. A
							// second box then sees the other key stored and gets offset in
							// launchErrorBox.
							if (m_OpenDialogWindow == "")
								m_OpenDialogWindow = ERROR_DIALOG_1;
							launchErrorBox("ADD_DEVICE_ERROR_UNKNOWN_HOST_1", m_ControllerAIP);
						}
					}
					else if (m_ControllerBStatus.getStatus() == StatusLabel.ERROR_UNKNOWN_HOST
							 && whichController == CONTROLLER_B)
					{
						synchronized(m_OpenDialogLock)
						{
							if (m_OpenDialogWindow == "")
								m_OpenDialogWindow = ERROR_DIALOG_2;
							launchErrorBox("ADD_DEVICE_ERROR_UNKNOWN_HOST_2", m_ControllerBIP);
						}
					}
					else if (m_ControllerAStatus.getStatus() == StatusLabel.FOUND
							 && m_ControllerBStatus.getStatus() == StatusLabel.FOUND)
					{
						if (checkControllers())
						{
							setCancelEnabled(false);
							m_ControllerAStatus.setStatus(StatusLabel.MERGING, m_ControllerAStatus.mi_Nodes);
							m_AddDevice.mergeDiscoveredNodes(CONTROLLER_A, m_ControllerAStatus.mi_Nodes);
							m_ControllerBStatus.setStatus(StatusLabel.MERGING, m_ControllerBStatus.mi_Nodes);
							m_AddDevice.mergeDiscoveredNodes(CONTROLLER_B, m_ControllerBStatus.mi_Nodes);

						}
					}
					else if (m_ControllerAStatus.getStatus() == StatusLabel.MERGED
							 && m_ControllerBStatus.getStatus() == StatusLabel.MERGED)
					{
						successAndReset();
					}
					else if ( m_AddPartiallyManaged
						&& (m_ControllerAStatus.getStatus() == StatusLabel.MERGED || m_ControllerBStatus.getStatus() == StatusLabel.MERGED))
					{
						successAndReset();
					}
					else if( m_ControllerAStatus.getStatus() != StatusLabel.FOUND
							 && m_ControllerBStatus.getStatus() != StatusLabel.FOUND
							 && Trace.isTracing(79))
					{
						Trace.println(79, "Shouldn't reach this state!");
						Trace.println(79, "AddDeviceUI.checkStatus() called with device id: " + whichController);
						Trace.println(79, "m_AddPartiallyManaged=" + m_AddPartiallyManaged + ", m_ControllerAStatus="+ m_ControllerAStatus + ", m_ControllerBStatus=" + m_ControllerBStatus + ", m_AgentStatus=" + m_AgentStatus);
					}
					break;
			case AGENT:
					// Agent path: FOUND merges the agent's nodes, a connection error offers an
					// unidentified add, an unknown host shows an error, and MERGED ends in
					// success.
					if (m_AgentStatus.getStatus() == StatusLabel.FOUND)
					{
						setCancelEnabled(false);
						m_AgentStatus.setStatus(StatusLabel.MERGING, m_AgentStatus.mi_Nodes);
						m_AddDevice.mergeDiscoveredNodes(AGENT, m_AgentStatus.mi_Nodes);
					}
					else if (m_AgentStatus.getStatus() == StatusLabel.ERROR_CONNECTING)
					{
						launchAddAsUnidentifiedBox("ADD_DEVICE_ERROR_CONNECTING");
					}
					else if (m_AgentStatus.getStatus() == StatusLabel.ERROR_UNKNOWN_HOST)
					{
						launchErrorBox("ADD_DEVICE_ERROR_UNKNOWN_HOST", m_AgentIP);
					}
					else if (m_AgentStatus.getStatus() == StatusLabel.MERGED)
					{
						successAndReset();
					}
					break;
			default:
					Trace.println(79, "updateStatus called with an invalid device id number." );
					break;
		}
	}

	/**
	 * The message template receives the field's current text as argument {0}. When the box closes,
	 * the controls are unlocked and focus goes back to the field that caused the error.
	 */
	private void launchErrorBox(String stringID, final JTextField ipField)
	{
		String  text = m_Resource.getString(stringID);
		Object[] params = new Object[] {ipField.getText()};
		text = MessageFormat.format(text, params);

		final MessageBox errorBox = new MessageBox(this,
												   m_Resource.getString("ADD_DEVICE_ERROR_TITLE"),
												   text,
												   MessageBox.WARNING,
												   MessageBox.OK,
												   MessageBox.RESPONSE_OK);

		errorBox.addWindowListener(new WindowAdapter()
		{
          	public void windowClosed(WindowEvent we)
          	{
          		setButtonsEnabled(true);
          		ipField.requestFocus();
		    }
		});
		errorBox.setVisible(true);

		// offset the second unknown-host box so both remain visible
		if ((stringID == ERROR_DIALOG_1 && m_OpenDialogWindow == ERROR_DIALOG_2) ||
			(stringID == ERROR_DIALOG_2 && m_OpenDialogWindow == ERROR_DIALOG_1))
		{
			Point point = errorBox.getLocationOnScreen();
			point.x = point.x + 30;
			point.y = point.y + 30;
			errorBox.setLocation(point);
		}
	}

	/**
	 * Offers to add devices that could not be contacted as unidentified nodes. Yes creates them
	 * from whatever addresses are filled in; No just returns focus to the active mode's first
	 * field.
	 */
	private void launchAddAsUnidentifiedBox(String stringID)
	{
		String text = m_Resource.getString(stringID);
		final MessageBox errorBox = new MessageBox(this,
													m_Resource.getString("ADD_DEVICE_ERROR_TITLE"),
													text,
													MessageBox.WARNING,
													MessageBox.YES_NO_HELP,
													MessageBox.RESPONSE_YES);
		errorBox.setHelpID(m_HelpBroker, "sa_unidentified");
		errorBox.addWindowListener(new WindowAdapter()
		{
          	public void windowClosed(WindowEvent we)
          	{
		   		// The fields are read when the box closes, so the addresses used are those shown
		   		// at that moment.
		   		String controllerA = m_ControllerAIP.getText();
          		String controllerB = m_ControllerBIP.getText();
          		String agent = m_AgentIP.getText();

          		setButtonsEnabled(true);
          		if (errorBox.getResponse() == MessageBox.RESPONSE_YES)
          		{
				    // The busy window covers the creation calls. updateStatus hides it when
				    // AddDevice reports CLOSE_WORKING_WINDOW.
				    displayBusyWindow(true);

					setCancelEnabled(false);

				   	// Two filled controller fields go to one call that creates both nodes.
				   	// Otherwise only the first filled field (A before B) is used. The agent is
				   	// handled on its own afterwards.
				   	if (controllerA != null && controllerA.length() > 0
            		    && controllerB != null && controllerB.length() > 0)
					{
		    			m_AddDevice.createUnidentifiedNodes(CONTROLLER_A, controllerA,
		    						  	 				 CONTROLLER_B, controllerB );
					}
	           		else
	            	{
						if (controllerA != null && controllerA.length() > 0)
              		  	m_AddDevice.createUnidentifiedNode(CONTROLLER_A, controllerA);
						else if (controllerB != null && controllerB.length() > 0)
              		  	m_AddDevice.createUnidentifiedNode(CONTROLLER_B, controllerB);
					}

					if (agent != null
              		    && agent.length() > 0)
						m_AddDevice.createUnidentifiedNode(AGENT, agent);
				}
				else if (errorBox.getResponse() == MessageBox.RESPONSE_NO)
          		{
          			if (m_OutButton.isSelected())
          			{
						m_ControllerAIP.requestFocus();
					}
          			else
          			{
						m_AgentIP.requestFocus();
					}
				}
		    }
		});
		errorBox.setVisible(true);
	}

	/**
	 * Showing reuses the current busy window unless it has been disposed, and otherwise builds a
	 * new one. Hiding happens only if it is visible: it hides the window and sends it
	 * WINDOW_CLOSING.
	 */
	final void displayBusyWindow(boolean display)
	{
		if(display)
		{
			if (m_BusyWindow != null && !m_BusyWindow.isDisposed())
				m_BusyWindow.setVisible(true);
			else
			{
				m_BusyWindow = new BusyWindow(this);
				m_BusyWindow.setVisible(true);
			}
		}
		else
		{
			if(m_BusyWindow != null && m_BusyWindow.isVisible())
			{
				m_BusyWindow.setVisible(false);
				m_BusyWindow.dispatchEvent(new WindowEvent(m_BusyWindow, WindowEvent.WINDOW_CLOSING));
			}
		}
	}

	/**
	 * Offers to manage an array through only the given controller's nodes. Accepting sets
	 * m_AddPartiallyManaged, which lets checkStatus treat a single MERGED controller as success;
	 * No focuses the other controller's field.
	 */
	private void launchAddAsPartiallyManaged(String stringID, final int whichNodes, final DomainNode[] nodes)
	{
		String text = m_Resource.getString(stringID);
		final MessageBox errorBox = new MessageBox(this,
													m_Resource.getString("ADD_DEVICE_PARTIALLY_MANAGED_TITLE"),
													text,
													MessageBox.WARNING,
													MessageBox.YES_NO_HELP,
													MessageBox.RESPONSE_YES);
		errorBox.setHelpID(m_HelpBroker, "add_device");
		errorBox.addWindowListener(new WindowAdapter()
		{
          	public void windowClosed(WindowEvent we)
          	{
          		setButtonsEnabled(true);
          		// Yes turns Cancel off, because a merge now runs, and sets the flag that lets one
          		// MERGED controller count as success in checkStatus.
          		if (errorBox.getResponse() == MessageBox.RESPONSE_YES)
          		{
					setCancelEnabled(false);
					m_AddPartiallyManaged = true;
					m_AddDevice.mergeDiscoveredNodesInBackground(whichNodes, nodes);
				}

				// A response other than Yes or No only unlocks the controls.
				if (errorBox.getResponse() == MessageBox.RESPONSE_NO)
          		{
          			if (whichNodes == CONTROLLER_A)
          			{
						m_ControllerBIP.requestFocus();
					}
          			else
          			{
						m_ControllerAIP.requestFocus();
					}
				}
		    }
		});
		errorBox.setVisible(true);
	}

	/**
	 * Reports success with wording chosen by the selected mode. No closes the dialog; any other
	 * answer clears all fields, statuses and flags so another device can be added.
	 */
	private void successAndReset()
	{
		// Fills the {0} and {1} arguments of the success template with a general and a specific
		// name for the device kind of the selected mode.
		Object[] params = new Object[2];

		if (m_OutButton.isSelected())
		{
			params[0] = m_Resource.getString("ADD_DEVICE_STORAGE_ARRAY");
       		params[1] = m_Resource.getString("ADD_DEVICE_SPECIFIC_STORAGE_ARRAY");
		}
		else
		{
			params[0] = m_Resource.getString("ADD_DEVICE_HOST_AGENT");
       		params[1] = m_Resource.getString("ADD_DEVICE_SPECIFIC_HOST_AGENT");
		}
		String text = m_Resource.getString("ADD_DEVICE_SUCCESS_TEXT");
		text = MessageFormat.format(text, params);

		final MessageBox successBox = new MessageBox(this,
													m_Resource.getString("ADD_DEVICE_SUCCESS_TITLE"),
													text,
													MessageBox.INFORMATION,
													MessageBox.YES_NO,
													MessageBox.RESPONSE_YES);

		successBox.addWindowListener(new WindowAdapter()
		{
          	public void windowClosed(WindowEvent we)
          	{
				  if (successBox.getResponse() == MessageBox.RESPONSE_NO)
				  {
				  	// Closes the dialog as Cancel does, but leaves m_Cancelled unset.
				  	dispatchEvent(new WindowEvent(AddDeviceUI.this, WindowEvent.WINDOW_CLOSING));
				  }
				  else
				  {
					  // Clears every field, status and flag that the next attempt reads.
					  // m_DualControllerAdd is not cleared, since each out-of-band Add sets it
					  // again.
					  m_AgentIP.setText("");
					  m_ControllerAIP.setText("");
					  m_ControllerBIP.setText("");

					  m_ControllerAStatus.setStatus(StatusLabel.NO_STATUS, null);
					  m_ControllerBStatus.setStatus(StatusLabel.NO_STATUS, null);
					  m_AgentStatus.setStatus(StatusLabel.NO_STATUS, null);
					  m_AddPartiallyManaged = false;
					  m_Cancelled = false;

					  setButtonsEnabled(true);
					  if (m_OutButton.isSelected())
					  m_ControllerAIP.requestFocus();
					  else
					  m_AgentIP.requestFocus();
				  }
		      }
		});
		successBox.setVisible(true);
	}

	/**
	 * A label that records one device's status code and discovered nodes and shows matching text
	 * and icon. The outer dialog reads mi_Nodes directly and uses getStatus to decide its next
	 * step.
	 */
	static class StatusLabel extends JLabel
	{
		final AddDeviceUI ui;

		/**
		 * Nodes passed with the last setStatus. They are null after any call that passed null,
		 * such as NO_STATUS.
		 */
		public DomainNode[] mi_Nodes;
		/**
		 * The device ID this label was built for. It appears in trace output and is passed on as
		 * whichNodes by checkSingleController.
		 */
		public int mi_Device;
		int  mi_Status;
		private final Dimension mi_MinWidth;

		/**
		 * Display codes held in mi_Status. These are separate from the AddDevice.UpdateInterface
		 * codes that updateStatus maps onto them.
		 */
		static final int NO_STATUS = 0;
		static final int CONNECTING = 1;
		static final int FOUND = 2;
		static final int MERGING = 3;
		static final int MERGED = 4;
		static final int ERROR_CONNECTING = 5;
		static final int ERROR_NOT_CONTROLLER = 6;
		static final int ERROR_NOT_SERVER = 7;
		static final int ERROR_DOES_NOT_MATCH = 8;
		static final int ERROR_SAME_CONTROLLER = 9;
		static final int ERROR_TWO_CONTROLLERS = 10;
		static final int ERROR_MERGING = 11;
		static final int ERROR_UNKNOWN_HOST = 12;

		public StatusLabel(AddDeviceUI ui, int device)
		{
			this.ui = ui;
			mi_Status = NO_STATUS;

			// 150 px wide with no fixed height. It is set as both minimum and preferred size, so
			// the label keeps its width when empty.
			mi_MinWidth = new Dimension(150, 0);
			mi_Nodes = null;

			mi_Device = device;

			setMinimumSize(mi_MinWidth);
			setPreferredSize(mi_MinWidth);
		}

		/**
		 * Stores the code and nodes under the lock at once, then queues the visual update on the
		 * event thread. That update reads mi_Status when it runs, so two quick calls can both show
		 * the later status.
		 */
		synchronized void setStatus(int status, DomainNode[] node)
		{
			mi_Status = status;
			mi_Nodes = node;

			if (Trace.isTracing(35))
				Trace.println(35, "StatusLabel.setStatus on Device: " + mi_Device  + ", status: "
							  + mi_Status  + ", nodes: " + mi_Nodes);

			SwingUtilities.invokeLater( new Runnable()
			{
				public void run()
				{
				  switch (mi_Status)
				  {
					  case NO_STATUS:
						  setText("");
						  setIcon(null);
						  break;
					  case CONNECTING:
						  setText(ui.m_Resource.getString("ADD_DEVICE_STATUS_CONNECTING"));
						  setIcon(ui.m_Resource.getIcon(getClass(), "ADD_DEVICE_ICON_CONNECTING"));
						  break;
					  case FOUND:
						  setText(ui.m_Resource.getString("ADD_DEVICE_STATUS_FOUND"));
						  setIcon(ui.m_Resource.getIcon(getClass(), "ADD_DEVICE_ICON_FOUND"));
						  break;
					  case MERGING:
						  setText(ui.m_Resource.getString("ADD_DEVICE_STATUS_MERGING"));
						  setIcon(ui.m_Resource.getIcon(getClass(), "ADD_DEVICE_ICON_CONNECTING"));
						  break;
					  // MERGED clears the label the same way NO_STATUS does. The two codes differ
					  // only in how checkStatus treats them.
					  case MERGED:
						  setText("");
						  setIcon(null);
						  break;
					  case ERROR_CONNECTING:
						  setText(ui.m_Resource.getString("ADD_DEVICE_STATUS_ERROR_CONNECTING"));
						  setIcon(ui.m_Resource.getIcon(getClass(), "ADD_DEVICE_ICON_ERROR"));
						  break;
					  case ERROR_NOT_CONTROLLER:
						  setText(ui.m_Resource.getString("ADD_DEVICE_STATUS_ERROR_NOT_CONTROLLER"));
						  setIcon(ui.m_Resource.getIcon(getClass(), "ADD_DEVICE_ICON_ERROR"));
						  break;
					  case ERROR_NOT_SERVER:
						  setText(ui.m_Resource.getString("ADD_DEVICE_STATUS_ERROR_NOT_SERVER"));
						  setIcon(ui.m_Resource.getIcon(getClass(), "ADD_DEVICE_ICON_ERROR"));
						  break;
					  case ERROR_DOES_NOT_MATCH:
						  setText(ui.m_Resource.getString("ADD_DEVICE_STATUS_ERROR_DOES_NOT_MATCH"));
						  setIcon(ui.m_Resource.getIcon(getClass(), "ADD_DEVICE_ICON_ERROR"));
						  break;
					  case ERROR_SAME_CONTROLLER:
						  setText(ui.m_Resource.getString("ADD_DEVICE_STATUS_ERROR_SAME_CONTROLLER"));
						  setIcon(ui.m_Resource.getIcon(getClass(), "ADD_DEVICE_ICON_ERROR"));
						  break;
					  case ERROR_TWO_CONTROLLERS:
						  setText(ui.m_Resource.getString("ADD_DEVICE_STATUS_ERROR_TWO_CONTROLLERS"));
						  setIcon(ui.m_Resource.getIcon(getClass(), "ADD_DEVICE_ICON_ERROR"));
						  break;
					  case ERROR_MERGING:
						  setText(ui.m_Resource.getString("ADD_DEVICE_STATUS_ERROR_MERGING"));
						  setIcon(ui.m_Resource.getIcon(getClass(), "ADD_DEVICE_ICON_ERROR"));
						  break;
					  // Shows the same text as ERROR_CONNECTING. The separate code still sends
					  // checkStatus to the error box instead of the unidentified-add offer.
					  case ERROR_UNKNOWN_HOST:
						  setText(ui.m_Resource.getString("ADD_DEVICE_STATUS_ERROR_CONNECTING"));
						  setIcon(ui.m_Resource.getIcon(getClass(), "ADD_DEVICE_ICON_ERROR"));
						  break;
					  default:
						  setText("");
						  setIcon(null);
						  Trace.println(79, "StatusLabel.setStatus called with an invalid status number." );
						  break;
				  }
				}
			});
		}

		/**
		 * Synchronized like setStatus, so a read from another thread sees the latest stored code.
		 */
		synchronized int getStatus()
		{
			return mi_Status;
		}

		/**
		 * Used in the trace output of checkStatus to dump each label's device, status and nodes.
		 */
		public String toString()
		{
			return "StatusLabel::DeviceID: " + mi_Device + ", Status: " + getStatus() + ", Nodes:" + mi_Nodes;
		}
	}
}
