/*
 * Builds a dialog of storage array tasks. Adding, naming, alert setup and array management each
 * open their own dialog, and the dialog also holds a close button and a start-up preference
 * checkbox. The constructor assembles an info panel (north), a scrollable task area (center) and a
 * close button panel (south), then sizes the window against its parent. It also registers a domain
 * change listener on the model's node provider. When the dialog is shown with no array present,
 * the name, alerts and manage tasks are disabled and the add task is launched; the listener
 * re-enables those three once nodes are discovered or added. actionPerformed picks its branch by
 * comparing the event source with the component references stored while the panels were built.
 */
package zaltevo.dmv;

import zaltevo.dmv.internal.DomainChangeEvent;
import zaltevo.dmv.internal.DomainChangeListener;
import zaltevo.shared.PreferenceStore;
import zaltevo.trace.Trace;
import zaltevo.v0950api09.shared.ParentModalDialog;
import zaltevo.v0950api09.shared.QuickHelpButton;
import zaltevo.v0950api09.shared.TALPButtonGroupPanel;
import zaltevo.v0950api09.shared.TALPButtonPanel;
import zaltevo.v0950api09.shared.TextAreaNoFocus;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.help.HelpBroker;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Dialog offering the initial setup tasks (add, name, alerts) and the
 * array management task for storage arrays.
 */
public class TALPEMWDialog extends ParentModalDialog implements ActionListener {
    /**
     * One topic serves both the F1 help key on the root pane and the quick help button in the info
     * panel.
     */
    private static final String HELPTOPIC = "fa_learnabout_amwemw";
    /**
     * Pixel sizes reused for empty borders, rigid spacers, flow layout gaps and the size padding
     * in getDimensionsForDialog.
     */
    private static final int NO_INSET = 0;
    private static final int BASE_INSET = 6;
    private static final int STANDARD_INSET = 12;

    /**
     * Kept only so getDimensionsForDialog can clamp the dialog to the parent's current size.
     */
    private Window m_Parent;
    private DeviceModel m_DeviceModel;

    private EditMenuHandler m_EditMenuHandler;
    private ToolsMenuHandler m_ToolsMenuHandler;

    private HelpBroker m_HelpBroker;

    /**
     * These four panels are built in createCenterPanel, and actionPerformed identifies a click by
     * comparing the source with each panel's getTALPButton().
     */
    private TALPButtonPanel m_ManageButtonPanel;
    private TALPButtonPanel m_AlertsButtonPanel;
    private TALPButtonPanel m_NameButtonPanel;
    private TALPButtonPanel m_AddButtonPanel;
    /**
     * Scrolls the task groups when the dialog is clamped smaller than its preferred height;
     * setVisible resets it to the top-left corner.
     */
    public JScrollPane m_ScrollPane;

    private JButton m_CloseButton;

    /**
     * Starts from the stored preference, and each click writes its state back to the preference
     * store.
     */
    private JCheckBox m_CheckBox;

    /**
     * Default constructor
     *
     * @param parent Window that dialog is on top of
     * @param dm Model containing all of the device information
     * @param tm ToolsMenuHandler all menu items for Tools Menu
     * @param em EditMenuHandler all menu items for Edit Menu
     * @param hb HelpBroker
     */
    public TALPEMWDialog(Window parent, DeviceModel dm, ToolsMenuHandler tm, EditMenuHandler em, HelpBroker hb){
        super(parent);
        Container contentPane = getContentPane();
        m_Parent = parent;
        m_DeviceModel = dm;
        m_EditMenuHandler = em;
        m_ToolsMenuHandler = tm;
        m_HelpBroker = hb;

        setTitle( SalsaResource.getString("TITLE_TALP") );

        // setup content pane
        contentPane.setLayout(new BorderLayout());
        // The fields must be assigned before the panels are built, because createInfoPanel passes
        // m_HelpBroker to the quick help button.
        contentPane.add(createInfoPanel(), BorderLayout.NORTH);
        contentPane.add(createCenterPanel(), BorderLayout.CENTER);
        contentPane.add( createButtonPanel(), BorderLayout.SOUTH);
        // m_CloseButton is created in createButtonPanel, so this call has to follow the line
        // above.
        setInitialFocusTo(m_CloseButton);

        //set size of dialog
        setSize(getDimensionsForDialog());

        // Keeps the enabled state of the name, alerts and manage tasks in step with node discovery
        // while the dialog exists.
        m_DeviceModel.getNodeProvider().addDomainChangeListener(new TALPEMWDomainChangeListener());

        // Enable help
        if (hb != null){
            // Without a broker no help key is bound, but the dialog still works.
            hb.enableHelpKey(getRootPane(), HELPTOPIC, null);
        }
    }

