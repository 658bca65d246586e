package zaltevo.dmv;

import zaltevo.dmv.internal.NodeProvider;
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

import javax.help.HelpBroker;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.Border;

/**
 *  This class implements the dialog window launched by the Add Storage Arrays
 *  icon of the Tools Action Launch Panel of DMV. The user is given the choice
 *  of having the tool locate the new storage array on its own (Auto discovery), 
 *  or whether the user would like to enter the IP addresses of the storage array 
 *  's controllers themselves (Manual) 
 */
public class TALPAddArraysDialog extends ParentModalDialog implements ActionListener
{    
    /* String constants */
    private static final String HELPTOPIC             = "talp_add_sa";
    
    /* Integer constants */
    private static final int NO_INSET                 = 0;
    /**
     * STANDARD_INSET is used for the panel borders, for the button gaps and, times four, as extra
     * dialog width (12 * 4 = 48 pixels).
     */
    private static final int STANDARD_INSET           = 12;
    /**
     * This indents each description block by 18 pixels so it lines up under its radio button
     * label, not under the button itself.
     */
    private static final int TEXT_LEFT_INSET          = 18;
    private static final int COLUMN_WIDTH             = 40;
    private static final int VERTICAL_PADDING         = 22;
    
    // Member data
    private NodeProvider m_NodeProvider;        
    private EditMenuHandler m_EditMenuHandler; 
    private ToolsMenuHandler m_ToolsMenuHandler; 
    private JRadioButton m_AutomaticRadioButton;    
    private JRadioButton m_ManualRadioButton; 
    private JButton m_OKButton; 
    private JButton m_CancelButton; 
    private JButton m_HelpButton;    
    private CustomSalsaResource m_Resource;
    
    
    /**
     *  Creates and returns a new instance of <code>TALPAddArraysDialog</code>. 
     */
    public TALPAddArraysDialog (Window parent, NodeProvider nodeProvider, 
                                ToolsMenuHandler toolsHandler, 
                                EditMenuHandler editMenuHandler,
                                HelpBroker helpBroker)
    {
        // Passing null makes the full constructor create a default CustomSalsaResource.
        this(parent, nodeProvider, toolsHandler, editMenuHandler, helpBroker, null);
    }
    
    /**
     *  Creates and returns a new instance of <code>TALPAddArraysDialog</code>. 
     */
    public TALPAddArraysDialog (Window parent, NodeProvider nodeProvider, 
                                ToolsMenuHandler toolsHandler, 
                                EditMenuHandler editMenuHandler,
                                HelpBroker helpBroker, CustomSalsaResource salsaResource)
    {
        // Fields used by createMainPanel and createButtonPanel, namely m_Resource and
        // m_NodeProvider, must be set before those panels are built below.
        super(parent);
        
        // Set member data.
        m_Resource = (salsaResource == null) ? new CustomSalsaResource() : salsaResource;
        Container contentPane = getContentPane();
        m_NodeProvider = nodeProvider; 
        m_EditMenuHandler = editMenuHandler; 
        m_ToolsMenuHandler = toolsHandler;

        // Set default attributes 
        setTitle(m_Resource.getString("TITLE_ADD_ARRAYS"));
        contentPane.setLayout(new BorderLayout());
        contentPane.add(createMainPanel(), BorderLayout.CENTER);
        contentPane.add(createButtonPanel(), BorderLayout.SOUTH);
        // m_OKButton exists only after createButtonPanel has run, so this call has to stay after
        // the panels are added.
        setInitialFocusTo(m_OKButton);

        // The size is the preferred size plus fixed padding. For example, a preferred size of 400
        // x 300 gives 448 x 322.
        setSize(getPreferredSize().width + (STANDARD_INSET * 4), 
            getPreferredSize().height + (VERTICAL_PADDING));

        
        // Set up context-sensitive help if the Help Broker is available
        if (helpBroker != null)
        {
            // Without a HelpBroker the Help button stays visible but does nothing, because it has
            // no action listener of its own.
            helpBroker.enableHelpOnButton(m_HelpButton, HELPTOPIC, null);    
            helpBroker.enableHelpKey(getRootPane(), HELPTOPIC, null);
        }
    }

    /**
     *  Handle button presses
     */
    public void actionPerformed(ActionEvent evt)
    {
        Object eventSource = evt.getSource();
        
        // If the Cancel button was pressed, tear down 
        if (eventSource == m_CancelButton)
        {
            dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
        }
        // If OK was pressed, check which radio button was selected. If automatic, 
        // fire an auto discover operation, and if manual, push the device added
        // option. 
        else if (eventSource == m_OKButton)
        {
            // The dialog is closed before the chosen operation starts, so any dialog opened by
            // that operation does not stack on top of this one.
            dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
            // Exactly one radio button is always selected, because they share a ButtonGroup and
            // Automatic is selected by default. Any state other than Automatic therefore means
            // Manual.
            if (m_AutomaticRadioButton.isSelected())
            {
                autoDiscover(); 
            }
            else 
            {
                addDevice(); 
            }
        }
    }
    
    /** 
     *  Starts an auto-discovery operation
     */ 
    protected void autoDiscover()
    {
        m_ToolsMenuHandler.autoDiscover();
    }
    
