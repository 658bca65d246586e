package zaltevo.dmv;

import zaltevo.v0950api09.shared.ParentModalDialog;
import zaltevo.v0950api09.shared.TextAreaNoFocus;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.Enumeration;

import javax.help.HelpBroker;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 *  This class implements the dialog window launched by the Set Alerts
 *  icon of the Tools Action Launch Panel of DMV. The user is given the choice
 *  of Selecting Storage Arrays to set alert destinations, or selecting a
 *  particular host to set alert destinations if managed via that host by
 *  Add/Edit Devices. If the user is monitoring no storage arrays via a
 *  host connection, the radio button is disabled as is not an option. 
 */
public class TALPAlertsDialog extends ParentModalDialog implements ActionListener
{    
    /* String constants */
    private static final String HELPTOPIC              = "talp_set_alertdestn";
    
    /* Integer constants */
    private static final int    NO_INSET               = 0;
    private static final int    BASE_INSET             = 6;
    private static final int    STANDARD_INSET         = 12;
    /**
     * The width is fixed at 436 pixels and only the height follows the content. For example, a
     * preferred height of 200 gives a 436 x 248 dialog.
     */
    private static final int    PREFERRED_WIDTH        = 436;
    private static final int    HEIGHT_PAD             = 48; 
    
    // Member data 
    private DeviceModel m_DeviceModel; 
    private JRadioButton m_AllRadioButton; 
    private JRadioButton m_IndividualRadioButton; 
    private JRadioButton m_HostRadioButton; 
    private JButton m_OKButton; 
    private JButton m_CancelButton; 
    private JButton m_HelpButton;
    private JButton m_SelectedButton; 
    private Dimension m_RigidAreaDimension;
    private Window m_Parent; 
    private EditMenuHandler m_EditMenuHandler; 
    private ToolsMenuHandler m_ToolsMenuHandler; 
    private HelpBroker m_HelpBroker; 
    /**
     * This field is cleared on each launch but is not read anywhere in this class.
     */
    private boolean m_RetryDataStore = false;
    
    /**
     *  Creates and returns a new instance of <code>TALPAlertsDialog</code>. 
     */
    public TALPAlertsDialog (Window parent, DeviceModel deviceModel,
                             ToolsMenuHandler toolsMenuHandler,
                             EditMenuHandler editMenuHandler,
                             HelpBroker helpBroker)
    {
        super(parent);
                
        // Set member data.
        Container contentPane = getContentPane();
        m_Parent = parent; 
        m_DeviceModel = deviceModel; 
        m_EditMenuHandler = editMenuHandler; 
        m_ToolsMenuHandler = toolsMenuHandler; 
        m_HelpBroker = helpBroker; 
        
        // Set default attributes 
        setTitle(SalsaResource.getString("TITLE_ALERTS"));
        m_RigidAreaDimension = new Dimension(NO_INSET, STANDARD_INSET);
        contentPane.setLayout(new BorderLayout());
        // The button panel is built before the main panel, so m_OKButton already exists here. The
        // main panel goes NORTH so extra height collects between it and the buttons.
        contentPane.add(createButtonPanel(), BorderLayout.SOUTH);
        contentPane.add(createMainPanel(), BorderLayout.NORTH);
        
        setInitialFocusTo(m_OKButton);
        // This uses the height after both panels have been added; calling it earlier would give a
        // smaller height.
        setSize(new Dimension(PREFERRED_WIDTH, getPreferredSize().height + HEIGHT_PAD));
        
        // Set up context-sensitive help if the Help Broker is available
        if (m_HelpBroker != null)
        {        
            m_HelpBroker.enableHelpKey(getRootPane(), HELPTOPIC, null);
            m_HelpBroker.enableHelpOnButton(m_HelpButton, HELPTOPIC, null);    
        }
        
    }

    /**
     *  This method handles button events
     */
    public void actionPerformed(ActionEvent evt)
    {
        Object eventSource = evt.getSource();
        
        // If the Cancel button was pressed, tear down 
        if (eventSource == m_CancelButton)
        {
            // Cancel only closes the dialog. OK, by contrast, leaves this dialog open while the
            // chosen follow-up dialog runs.
            dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
        }
        else if (eventSource == m_OKButton)
        {
            // Recording the source lets launchDialog check that it was reached from OK.
            m_SelectedButton = (JButton)eventSource; 
            launchDialog();
        }
    } 
        
    
    /**
     *  Construct and return the main panel.
     */ 
    private JPanel createMainPanel()
    {      
        // Create the JPanel to be returned.
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
        mainPanel.setBorder(BorderFactory.createEmptyBorder(STANDARD_INSET, 
                    STANDARD_INSET, NO_INSET, STANDARD_INSET));
                
        // Create the Select Storage Arrays panel 
        mainPanel.add(createSelectPanel(mainPanel));
        
        // Add a rigid area
        mainPanel.add(Box.createRigidArea(m_RigidAreaDimension));
             
        return mainPanel;
    }
    