    /**
     * Shows or hides the dialog. When shown without any array, only the
     * add task stays enabled and is started.
     *
     * @param b true to show the dialog
     */
    public void setVisible(boolean b){
        // The base dialog is shown first, and the follow-up work below is only queued when b is
        // true; hiding does nothing more.
        super.setVisible(b);
        if(b){
            // Queued on the event dispatch thread, so the scroll reset and button state changes
            // run as a later Swing event.
            SwingUtilities.invokeLater(new Runnable(){
                public void run() {
                    m_ScrollPane.getViewport().setViewPosition(new Point(0,0));
                    // With no array known, only the add task makes sense, so the other three are
                    // disabled until the domain change listener re-enables them.
                    if (! m_DeviceModel.getNodeProvider().hasAtLeastOneArray()){
                        m_NameButtonPanel.setEnabled(false);
                        m_AlertsButtonPanel.setEnabled(false);
                        m_ManageButtonPanel.setEnabled(false);
                        // doClick fires this dialog's actionPerformed, which opens the add arrays
                        // dialog just as a user click would.
                        m_AddButtonPanel.getTALPButton().doClick();
                    }
                }
            });
        }
    }

    /**
     * Handle all actions that may occur
     *
     * @param e ActionEvent from the action
     */
    public void actionPerformed(ActionEvent e){
        Object obj = e.getSource();
        if(obj == m_CloseButton){
            // Posting WINDOW_CLOSING sends the close button through the same path as the window's
            // own close control, including any window listeners and the default close operation.
            dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
        } 
        else if (obj == m_AddButtonPanel.getTALPButton()) {
            // Unlike the other task dialogs, the add dialog receives only the node provider rather
            // than the whole device model.
            TALPAddArraysDialog aad = new TALPAddArraysDialog(this, m_DeviceModel.getNodeProvider(), m_ToolsMenuHandler, m_EditMenuHandler, m_HelpBroker);
            aad.setVisible(true);

        } else if (obj == m_NameButtonPanel.getTALPButton()) {
            TALPNameArrayDialog nad = new TALPNameArrayDialog(this, m_DeviceModel, m_ToolsMenuHandler, m_EditMenuHandler, m_HelpBroker);
            nad.setVisible(true);

        } else if (obj == m_AlertsButtonPanel.getTALPButton()) {
            TALPAlertsDialog ad = new TALPAlertsDialog(this, m_DeviceModel, m_ToolsMenuHandler, m_EditMenuHandler, m_HelpBroker);
            ad.setVisible(true);

        } else if (obj == m_ManageButtonPanel.getTALPButton()) {
            // The select dialog starts from the root of the device tree model.
            TALPSelectArrayDialog sad = new TALPSelectArrayDialog(this, 1, m_DeviceModel, (DeviceNode)m_DeviceModel.getDeviceTreeModel().getRoot(), 
                    m_ToolsMenuHandler, m_EditMenuHandler, m_HelpBroker);
            sad.setVisible(true);

        } else if (obj == m_CheckBox){
            // set user preference
            PreferenceStore.getInstance().put(PreferenceStore.EMW_TALP_CHECKBOX_KEY, Boolean.valueOf( m_CheckBox.isSelected() ));
        }
    }

    /**
     * Create the panel at the top of the dialog. The panel contains information 
     * that is important to the user.
     *
     * @return JPanel that contains all text and link on top of the dialog
     */
    private JPanel createInfoPanel() {
        // Bold variant of the look-and-feel label font, keeping its family and size.
        Font font = new Font(((Font)UIManager.get("Label.font")).getName(), Font.BOLD,
                             ((Font)UIManager.get("Label.font")).getSize());

        // add panel
        JPanel infoPanel = new JPanel(); 
        infoPanel.setLayout(new BoxLayout(infoPanel, BoxLayout.Y_AXIS));
        infoPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        // Borders are top, left, bottom, right: 12, 12, 6, 12, so the smaller bottom gap lets the
        // task area below sit closer.
        infoPanel.setBorder(BorderFactory.createEmptyBorder(STANDARD_INSET, 
                                                            STANDARD_INSET, 
                                                            BASE_INSET, 
                                                            STANDARD_INSET));
        // q & a link
        QuickHelpButton qaButton = new QuickHelpButton(SalsaResource.getString("FREQUENTLY_ASK_QUESTIONS"), 
                                                       HELPTOPIC,
                                                       m_HelpBroker);
        qaButton.setAlignmentX(Component.LEFT_ALIGNMENT);
        infoPanel.add(qaButton);

        // add space between stuff
        infoPanel.add(Box.createRigidArea(new Dimension(0, STANDARD_INSET)));

        // add question
        JLabel localeLabel = new JLabel(SalsaResource.getString("PERFORM_QUESTION"));
        localeLabel.setFont(font);
        localeLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        infoPanel.add(localeLabel);

        // add text for instructions
        TextAreaNoFocus instructionText = new TextAreaNoFocus();
        instructionText.setText( SalsaResource.getString("CHOOSE_TASKS"));
        // Matching the panel background makes the text area read as plain wrapped text instead of
        // an input field.
        instructionText.setBackground(infoPanel.getBackground());
        instructionText.setAlignmentX(Component.LEFT_ALIGNMENT);
        infoPanel.add(instructionText);

        return infoPanel;
    }