    /** 
     *  Starts a add operation. 
     */ 
    protected void addDevice()
    {
        m_EditMenuHandler.addDevice(); 
    }   

    protected CustomSalsaResource getResource()
    {
        return m_Resource;
    }
        
    
    /**
     *  Construct and return the main panel.
     */ 
    private JPanel createMainPanel()
    {      
        // Create the panel 
        JPanel mainPanel = new JPanel(); 
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
        mainPanel.setBorder(BorderFactory.createEmptyBorder(STANDARD_INSET, STANDARD_INSET, NO_INSET, STANDARD_INSET));
    
        // Set component variables 
        Dimension rigidAreaDimension = new Dimension(NO_INSET, STANDARD_INSET);

        // Main label 
        // Set rows depending on whether or not the user has any storage arrays configured
        String labelText;
        int rowCount;
        // When no array is configured yet, a longer message is shown, so the label reserves 3 rows
        // instead of 1.
        if (m_NodeProvider.hasAtLeastOneArray())
        {
            labelText = m_Resource.getString("LABEL_ADD_ARRAYS"); 
            rowCount = 1;
        }
        else 
        {
            labelText = m_Resource.getString("LABEL_ADD_ARRAYS_NONE_CONFIGURED");
            rowCount = 3;
        }
        TextAreaNoFocus mainLabel = new TextAreaNoFocus(labelText, rowCount, COLUMN_WIDTH);
    
        // Matching the panel background makes the text area read as a plain label.
        mainLabel.setBackground(mainPanel.getBackground());
        mainLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        mainPanel.add(mainLabel);
    
        mainPanel.add(Box.createRigidArea(rigidAreaDimension));
        
        // Automatic - Radio button
        Border textBorder = BorderFactory.createEmptyBorder(NO_INSET, TEXT_LEFT_INSET, NO_INSET, NO_INSET);

        m_AutomaticRadioButton = new JRadioButton(m_Resource.getString("AUTOMATIC"));
        m_AutomaticRadioButton.setMnemonic(m_Resource.getChar("AUTOMATIC_MNEMONIC"));
        mainPanel.add(m_AutomaticRadioButton);

        // Automatic - Text 
        TextAreaNoFocus automaticText = new TextAreaNoFocus(m_Resource.getString("AUTOMATIC_TEXT"), 3, COLUMN_WIDTH);
        
        automaticText.setBackground(mainPanel.getBackground());
        automaticText.setAlignmentX(Component.LEFT_ALIGNMENT);
        automaticText.setBorder(textBorder);
        mainPanel.add(automaticText);

        mainPanel.add(Box.createRigidArea(rigidAreaDimension));
        
        // Manual - Radio button 
        m_ManualRadioButton = new JRadioButton(m_Resource.getString("MANUAL"));
        m_ManualRadioButton.setMnemonic(m_Resource.getChar("MANUAL_MNEMONIC"));
        mainPanel.add(m_ManualRadioButton);

        // Manual - Text 
        TextAreaNoFocus manualText = new TextAreaNoFocus(m_Resource.getString("MANUAL_TEXT"), 5, COLUMN_WIDTH);
        
        manualText.setBackground(mainPanel.getBackground());
        manualText.setAlignmentX(Component.LEFT_ALIGNMENT);
        manualText.setBorder(textBorder);
        mainPanel.add(manualText);

        // Construct and set the selection group 
        ButtonGroup selectGroup = new ButtonGroup(); 
        // Grouping the buttons makes them mutually exclusive, which actionPerformed relies on to
        // pick between the two operations.
        selectGroup.add(m_AutomaticRadioButton); 
        selectGroup.add(m_ManualRadioButton);

        // Select the Automatic button by default 
        m_AutomaticRadioButton.setSelected(true); 
        
        // Return the mainPanel
        return mainPanel;                    
    }
    
    /**
     *  There are three buttons:
     *  -   OK          <-- Closes this Window and launches the selected option. 
     *  -   Cancel      <-- Simply closes this Window
     *  -   Help        <-- Displays this window's context sensitive help topic
     */
    private JPanel createButtonPanel()
    {
        // Create the button Panel.
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, STANDARD_INSET, STANDARD_INSET));
        
        m_OKButton = new JButton();        
        m_OKButton.setText(m_Resource.getString("BUTTON_OK"));
        m_OKButton.addActionListener(this);
        buttonPanel.add(m_OKButton);
        
        m_CancelButton = new JButton();        
        m_CancelButton.setText(m_Resource.getString("BUTTON_CANCEL"));
        m_CancelButton.addActionListener(this);
        buttonPanel.add(m_CancelButton);
        
        m_HelpButton = new JButton();        
        m_HelpButton.setText(m_Resource.getString("BUTTON_HELP"));
        m_HelpButton.setMnemonic(m_Resource.getChar("BUTTON_HELP_MNEMONIC"));
        buttonPanel.add(m_HelpButton);
        
        // Pressing Enter anywhere in the dialog activates OK, which starts the selected operation.
        getRootPane().setDefaultButton(m_OKButton);
        
        // Return the buttonPanel
        return buttonPanel;
    }

}