    /**
     *  Create the Select Storage Arrays panel with all of its
     *  components.
     */
    private JPanel createSelectPanel(JPanel parentPanel)
    {
        JPanel selectPanel = new JPanel(); 
        selectPanel.setLayout(new BoxLayout(selectPanel, BoxLayout.Y_AXIS)); 
        selectPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(
                SalsaResource.getString("TITLE_SELECT_STORAGE_ARRAYS")),  
                BorderFactory.createEmptyBorder(BASE_INSET, BASE_INSET, BASE_INSET, BASE_INSET))); 
        selectPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

        // Add the alert description label 
        TextAreaNoFocus alertText = new TextAreaNoFocus(SalsaResource.getString("TEXT_ALERT"));
        // Matching the parent background makes the text area look like a plain label.
        alertText.setBackground(parentPanel.getBackground());     
        alertText.setAlignmentX(Component.LEFT_ALIGNMENT);
        selectPanel.add(alertText);
        
        // Rigid area 
        selectPanel.add(Box.createRigidArea(m_RigidAreaDimension));
        
        // Description 
        selectPanel.add(new JLabel(SalsaResource.getString("LABEL_CONFIGURE_ALERTS_FOR")));
        
        // Rigid area 
        selectPanel.add(Box.createRigidArea(m_RigidAreaDimension));
        
        // Set up the radio buttons 
        m_AllRadioButton = new JRadioButton(SalsaResource.getString("ALL_STORAGE_ARRAYS"));
        m_AllRadioButton.setMnemonic(SalsaResource.getChar("ALL_STORAGE_ARRAYS_MNEMONIC"));
        selectPanel.add(m_AllRadioButton);
        
        m_IndividualRadioButton = new JRadioButton(SalsaResource.getString("INDIVIDUAL_STORAGE_ARRAY"));
        m_IndividualRadioButton.setMnemonic(SalsaResource.getChar("INDIVIDUAL_STORAGE_ARRAY_MNEMONIC"));
        selectPanel.add(m_IndividualRadioButton);
        
        m_HostRadioButton = new JRadioButton(SalsaResource.getString("SPECIFIC_HOST"));
        m_HostRadioButton.setMnemonic(SalsaResource.getChar("SPECIFIC_HOST_MNEMONIC"));
        selectPanel.add(m_HostRadioButton);
        
        // Create the button group 
        ButtonGroup alertGroup = new ButtonGroup(); 
        alertGroup.add(m_AllRadioButton);
        alertGroup.add(m_IndividualRadioButton); 
        alertGroup.add(m_HostRadioButton);
        
        // Set selected button by default 
        m_AllRadioButton.setSelected(true);
                
        // Initialize booleans 
        boolean foundHost = false; 
                
        // Check if the DeviceTreeModel has any host nodes (node type 1)
        Enumeration allNodes = ((DeviceNode)m_DeviceModel.getDeviceTreeModel().getRoot()).breadthFirstEnumeration();
        // The search stops at the first host node found, so a large tree is not walked in full
        // once the answer is known.
        while (allNodes.hasMoreElements() && !foundHost)
        {
            DeviceNode node = (DeviceNode)allNodes.nextElement(); 
            // The check relies on a node type value of 1 meaning a host node.
            if (node.getType() == 1)
            {
                foundHost = true; 
            }
        }
        
        // If no host is present, disable the radio button set 
        if (!foundHost) 
        {
            // With no host node in the tree, the host option cannot be chosen, so the final else
            // branch of launchDialog only runs when a host exists.
            m_HostRadioButton.setEnabled(false); 
        }
        
        return selectPanel;    
    }
        
    
    
    /**
     *  There are three buttons:
     *  -   OK          <-- Opens the alert configuration for the selected option
     *  -   Cancel      <-- Closes this window
     *  -   Help        <-- Invokes the context-sensitive help topic for this window
     */
    private JPanel createButtonPanel()
    {
        // Create the button Panel.
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, STANDARD_INSET, STANDARD_INSET));
        
        m_OKButton = new JButton();        
        m_OKButton.setText(SalsaResource.getString("BUTTON_OK"));
        m_OKButton.addActionListener(this);
        buttonPanel.add(m_OKButton);
        
        m_CancelButton = new JButton();        
        m_CancelButton.setText(SalsaResource.getString("BUTTON_CANCEL"));
        m_CancelButton.addActionListener(this);
        buttonPanel.add(m_CancelButton);
        
        m_HelpButton = new JButton();        
        m_HelpButton.setText(SalsaResource.getString("BUTTON_HELP"));
        m_HelpButton.setMnemonic(SalsaResource.getChar("BUTTON_HELP_MNEMONIC"));
        buttonPanel.add(m_HelpButton);
        
        getRootPane().setDefaultButton(m_OKButton);
        
        // Return the buttonPanel
        return buttonPanel;
    }

    /**
     *  This method launches the appropriate dialog based upon the 
     *  configuration and the radio button selection.
     */  
    private void launchDialog()
    {
    
    	   // This guard is redundant on the current path, since only the OK branch calls
    	   // launchDialog after setting m_SelectedButton.
    	   m_RetryDataStore = false;   
        // If the Cancel button was selected don't continue
        if (m_SelectedButton != m_OKButton)
        {
        	   return;
        }

        // Make the launch
        if (m_AllRadioButton.isSelected())
        {
            // Get the root node of the DeviceTreeModel 
            DeviceNode rootNode = 
                (DeviceNode)m_DeviceModel.getDeviceTreeModel().getRoot();
                        
            // Edit the alert destinations for the whole domain
            m_EditMenuHandler.editDestAlerts(rootNode.getDomainNode(), m_Parent);
        }
        else if (m_IndividualRadioButton.isSelected())
        {
            // Otherwise, launch the array selection dialog in alert mode
            new TALPSelectArrayDialog(this, 2, m_DeviceModel, 
                            (DeviceNode)m_DeviceModel.getDeviceTreeModel().getRoot(), 
                            m_ToolsMenuHandler, m_EditMenuHandler, m_HelpBroker).setVisible(true); 
        }
        else   // Host Radio Button is selected
        {
            // Otherwise, launch the selection dialog
            new TALPSelectHostDialog(this, m_DeviceModel, m_ToolsMenuHandler, m_EditMenuHandler,
                                m_HelpBroker).setVisible(true); 
        }
    }

    
}