    /**
     * Create panel containing the setup and array management task buttons.
     *
     * @return JPanel that contains all text and links for systems and arrays
     */
    private JPanel createCenterPanel() {
        // Holds the note text shown under the checkbox; its text is set further down, once the
        // checkbox is in place.
        JLabel tempLabel = new JLabel();
        JPanel systemsPanel = new JPanel();
        systemsPanel.setLayout(new BorderLayout());
        systemsPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        systemsPanel.setBorder(BorderFactory.createEmptyBorder(NO_INSET, 
                                                               STANDARD_INSET, 
                                                               STANDARD_INSET,
                                                               STANDARD_INSET));
        // add array button at top
        m_AddButtonPanel = new TALPButtonPanel(SalsaResource.getString("ADD_STORAGE_ARRAYS"),
                                               SalsaResource.getString("ADD_STORAGE_ARRAYS_DEF"),
                                               SalsaResource.getChar("ADD_STORAGE_ARRAYS_MNEMONIC"),
                                               SalsaResource.getIcon( this.getClass(), "ICON_DEVICE_ADD_LARGE"));
        // Every task panel reports to this dialog, so all clicks are handled in actionPerformed.
        m_AddButtonPanel.addActionListener(this);

        // name storage array button
        m_NameButtonPanel = new TALPButtonPanel(SalsaResource.getString("NAME_STORAGE_ARRAYS"),
                                               SalsaResource.getString("NAME_STORAGE_ARRAYS_DEF"),
                                               SalsaResource.getChar("NAME_STORAGE_ARRAYS_MNEMONIC"),
                                               SalsaResource.getIcon( this.getClass(), "ICON_NAME_STORAGE_ARRAY"));
        m_NameButtonPanel.addActionListener(this);

        // add alerts button
        m_AlertsButtonPanel = new TALPButtonPanel(SalsaResource.getString("SETUP_ALERTS"),
                                               SalsaResource.getString("SETUP_ALERTS_DEF"),
                                               SalsaResource.getChar("SETUP_ALERTS_MNEMONIC"),
                                               SalsaResource.getIcon( this.getClass(), "ICON_SETUP_ALERTS"));
        m_AlertsButtonPanel.addActionListener(this);

        // List order sets display order inside the initial setup group: add, then name, then
        // alerts.
        ArrayList list = new ArrayList();
        list.add(m_AddButtonPanel);
        list.add(m_NameButtonPanel);
        list.add(m_AlertsButtonPanel);
        TALPButtonGroupPanel initialSetupPanel = new TALPButtonGroupPanel(SalsaResource.getString("INITIAL_SETUP"),
                list);
        initialSetupPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

        // manage storage array button
        m_ManageButtonPanel = new TALPButtonPanel(SalsaResource.getString("MANAGE_STORAGE_ARRAY"),
                                                SalsaResource.getString("MANAGE_STORAGE_ARRAY_DEF"),
                                                SalsaResource.getChar("MANAGE_STORAGE_ARRAY_MNEMONIC"),
                                                SalsaResource.getIcon( this.getClass(), "ICON_MANAGE_LARGE"));
        m_ManageButtonPanel.addActionListener(this);
        // A new list is used so the management group receives only the manage button.
        list = new ArrayList();
        list.add(m_ManageButtonPanel);
        TALPButtonGroupPanel manageArrayPanel = new TALPButtonGroupPanel(SalsaResource.getString("ARRAY_MANAGEMENT"), 
                list);
        manageArrayPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

        JPanel bottomPanel = new JPanel();
        bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.Y_AXIS));
        bottomPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        bottomPanel.setAlignmentY(Component.TOP_ALIGNMENT);
        // Borders are top 12, left 12, bottom 0, right 6.
        bottomPanel.setBorder(BorderFactory.createEmptyBorder(STANDARD_INSET, STANDARD_INSET, 
                NO_INSET, BASE_INSET));
        bottomPanel.add(initialSetupPanel);
        bottomPanel.add(Box.createRigidArea(new Dimension(NO_INSET, STANDARD_INSET)));
        bottomPanel.add(manageArrayPanel);

        m_ScrollPane = new JScrollPane(bottomPanel);
        m_ScrollPane.setAlignmentY(Component.TOP_ALIGNMENT);
        m_ScrollPane.setAlignmentX(Component.LEFT_ALIGNMENT);
        systemsPanel.add(m_ScrollPane, BorderLayout.CENTER);

        // add do not show panel at bottom
        m_CheckBox =  new JCheckBox();
        m_CheckBox.setText( SalsaResource.getString("DO_NOT_SHOW_AT_START_UP") );
        m_CheckBox.setMnemonic(SalsaResource.getChar("DO_NOT_SHOW_AT_START_UP_MNEMONIC"));
        m_CheckBox.setBorder(BorderFactory.createEmptyBorder(STANDARD_INSET, 0, 0, 0));
        // An absent preference comes back as null and is treated as unchecked.
        Boolean probeBool = (Boolean)PreferenceStore.getInstance().get(PreferenceStore.EMW_TALP_CHECKBOX_KEY);
        if (probeBool != null){
            m_CheckBox.setSelected( probeBool.booleanValue());
        } else {
            m_CheckBox.setSelected( false );
        }

        m_CheckBox.addActionListener( this );
        JPanel msgPanel = new JPanel( new BorderLayout());
        msgPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        // The zero left inset lines the checkbox and note up with the scroll pane's left edge
        // inside systemsPanel.
        msgPanel.setBorder(BorderFactory.createEmptyBorder(NO_INSET, 0, STANDARD_INSET, STANDARD_INSET));
        msgPanel.add(m_CheckBox, BorderLayout.NORTH);
        tempLabel.setText(SalsaResource.getString("TALP_NOTE"));
        msgPanel.add(tempLabel, BorderLayout.SOUTH);
        systemsPanel.add(msgPanel, BorderLayout.SOUTH);

        return systemsPanel;
    }

    /**
     * Create panel containing CLOSE button for the dialog.
     *
     * @return JPanel that contains close button
     */
    private JPanel createButtonPanel() {

        JPanel buttonPanel = new JPanel();
        // Centered with 12 pixel gaps horizontally and vertically around the close button.
        buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, STANDARD_INSET, STANDARD_INSET));

        // now create close button
        m_CloseButton = new JButton( SalsaResource.getString("BUTTON_CLOSE"));
        m_CloseButton.setMnemonic(SalsaResource.getChar("BUTTON_CLOSE_MNEMONIC"));
        m_CloseButton.addActionListener(this);
        buttonPanel.add(m_CloseButton);

        return buttonPanel;
    }

    /**
     * This method gets the dimensions for the Dialog.
     *
     * @return Dimension of the dialog
     */
    private Dimension getDimensionsForDialog(){
        // The preferred size already includes all three panels, since the constructor adds them
        // before calling this method; 36 pixels of padding go on each dimension.
        int height = this.getPreferredSize().height + (3*STANDARD_INSET);
        int width = this.getPreferredSize().width + (3*STANDARD_INSET);

        // put a floor on the size of the dialog
        int floorH = height * 2/3;
        int floorW = width/3;

        // get parent size
        int parentHeight = m_Parent.getSize().height;
        int parentWidth = m_Parent.getSize().width;

        // check if dialog is taller than parent window
        if (height > parentHeight){
            height = Math.max(parentHeight, floorH);
        }

        // check if dialog is wider than parent window
        if (width > parentWidth){
            // Example: a padded width of 536 gives floorW = 536/3 = 178; with a 300 pixel wide
            // parent the width becomes max(300, 178) = 300.
            width = Math.max(parentWidth, floorW);
        }

        return(new Dimension(width, height));
    }

    /**
     * Domain change listener.
     */
    private class TALPEMWDomainChangeListener implements DomainChangeListener{
        /**
         * It re-enables only the three tasks that setVisible may have disabled; the add task is
         * never disabled here.
         */
        public void domainChanged(DomainChangeEvent e) {
            // Only nodes found or added re-enable the tasks. Other domain changes leave the enabled
            // state as it is.
            if (e.getEventType() == DomainChangeEvent.NODES_DISCOVERED
                    || e.getEventType() == DomainChangeEvent.NODES_ADDED){
                // The event type is logged only when trace level 53 is active.
                if (Trace.isTracing(53)) Trace.println(53,"TALP EMW received domain change event" + e.getEventType());
                // The button changes are queued onto the event dispatch thread before they touch
                // Swing components.
                SwingUtilities.invokeLater(new Runnable(){
                    public void run() {
                        m_NameButtonPanel.setEnabled(true);
                        m_AlertsButtonPanel.setEnabled(true);
                        m_ManageButtonPanel.setEnabled(true);
                    }
                });
            }
        }
    }
}
