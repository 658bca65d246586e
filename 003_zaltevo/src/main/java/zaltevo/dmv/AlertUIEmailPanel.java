/*
 * A Swing panel for managing the e-mail alert destinations of one domain node. It loads the node's
 * SMTP alert settings into a sortable three-column table and lets the user change them through an
 * address field and Add, Replace, Delete and Validate buttons. saveData writes the rows back to
 * the node. Key, focus and list-selection listeners share m_SelectedEmailRow and m_EmailAddr to
 * decide which buttons are enabled, and one button listener sends each click to the matching add,
 * replace, delete or validate method. Adding, replacing, deleting and table edits set
 * m_AlertsUpdated, which isDataChanged reports and saveData checks. Validate builds a test message
 * from the sender and server fields owned by the mail-server panel, then sends it on a separate
 * thread once a message box has opened.
 */
package zaltevo.dmv;

import zaltevo.dmv.internal.AlertSetting;
import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.internal.InternalUtilities;
import zaltevo.trace.Trace;
import zaltevo.v0950api09.shared.DataStoreException;
import zaltevo.v0950api09.shared.FixedLengthDocument;
import zaltevo.v0950api09.shared.MessageBox;
import zaltevo.v0950api09.shared.SortEnabledJTable;
import zaltevo.v0950api09.shared.SortEnabledTableModel;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * The panel is itself an ActionListener because it is registered on the information-to-include
 * combo box editor, so that choosing INCLUDE_EVENT_ONLY can reset the row's frequency in
 * actionPerformed.
 */
public class AlertUIEmailPanel extends JPanel implements ActionListener
   {
      /**
       * Maximum length handed to FixedLengthDocument, which bounds what can be typed into the
       * destination address field.
       */
      protected static final int EMAIL_ADDRESS_TEXT_LENGTH = 50;     
      
      /**
       * Width and height in pixels used as preferred, minimum and maximum size of the table's
       * scroll pane, so the GridBag layout cannot stretch or shrink it.
       */
      protected static final int EMAIL_SCROLL_PANE_WIDTH = 400;
      protected static final int EMAIL_SCROLL_PANE_HEIGHT = 100;
      
      /**
       * Border for the focused table cell, taken from the current look and feel. The unfocused
       * cells get the one-pixel empty border below, so both cell renderers switch between these
       * two.
       */
      private static final Border SELECTED_CELL_BORDER = UIManager.getBorder( "Table.focusCellHighlightBorder" );
      private static final Border UNSELECTED_CELL_BORDER = new EmptyBorder( 1, 1, 1, 1 );
      
      private static final String VALID_EMAIL_PATTERN = ".+@.+\\.[a-z]+";
      
      /**
       * The model keeps a back reference to this panel, so its setValueAt can set m_AlertsUpdated
       * and show the support-data warning. It must be initialized before m_EmailTable, which is
       * built on it in the next initializer.
       */
      private SMTPSettingsTableModel m_EmailTableModel = new SMTPSettingsTableModel( this );
      private SortEnabledJTable m_EmailTable = new SortEnabledJTable( m_EmailTableModel );

      protected JButton m_EmailAddButton;
      protected JButton m_EmailReplaceButton;
      protected JButton m_EmailDeleteButton;
      protected JButton m_EmailValidateButton;

      /**
       * Message box shown while a test message is sent. It is kept in a field so that
       * SMTPMsgBoxListener can hand it to the completion callback.
       */
      private MessageBox m_SMTPMessageBox = null;

      protected JTextField m_EmailAddressTextField;
      private JTextField m_MailSenderAddressJTextField;   // Reference to JTextField in AlertUIMailServerPanel
      JTextField m_MailServerNameJTextField;              // Reference to JTextField in AlertUIMailServerPanel

      /**
       * Owner window for every message box this panel opens.
       */
      private Window m_Parent;
      /**
       * Set the first time the support-data warning is shown, so the warning appears at most once
       * for this panel.
       */
      private boolean m_SupportBundleWarningDisplayed = false;
      private DomainNode m_DomainNode;
      private AlertManager m_AlertManager;
      /**
       * Display name built in the constructor from the node type. It fills the header label and
       * serves as node name and failing host in test messages.
       */
      private String m_NodeNameStr = null;
      
      /**
       * Address text captured when the address field gains focus while this is empty. keyReleased
       * keeps Add disabled while the typed text still equals it. Add, replace and delete reset it
       * to "".
       */
      private String m_EmailAddr = "";
      /**
       * Index of the row that Replace, Delete and Validate act on, with -1 meaning none. The key,
       * focus and selection listeners and deleteEmailAlert all write it, so it reflects whichever
       * of them ran last.
       */
      private int m_SelectedEmailRow = -1;
      
      /**
       * Dirty flag. Set by the edit paths and by the table model's setValueAt, returned by
       * isDataChanged, and required by saveData before anything is written.
       */
      private boolean m_AlertsUpdated = false;

      /**
       * Existence of this file is sampled once, at construction, in the initializer below; the
       * initializers run in textual order, so this one must stay above it. When the file exists,
       * new addresses default to INCLUDE_PROFILE.
       */
      private File m_UserDataTextFile = InternalUtilities.getUserDataTextFile();
      /**
       * Thread that sends the test message. It is held in a field so that the windowOpened
       * listener in validateEmailAlert can start it.
       */
      SMTPTestNotifyThread m_SMTPTestNotifyThread = null;
      private boolean m_UserDataTextFileExists = m_UserDataTextFile.exists();

      /**
       * Needs the mail-server panel only to borrow its sender-address and server-name text fields,
       * which validation reads and which the focus listener watches.
       */
      public AlertUIEmailPanel( Window parent, DomainNode domainNode, AlertManager alertManager,
                                AlertUIMailServerPanel alertUIMailServerPanel )
         {
            super();

               // One instance of each listener serves several components; each listener tells its
               // sources apart by comparing the event source.
               AlertUIKeyListener keyListener = new AlertUIKeyListener();
               AlertDialogButtonListener buttonListener = new AlertDialogButtonListener();
               AlertUITextFocusListener alertUITextFocusListener = new AlertUITextFocusListener();

               // Single-element argument array for MessageFormat.format.
               Object[] value = new Object[ 1 ];

            m_Parent = parent;
            m_DomainNode = domainNode;
            m_AlertManager = alertManager;
            // The borrowed fields must be read before the focus listener is attached to them at
            // the end of the constructor.
            m_MailSenderAddressJTextField = alertUIMailServerPanel.getMailSenderAddressJTextField();
            m_MailServerNameJTextField = alertUIMailServerPanel.getMailServerNameJTextField();

            // TYPE_ALL uses a fixed resource string. Case 1 formats the node name into the
            // ALERTS_HOST pattern. TYPE_STORAGE_ARRAY and every other type use the plain node
            // name.
            switch( m_DomainNode.getNodeType() )
               {
                  case DomainNode.TYPE_ALL:
                     m_NodeNameStr = SalsaResource.getString( "ALL_DEVICES" );
                     break;
                  case 1:
                     value[ 0 ] = m_DomainNode.getName();
                     m_NodeNameStr = MessageFormat.format( SalsaResource.getString( "ALERTS_HOST" ), value );
                     break;
                  case DomainNode.TYPE_STORAGE_ARRAY:
                     m_NodeNameStr = m_DomainNode.getName();
                     break;
                  default:
                     m_NodeNameStr = m_DomainNode.getName();
               }

            // initComponents needs m_NodeNameStr for the header label and creates the buttons and
            // address field. It must therefore run after the switch above and before the listener
            // wiring below.
            initComponents();

            // All four buttons share one listener, which chooses the action by comparing the event
            // source.
            m_EmailAddButton.addActionListener( buttonListener );
            m_EmailReplaceButton.addActionListener( buttonListener );
            m_EmailDeleteButton.addActionListener( buttonListener );
            m_EmailValidateButton.addActionListener( buttonListener );

            // On the table, the key listener reacts to the up and down arrows, and the focus
            // listener enables Delete and Validate when a row is selected.
            m_EmailTable.addKeyListener( keyListener );
            m_EmailTable.addFocusListener( alertUITextFocusListener );

            // On the address field, the key listener recomputes the button states after every key
            // and adds the address on Enter.
            m_EmailAddressTextField.addKeyListener( keyListener );
            m_EmailAddressTextField.addFocusListener( alertUITextFocusListener );

            // Focusing either borrowed mail-server field disables Delete and Validate, since those
            // act on a table row.
            m_MailSenderAddressJTextField.addFocusListener( alertUITextFocusListener );
            m_MailServerNameJTextField.addFocusListener( alertUITextFocusListener );
         }

      /**
       * The cast holds because this panel is registered as an action listener only on
       * includeComboBox. Nothing happens unless a value is chosen and a table cell is being
       * edited.
       */
      public void actionPerformed(ActionEvent ev)
      {
         Integer itemSelected = (Integer)((JComboBox)ev.getSource()).getSelectedItem();
         // getEditingRow is -1 when no cell editor is active, which the check below treats as
         // nothing to do.
         int rowSelected = m_EmailTable.getEditingRow();

         if (itemSelected == null || rowSelected < 0)
            return;

         // Choosing information type 100 resets the notification frequency
         if (itemSelected.intValue() == SMTPAlertSetting.INCLUDE_EVENT_ONLY)
            m_EmailTableModel.setValueAt(new Integer(0), rowSelected, SMTPSettingsTableModel.FREQUENCY_COLUMN);

         // The whole row is repainted because the frequency cell renderer enables or disables
         // itself from isCellEditable, which depends on the include value just chosen.
         m_EmailTableModel.fireTableRowsUpdated(rowSelected, rowSelected);

      }

      public boolean isDataChanged()
         {
            return m_AlertsUpdated;
         }
      
      /**
       * Writes nothing unless m_AlertsUpdated is set. Otherwise it copies every row's
       * SMTPAlertSetting, in model row order, into an array sized to the table's row count and
       * hands it to the domain node. An empty table yields a zero-length array, so removing every
       * address is still written. With flush true, the static node provider is flushed as well.
       */
      public void saveData(boolean flush) throws DataStoreException
         {
            if (m_AlertsUpdated)
               {
                  if (Trace.isTracing( 43 ))
                     Trace.println( 43, "Setting SMTP alert values in the datastore." );
                  SMTPAlertSetting[] settings = new SMTPAlertSetting[ m_EmailTable.getRowCount() ];

                  for( int i = 0; i < m_EmailTable.getRowCount(); i++ )
                     {
                        settings[ i ] = m_EmailTableModel.getSMTPAlertSettingAt( i );
                     }

                  m_DomainNode.setSMTPAlertSettings( settings );

                  if (flush)
                    AlertManager.m_NodeProvider.flush();
               }
         }

      /**
       *
       * @return JScrollPane
       */
      protected JScrollPane buildEmailTable() 
         {

            // Fills the model, configures selection, and installs combo-box editors and renderers
            // on the include and frequency columns. The column lookups use the model constants as
            // view indexes, which match because no columns have been moved yet.
            EmailListSelectionListener emailListSelectionListener = new EmailListSelectionListener();

            Vector includeItems = new Vector();
            TableColumn includeColumn = m_EmailTable.getColumnModel().getColumn( SMTPSettingsTableModel.INFORMATION_TO_INCLUDE_COLUMN );
            TableColumn frequencyColumn = m_EmailTable.getColumnModel().getColumn( SMTPSettingsTableModel.FREQUENCY_COLUMN );
            Vector frequencyItems = new Vector();

            // Rows are loaded before the renderers and editors are attached and before the table
            // is shown.
            callGetAlertSettings();

            // Cell selection without column selection, combined with single selection, means the
            // user can only pick one whole row at a time.
            m_EmailTable.setCellSelectionEnabled( true );
            m_EmailTable.setColumnSelectionAllowed( false );
            m_EmailTable.setShowGrid( false );
            m_EmailTable.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
            m_EmailTable.setRowHeight( 20 );
            // The selection listener copies the chosen row's address into the field and sets the
            // button states.
            m_EmailTable.getSelectionModel().addListSelectionListener( emailListSelectionListener );
            // Information to include combobox setup
            includeItems.add(new Integer(SMTPAlertSetting.INCLUDE_EVENT_ONLY));
            // Event-only and profile are always offered. The support-data choice is added only
            // when at least one array allows support bundle collection, and setValueAt warns when
            // not all of them do.
            includeItems.add(new Integer(SMTPAlertSetting.INCLUDE_PROFILE));
            if (m_DomainNode.doesAnyArrayAllowSupportBundleCollection())
              includeItems.add(new Integer(SMTPAlertSetting.INCLUDE_SUPPORT_DATA));
            // The same includeItems vector backs both the editor combo and the renderer combo, so
            // edited and displayed cells offer the same choices.
            JComboBox includeComboBox = new JComboBox(includeItems);
            includeComboBox.setRenderer(new IncludeRenderer( this ));
            // Registering the panel here is what lets actionPerformed reset the frequency when
            // event-only is chosen.
            includeComboBox.addActionListener(this);
            includeColumn.setCellEditor( new DefaultCellEditor( includeComboBox ) );
            // The renderer is itself a JComboBox, so cells that are not being edited look like the
            // editor.
            includeColumn.setCellRenderer( new IncludeCellRenderer( this, includeItems ) );

            // Frequency combobox setup
            frequencyItems.add(new Integer(0));
            // The frequency choices are shown as text through
            // SMTPAlertSetting.getNotificationFrequencyStringFor. 0 must stay in this list because
            // actionPerformed stores 0 for event-only rows, and the renderer's setSelectedItem on
            // a non-editable combo only selects values that are present in its list.
            frequencyItems.add(new Integer(2));
            frequencyItems.add(new Integer(4));
            frequencyItems.add(new Integer(8));
            frequencyItems.add(new Integer(12));
            frequencyItems.add(new Integer(24));
            
            // Editor and renderer share frequencyItems, the same way as the include column.
            JComboBox frequencyComboBox = new JComboBox(frequencyItems);
            frequencyComboBox.setRenderer(new FrequencyRenderer( this ));
            frequencyColumn.setCellEditor( new DefaultCellEditor( frequencyComboBox ) );
            frequencyColumn.setCellRenderer( new FrequencyCellRenderer( this, frequencyItems ) );
            
            // Scroll bars appear only when the rows or columns overflow the fixed 400 by 100 size
            // set in initComponents.
            JScrollPane scrollPane = new JScrollPane( m_EmailTable );
            
            scrollPane.setVerticalScrollBarPolicy( JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED );
            scrollPane.setHorizontalScrollBarPolicy( JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );
            scrollPane.setAlignmentX( JScrollPane.LEFT_ALIGNMENT );
            
            return scrollPane;
         }

      /**
       * Initializes all Swing components on AlertUIEmailPanel
       */
      protected void initComponents()
         {
            Object[] value = new Object[ 1 ];

            // Every component added before the button panel uses gridwidth REMAINDER, so each one
            // sits on its own row. The rows stack as header, table label, table, address label,
            // address field and buttons.
            setLayout( new java.awt.GridBagLayout() );

            java.awt.GridBagConstraints constraints;

            value[ 0 ] = m_NodeNameStr;

            // The header label formats m_NodeNameStr into the ALERTS_FOR pattern, so the
            // constructor must have set the name first.
            JLabel alertsForLabel = new JLabel( MessageFormat.format( SalsaResource.getString( "ALERTS_FOR" ), value ) );

            constraints = new java.awt.GridBagConstraints();

            constraints.gridx = java.awt.GridBagConstraints.RELATIVE;
            constraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
            constraints.fill = java.awt.GridBagConstraints.BOTH;
            constraints.weightx = 1.0;
            constraints.weighty = 1.0;
            // 10 pixels above and 20 on each side. Only the top inset changes between rows, giving
            // the table 3 above and 10 below, and the address field 3 above.
            constraints.insets = new java.awt.Insets( 10, 20, 0, 20 );

            add( alertsForLabel, constraints );

            JLabel mailServerNameLabel = new JLabel( SalsaResource.getString( "CONFIGURED_EMAIL_ADDRESS" ) );

            constraints = new java.awt.GridBagConstraints();

            constraints.gridx = java.awt.GridBagConstraints.RELATIVE;
            constraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
            constraints.fill = java.awt.GridBagConstraints.BOTH;
            constraints.weightx = 1.0;
            constraints.weighty = 1.0;
            constraints.insets = new java.awt.Insets( 10, 20, 0, 20 );

            add( mailServerNameLabel, constraints );

            // buildEmailTable also loads the node's SMTP settings into the model, so this call is
            // where the table gets its rows.
            JScrollPane emailScrollPane = buildEmailTable();

            emailScrollPane.setPreferredSize( new java.awt.Dimension( EMAIL_SCROLL_PANE_WIDTH, EMAIL_SCROLL_PANE_HEIGHT ) );
            // Pinning minimum and maximum to the preferred size keeps the table area at a fixed
            // 400 by 100 pixels.
            emailScrollPane.setMinimumSize( emailScrollPane.getPreferredSize() );
            emailScrollPane.setMaximumSize( emailScrollPane.getPreferredSize() );
            
            // The label's mnemonic, through setLabelFor, moves focus to the table's scroll pane.
            mailServerNameLabel.setDisplayedMnemonic( SalsaResource.getChar( "EMAIL_CONFIGURED_ALERTS_MNEMONIC" ) );
            mailServerNameLabel.setLabelFor( emailScrollPane );
            
            constraints = new java.awt.GridBagConstraints();

            constraints.gridx = java.awt.GridBagConstraints.RELATIVE;
            constraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
            constraints.fill = java.awt.GridBagConstraints.BOTH;
            constraints.weightx = 1.0;
            constraints.weighty = 1.0;
            constraints.insets = new java.awt.Insets( 3, 20, 10, 20 );

            add( emailScrollPane, constraints );

            JLabel linkAddressLabel = new JLabel( SalsaResource.getString( "EMAIL_ADDRESS" ) );

            constraints = new java.awt.GridBagConstraints();

            constraints.gridx = java.awt.GridBagConstraints.RELATIVE;
            constraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
            constraints.fill = java.awt.GridBagConstraints.BOTH;
            constraints.weightx = 1.0;
            constraints.weighty = 1.0;
            constraints.insets = new java.awt.Insets( 5, 20, 0, 20 );

            add( linkAddressLabel, constraints );

            // Starts empty with zero columns, so its width comes entirely from the HORIZONTAL
            // fill, while FixedLengthDocument limits the length of the text.
            m_EmailAddressTextField = new JTextField( new FixedLengthDocument( EMAIL_ADDRESS_TEXT_LENGTH ), "", 0 );
            m_EmailAddressTextField.setMargin( new Insets( 0, 3, 0, 0 ) );

            constraints = new java.awt.GridBagConstraints();

            constraints.gridx = java.awt.GridBagConstraints.RELATIVE;
            constraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
            constraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
            constraints.weightx = 1.0;
            constraints.weighty = 1.0;
            constraints.insets = new java.awt.Insets( 3, 20, 0, 20 );

            add( m_EmailAddressTextField, constraints );

            linkAddressLabel.setDisplayedMnemonic( SalsaResource.getChar( "EMAIL_ADDRESS_LABEL_MNEMONIC" ) );
            linkAddressLabel.setLabelFor( m_EmailAddressTextField );
            
            JPanel buttonPanel = new JPanel();

            buttonPanel.setLayout( new FlowLayout( FlowLayout.CENTER, 20, 12 ) );
            
            m_EmailAddButton = new JButton();
            m_EmailAddButton.setMnemonic( SalsaResource.getChar( "ALERT_ADD_BUTTON_MNEMONIC" ) );
            // All four buttons start disabled. The key, focus and selection listeners enable them
            // as the user types or selects a row.
            m_EmailAddButton.setEnabled( false );
            m_EmailReplaceButton = new JButton();
            m_EmailReplaceButton.setMnemonic( SalsaResource.getChar( "ALERT_REPLACE_BUTTON_MNEMONIC" ) );
            m_EmailReplaceButton.setEnabled( false );
            m_EmailDeleteButton = new JButton();
            m_EmailDeleteButton.setMnemonic( SalsaResource.getChar( "ALERT_DELETE_BUTTON_MNEMONIC" ) );
            m_EmailDeleteButton.setEnabled( false );
            m_EmailValidateButton = new JButton();
            m_EmailValidateButton.setMnemonic( SalsaResource.getChar( "ALERT_VALIDATE_BUTTON_MNEMONIC" ) );
            m_EmailValidateButton.setEnabled( false );
            
            // These constraints apply only to the button panel. weighty 0 leaves all extra
            // vertical space to the rows above it.
            constraints = new java.awt.GridBagConstraints();

            constraints.gridx = java.awt.GridBagConstraints.RELATIVE;
            constraints.gridy = java.awt.GridBagConstraints.RELATIVE;
            constraints.gridwidth = 1;
            constraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
            constraints.weightx = 1.0;
            constraints.weighty = 0.0;
            constraints.insets = new java.awt.Insets( 10, 20, 10, 20 );

            buttonPanel.add( m_EmailAddButton );
            buttonPanel.add( m_EmailReplaceButton );
            buttonPanel.add( m_EmailDeleteButton );
            buttonPanel.add( m_EmailValidateButton );
            
            m_EmailAddButton.setText( SalsaResource.getString( "BUTTON_ADD" ) );
            m_EmailDeleteButton.setText( SalsaResource.getString( "BUTTON_DELETE" ) );
            m_EmailReplaceButton.setText( SalsaResource.getString( "BUTTON_REPLACE" ) );
            m_EmailValidateButton.setText( SalsaResource.getString( "BUTTON_VALIDATE" ) );

            add( buttonPanel, constraints );
         }

      /**
       * Loads the e-mail alert settings of the domain node into the table.
       */
      private void callGetAlertSettings()
         {
            // Only settings of TYPE_SMTP become rows, so a null or empty array, or one with no
            // SMTP entries, leaves the table empty. The model later casts each row to
            // SMTPAlertSetting, so SMTP-type entries must be instances of that class.
            AlertSetting[] alertSettings = m_DomainNode.getAlertSettings();
           
            if( ( alertSettings != null ) && ( alertSettings.length != 0 ) )
               {
                  for( int i = 0; i < alertSettings.length; i++ )
                     {
                        if (alertSettings[ i ].getType() == AlertSetting.TYPE_SMTP)
                           {
                              m_EmailTableModel.addRow( alertSettings[ i ] );
                           }
                     }
               }
         }

      private boolean isEmailValid( String email, final JTextField field )
         {
            boolean valid = false;
            
            if (email != null && email.length() != 0 && email.indexOf( "@" ) != -1 
                  && ( email.indexOf( "@" ) == email.lastIndexOf( "@" ) ))
               {
                  // The pattern is compiled on every call, and matches() requires the entire
                  // string to fit it.
                  valid = Pattern.compile( VALID_EMAIL_PATTERN ).matcher( email ).matches();
               }
            
            if (!valid)
               {
                  MessageBox dialog = new MessageBox( m_Parent, SalsaResource.getString( "ALERT_EMAIL_VALID_TITLE" ),
                        SalsaResource.getString( "ALERT_EMAIL_VALID_TEXT" ),
                        MessageBox.INFORMATION, MessageBox.OK, MessageBox.DEFAULT_FIRST );
                  dialog.addWindowListener( new WindowAdapter()
                     {
                        public void windowClosed( WindowEvent ev )
                           {
                              field.requestFocus();
                           }
                     } );
                  dialog.setVisible( true );
               }
            
            return valid;
         }
      
      private void addEmailAlert()
         {
            SMTPAlertSetting alert;

            String destinationAddress = m_EmailAddressTextField.getText().trim();
            
            if (!isEmailValid( destinationAddress, m_EmailAddressTextField ))
               {
                  return;
               }
            m_AlertsUpdated = true;
            if( !m_EmailTableModel.containsAddress( destinationAddress ) && ( destinationAddress.length() > 0 ) )
               {
                  alert = new SMTPAlertSetting( destinationAddress );

                  // New rows default to INCLUDE_PROFILE only when the user-data file existed when
                  // the panel was built. Otherwise they keep whatever SMTPAlertSetting's
                  // constructor sets.
                  if (m_UserDataTextFileExists)
                     alert.setInformationToInclude(SMTPAlertSetting.INCLUDE_PROFILE);

                  m_EmailTableModel.addRow( alert );
               }

            // Clearing the selection lets keyReleased see row -1 again, so the next entry is
            // treated as a new address.
            m_EmailTable.clearSelection();
            m_EmailAddressTextField.setText( "" );
            m_EmailAddressTextField.requestFocus();
            m_EmailAddr = "";
         }

      private void replaceEmailAlert()
         {
            // m_AlertsUpdated is set before any check, so pressing Replace marks the panel changed
            // even when no row changes.
            m_AlertsUpdated = true;
            String destinationAddress = m_EmailAddressTextField.getText().trim();

            // With no selected row the typed text is kept and nothing changes; a malformed entry
            // is refused as by Add; an empty entry or one already listed keeps the old address
            // but still clears selection and text.
            if( m_SelectedEmailRow != -1 )
               {
                  if( destinationAddress.length() > 0 )
                     {
                        if (!isEmailValid( destinationAddress, m_EmailAddressTextField ))
                           {
                              return;
                           }
                        if( !m_EmailTableModel.containsAddress( destinationAddress ) )
                           m_EmailTableModel.setValueAt( destinationAddress, m_SelectedEmailRow, SMTPSettingsTableModel.ADDRESS_COLUMN );
                     }
      
                  m_EmailTable.clearSelection();
                  m_EmailAddressTextField.setText( "" );
                  m_EmailAddr = "";
               }
         }

      /**
       * Without a selected row, it only returns focus to the address field. Otherwise it removes
       * the row, clears the entry and selects the new top row, which fires the selection listener
       * and copies that row's address back into the field. Deleting any row of three leaves two
       * with row 0 selected; deleting the only row moves focus to the address field.
       */
      private void deleteEmailAlert()
         {
            if( m_SelectedEmailRow == -1 )
               {
                  m_EmailAddressTextField.requestFocus();
               }
            else
               {
                  m_AlertsUpdated = true;
                  m_EmailTableModel.removeRow( m_SelectedEmailRow );	// delete.
                  m_EmailAddressTextField.setText( "" );	// clear the address entry.
                  m_EmailAddr = "";
      
                  // Select the top row instead of clearing all selections in the table.
                  if( m_EmailTable.getRowCount() > 0 )
                     {
                        // m_SelectedEmailRow is set to 0 before the selection so that a following
                        // Delete or Validate acts on the top row.
                        m_SelectedEmailRow = 0;
                        m_EmailTable.requestFocus();
      
                        // setRowSelectionInterval throws IllegalArgumentException for an index
                        // outside the table. The exception is only traced, leaving the selection
                        // unchanged.
                        try
                           {
                              m_EmailTable.setRowSelectionInterval( m_SelectedEmailRow, m_SelectedEmailRow );
                           }
                        catch( IllegalArgumentException iae )
                           {
                              if( Trace.isTracing( 43 ) )
                                 {
                                    Trace.println( 43, "Error while trying to select row: " + 0 + " in the Email table.\n" + iae );
                                 }
                           }
                     }
                  else
                     {
                        m_EmailAddressTextField.requestFocus();
                     }
               }
         }

      /**
       * Sends a test message to the selected address.
       */
      private void validateEmailAlert()
         {
            // Reads the address at m_SelectedEmailRow, so one of the listeners must have set that
            // index. It validates the sender field and resolves the server name, then builds a
            // single-recipient message and shows a message box. The sending thread starts only
            // when that box opens. Any failed check shows its own dialog and returns before
            // anything is sent.
            SMTPMsgPackager smtpMsgPackager = null;
            Vector alertSetting = new Vector();
            SMTPTestNotifyComplete smtpTestComplete = null;
            Object[] value = new Object[ 1 ];

            String alertAddress = m_EmailTableModel.getValueAt(m_SelectedEmailRow,
                                                               SMTPSettingsTableModel.ADDRESS_COLUMN).toString();
            // The sender address is taken from the mail-server panel exactly as typed, without
            // trimming.
            String fromAddress = m_MailSenderAddressJTextField.getText();
            
            if (!isEmailValid( fromAddress, m_MailSenderAddressJTextField ))
               {
                  return;
               }
            
            smtpMsgPackager = new SMTPMsgPackager();
            smtpMsgPackager.setFromAddressString(fromAddress);
            
            // Check the server name
            String serverName = m_MailServerNameJTextField.getText();
            if (serverName == null || serverName.length() == 0)
               {
                  displayMailServerError();
                  return;
               }
   
            try {
                   // getByName accepts either a host name or a literal IP address. A name it
                   // cannot resolve raises UnknownHostException, which shows the same error as an
                   // empty name.
                   smtpMsgPackager.setMailServerIP( InetAddress.getByName(serverName ) );
                 }
            catch (UnknownHostException ex)
               {
                  displayMailServerError();
                  return;
               }
            
            // The test goes only to the selected address, through a fresh SMTPAlertSetting, so the
            // row's include and frequency choices are not part of it.
            alertSetting.addElement(new SMTPAlertSetting( alertAddress ));
            smtpMsgPackager.setAlertSettings( alertSetting );
            smtpMsgPackager.setNodeName( m_NodeNameStr );
            // Both timestamps come from separate calls to getAlertSentTime on the alert manager.
            smtpMsgPackager.setAlertTimeStampString( m_AlertManager.getAlertSentTime() );
            smtpMsgPackager.setEmailTimeStamp( m_AlertManager.getAlertSentTime() );
            smtpMsgPackager.setFailingHost( m_NodeNameStr );
            smtpMsgPackager.setAlertMessage( SalsaResource.getString( "ALERT_TEST_MESSAGE" ) );
            // The recipient address is formatted into the sent-message text of the box.
            value[ 0 ] = alertAddress;
            
            m_SMTPMessageBox = new MessageBox( m_Parent, SalsaResource.getString( "ALERT_TEST_MESSAGE_SENT_TITLE" ),
                                               MessageFormat.format( SalsaResource.getString("ALERT_TEST_MESSAGE_SENT" ),
                                                                     value ),
                                               MessageBox.INFORMATION, MessageBox.OK,
                                               MessageBox.DEFAULT_FIRST);
            // The completion callback receives the owner window, this panel and the message box,
            // so it can act on the box after the send.
            smtpTestComplete = new SMTPTestNotifyComplete( m_Parent, this, m_SMTPMessageBox );
            // The thread gets the server name as text from the field, in addition to the resolved
            // address already stored in the packager.
            m_SMTPTestNotifyThread = new SMTPTestNotifyThread( smtpMsgPackager, 
                                                               smtpTestComplete, 
                                                               m_AlertManager,
                                                               m_MailServerNameJTextField.getText() );
   
            // The test message is sent once the message box is open
            m_SMTPMessageBox.addWindowListener( new WindowAdapter()
               {
                  public void windowOpened( WindowEvent winEvent )
                     {
                        m_SMTPTestNotifyThread.start();
                     };
               } );
           
            m_SMTPMessageBox.setVisible( true );

            try
               {
                  // Re-selecting the row after the box keeps Delete and Validate aimed at the same
                  // address.
                  m_EmailTable.setRowSelectionInterval( m_SelectedEmailRow, m_SelectedEmailRow );
               }
            catch( IllegalArgumentException iae )
               {
                  if( Trace.isTracing( 43 ) )
                     {
                        Trace.println( 43, "Error while trying to select row: "+ m_SelectedEmailRow +" in the Email table.\n"+ iae );
                     }
               }
         }

      /**
       * Shared by the empty-name and unresolved-host paths. Closing the warning returns focus to
       * the server-name field, which lives in the mail-server panel.
       */
      private void displayMailServerError()
         {
            // Mail Server Name is empty, an unknown host or an IP
            // address with an invalid format
            MessageBox dialog = new MessageBox( m_Parent, SalsaResource.getString( "ALERT_GLOBAL_SETTINGS_TITLE" ),
                                                SalsaResource.getString( "SMTP_MAILSERVER_UNKNOWNHOST" ),
                      MessageBox.WARNING, MessageBox.OK, MessageBox.DEFAULT_FIRST );
                        dialog.addWindowListener( new WindowAdapter()
                           {
                              public void windowClosed( WindowEvent ev )
                                 {
                                    m_MailServerNameJTextField.requestFocus();
                                 }
                           } );
                        dialog.setVisible( true );
         }

      /**
       * Dispatches by the identity of the event source, so only the four panel buttons trigger an
       * action; any other source is ignored.
       */
      private class AlertDialogButtonListener implements ActionListener
         {
            public void actionPerformed( ActionEvent ev )
               {
                  Object eventSource = ev.getSource();

                  if( eventSource == m_EmailAddButton  )
                     {
                        addEmailAlert();
                     }
                  else if( eventSource == m_EmailReplaceButton )
                     {
                        replaceEmailAlert();
                     }
                  else if( eventSource == m_EmailDeleteButton  )
                     {
                        deleteEmailAlert();
                     }
                  else if ( eventSource == m_EmailValidateButton )
                     {
                        validateEmailAlert();
                     }
               }
         }

      /**
       * Uses keyReleased, so the field text already includes the key just typed. On the table, the
       * up and down arrows re-assert the selection of the row moved to. On the address field, it
       * sets the button states and stores the current row in m_SelectedEmailRow.
       */
      private class AlertUIKeyListener extends KeyAdapter
         {
            public void keyReleased( KeyEvent keyEvent )
               {
                  String alertAddress = "";
                  int selectedRow = 0;
                  Object eventSource = keyEvent.getSource();

                  if( eventSource == m_EmailTable )
                     {
                        if( ( keyEvent.getKeyCode() == KeyEvent.VK_UP ) || ( keyEvent.getKeyCode() == KeyEvent.VK_DOWN ) )
                           {
                              selectedRow = m_EmailTable.getSelectedRow();

                              if (selectedRow == -1)
                                 return;

                              try
                                 {
                                    m_EmailTable.setRowSelectionInterval( selectedRow, selectedRow );
                                 }
                              catch( IllegalArgumentException iae )
                                 {
                                    if( Trace.isTracing( 43 ) )
                                       {
                                          Trace.println( 43, "Error while trying to select row: "+ selectedRow +" in the Email table.\n"+ iae );
                                       }
                                 }
                           }
                     }
                  else if( eventSource == m_EmailAddressTextField )
                     {
                        // With an empty table the row is -1 without asking the table, so the
                        // new-address branch below is used.
                        if( m_EmailTable.getRowCount() > 0)
                           {
                              selectedRow = m_EmailTable.getSelectedRow();
                           }
                        else
                           {
                              selectedRow = -1;
                           }
                        
                        alertAddress = m_EmailAddressTextField.getText().trim();
                        
                        if( selectedRow == -1 )
                           {
                              if( ( alertAddress.length() != 0 ) && ( !alertAddress.equals( m_EmailAddr ) ) )
                                 {
                                    m_EmailAddButton.setEnabled( true );
                                    m_EmailReplaceButton.setEnabled( false );
                                    m_EmailDeleteButton.setEnabled( false );
                                    m_EmailValidateButton.setEnabled( false );
                                    if (keyEvent.getKeyCode() == KeyEvent.VK_ENTER)
                                       {
                                          addEmailAlert();
                                       }
                                 }
                              else
                                 {
                                    m_EmailValidateButton.setEnabled( false );
                                    m_EmailDeleteButton.setEnabled( false );
                                    m_EmailReplaceButton.setEnabled( false );
                                    m_EmailAddButton.setEnabled( false );
                                 }
                           }
                        else
                           {
                              // With a row selected, any non-empty text that differs from that
                              // row's address enables both Add and Replace. Enter still adds
                              // rather than replaces. Text equal to the row's address disables
                              // both.
                              if( ( alertAddress.length() != 0 ) && ( !alertAddress.equals( m_EmailTableModel.getValueAt( selectedRow, SMTPSettingsTableModel.ADDRESS_COLUMN ).toString() ) ) )
                                 {
                                    m_EmailAddButton.setEnabled( true );
                                    m_EmailReplaceButton.setEnabled( true );
                                    if (keyEvent.getKeyCode() == KeyEvent.VK_ENTER)
                                       {
                                          addEmailAlert();
                                       }
                                 }
                              else
                                 {
                                    m_EmailAddButton.setEnabled( false );
                                    m_EmailReplaceButton.setEnabled( false );
                                 }
                           }
                        
                        m_SelectedEmailRow = selectedRow;
                     }
               }
         }

      /**
       * Entering any of the three text fields disables Delete and Validate. m_EmailAddr is
       * captured only for the address field and only when it is empty, so a value captured earlier
       * persists until an edit method resets it. Entering the table enables Delete and Validate
       * and disables Add when a row is selected.
       */
      private class AlertUITextFocusListener extends FocusAdapter
         {
            public void focusGained( FocusEvent focusEvent )
               {
                  Object eventSource = focusEvent.getSource();

                  if( ( eventSource == m_MailSenderAddressJTextField ) || ( eventSource == m_MailServerNameJTextField )
                      || ( eventSource == m_EmailAddressTextField ) )
                     {
                     	
                        if( ( m_EmailAddr.length() == 0 ) && ( eventSource == m_EmailAddressTextField ) )
                           {
                              m_EmailAddr = m_EmailAddressTextField.getText().trim();
                           }
                        
                        m_EmailDeleteButton.setEnabled( false );
                        m_EmailValidateButton.setEnabled( false );
                     }
                  else if( eventSource == m_EmailTable )
                     {
                        m_SelectedEmailRow = m_EmailTable.getSelectedRow();
            
                        if( m_SelectedEmailRow != -1 )
                           {
                              m_EmailDeleteButton.setEnabled( true );
                              m_EmailValidateButton.setEnabled( true );
                              m_EmailAddButton.setEnabled( false );
                           }
                        else
                           {
                              m_EmailDeleteButton.setEnabled( false );
                              m_EmailValidateButton.setEnabled( false );
                           }
                     }
               }
         }

      /**
       * Builds a test message from the address field and from the mail-server IP stored in the
       * alert manager, and starts its own sending thread when the box opens. Its
       * m_SMTPTestNotifyThread field shadows the panel's field of the same name. windowClosed
       * marks the panel changed in every case.
       */
      private class SMTPMsgBoxListener extends WindowAdapter
         {
            SMTPTestNotifyThread m_SMTPTestNotifyThread = null;

            public void windowOpened( WindowEvent winEvent )
               {
                  SMTPMsgPackager smtpMsgPackager = null;
                  Vector alertSetting = new Vector();

                  SMTPTestNotifyComplete smtpTestComplete = null;

                  smtpTestComplete = new SMTPTestNotifyComplete( m_Parent, AlertUIEmailPanel.this,
                                                                 m_SMTPMessageBox );
                  smtpMsgPackager = new SMTPMsgPackager();

                  smtpMsgPackager.setFromAddressString( m_MailSenderAddressJTextField.getText() );
                  smtpMsgPackager.setMailServerIP( m_AlertManager.getMailServerIP() );
                  alertSetting.addElement( new SMTPAlertSetting( m_EmailAddressTextField.getText().trim() ));
                  smtpMsgPackager.setAlertSettings( alertSetting );
                  smtpMsgPackager.setNodeName( m_NodeNameStr );
                  smtpMsgPackager.setAlertTimeStampString( m_AlertManager.getAlertSentTime() );
                  smtpMsgPackager.setEmailTimeStamp( m_AlertManager.getAlertSentTime() );
                  smtpMsgPackager.setFailingHost( m_NodeNameStr );
                  smtpMsgPackager.setAlertMessage( SalsaResource.getString( "ALERT_TEST_MESSAGE" ) );

                  m_SMTPTestNotifyThread = new SMTPTestNotifyThread( smtpMsgPackager, 
                                                                     smtpTestComplete, 
                                                                     m_AlertManager,
                                                                     m_MailServerNameJTextField.getText() );
                  m_SMTPTestNotifyThread.start();
               }

            public void windowClosed(WindowEvent winEvent)
               {
                  if (m_AlertsUpdated && m_SMTPTestNotifyThread != null && m_SMTPTestNotifyThread.isAlive())
                     {
                        m_SMTPTestNotifyThread = null;
                     }

                  m_AlertsUpdated = true;
               }
         }

      /**
       * List renderer for the frequency combo: it shows each Integer item as text through
       * SMTPAlertSetting. One label instance is reused for every item.
       */
      private static class FrequencyRenderer extends JLabel implements ListCellRenderer
         {
            public FrequencyRenderer ( AlertUIEmailPanel p )
               {
                  setOpaque( true ); // MUST do this for background to show up.
               }
         
            // Render the JComboBox display
            public Component getListCellRendererComponent( JList list, Object value, int index, boolean isSelected, boolean cellHasFocus )
               {
                  // The cast relies on every item being an Integer, which holds for
                  // frequencyItems.
                  setText( SMTPAlertSetting.getNotificationFrequencyStringFor( ( Integer )value ) );
                  return this;
               }
         }
      
      /**
       * List renderer for the include combo: it shows each Integer choice as text through
       * SMTPAlertSetting.
       */
      private static class IncludeRenderer extends JLabel implements ListCellRenderer
      {
         public IncludeRenderer (AlertUIEmailPanel p)
         {
            setOpaque( true ); // MUST do this for background to show up.
         }
         
         public Component getListCellRendererComponent( JList list, Object value, int index, boolean isSelected, boolean cellHasFocus )
         {
            setText( SMTPAlertSetting.getInformationToIncludeStringFor( ( Integer )value ) );
            return this;
         }
      }

      /**
       * A single combo-box instance paints every include cell. For each cell it selects the cell's
       * value, colors itself from the look-and-feel selection or window keys, and shows the
       * highlight border only on the focused cell.
       */
      private static class IncludeCellRenderer extends JComboBox implements TableCellRenderer
      {
         public IncludeCellRenderer(AlertUIEmailPanel parent, Vector includeItems)
         {
            super(includeItems);

            setRenderer(new IncludeRenderer(parent));
         }

         public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
         {
            setSelectedItem(value);

            if (isSelected)
            {
               setBackground( UIManager.getColor("textHighlight"));
               setForeground( UIManager.getColor("textHighlightText"));
            }
            else
            {
               setBackground( UIManager.getColor("window"));
               setForeground( UIManager.getColor("textText"));
            }

            if (hasFocus)
               setBorder( SELECTED_CELL_BORDER);
            else
               setBorder(UNSELECTED_CELL_BORDER );

            return this;
         }

      }
      
      /**
       * An inner class rather than static, because it asks m_EmailTableModel whether the cell is
       * editable. Frequency cells of event-only rows are therefore painted disabled.
       */
      private class FrequencyCellRenderer extends JComboBox implements TableCellRenderer
         {
            public FrequencyCellRenderer(final AlertUIEmailPanel alertUIEmailPanel, Vector frequencyItems)
               {
                  super( frequencyItems );

                  setRenderer(new FrequencyRenderer(alertUIEmailPanel));
               }

            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
               {
                  setSelectedItem(value);

                  if (m_EmailTableModel.isCellEditable(row, column))
                     {
                        setEnabled( true );
                     }
                  else
                     {
                        setEnabled( false );
                     }

                  if (isSelected)
                     {
                        setBackground( UIManager.getColor("textHighlight"));
                        setForeground( UIManager.getColor("textHighlightText"));
                     }
                  else
                     {
                        setBackground( UIManager.getColor("window"));
                        setForeground( UIManager.getColor("textText"));
                     }
		            
                  if (hasFocus)
                     setBorder( SELECTED_CELL_BORDER);
                  else
                     setBorder( UNSELECTED_CELL_BORDER);

                  return this;

               }
         }

      private class EmailListSelectionListener implements ListSelectionListener
         {
            /**
             * Skips adjusting events, such as those during a mouse drag. A cleared selection (row
             * -1) leaves the field and buttons as they were.
             */
            public void valueChanged( ListSelectionEvent ev )
               {
               	String destination = null;

                  if( ( !ev.getValueIsAdjusting() ) && ( m_EmailTable.getRowCount() > 0 ) )
                     {
                        if( m_EmailTable.getSelectedRow() >= 0 )
                           {
                              // A selected row is recorded, its address is copied into the field,
                              // and the buttons switch to Delete and Validate only.
                              m_SelectedEmailRow = m_EmailTable.getSelectedRow();
                              destination = ( m_EmailTableModel.getValueAt( m_SelectedEmailRow,
                                                                            SMTPSettingsTableModel.ADDRESS_COLUMN ) ).toString();
                              m_EmailAddressTextField.setText( destination );
                              m_EmailReplaceButton.setEnabled( false );
                              m_EmailAddButton.setEnabled( false );
                              m_EmailDeleteButton.setEnabled( true );
                              m_EmailValidateButton.setEnabled( true );
                           }
                     }
               }
         }

      /**
       * Each row is an SMTPAlertSetting object. getColumnAt maps an object to the values of its
       * three columns, and setValueAt writes edits back into that same object, which saveData
       * later collects.
       */
      private static class SMTPSettingsTableModel extends SortEnabledTableModel
         {
            public static final int ADDRESS_COLUMN = 0;
            public static final int INFORMATION_TO_INCLUDE_COLUMN = 1;
            public static final int FREQUENCY_COLUMN = 2;

            public static final int NUMBER_OF_COLUMNS = 3;

            private final AlertUIEmailPanel emailPanel;

            public SMTPSettingsTableModel(final AlertUIEmailPanel alertUIEmailPanel)
               {
                  emailPanel = alertUIEmailPanel;
               }
            
            public String getColumnName( int column )
               {
                  String name;

                  switch( column )
                     {
                        case ADDRESS_COLUMN:
                           name = SalsaResource.getString( "EMAIL_ALERTS_ADDRESS_COLUMN_HEADER" );
                           break;
                        case INFORMATION_TO_INCLUDE_COLUMN:
                           name = SalsaResource.getString( "EMAIL_ALERTS_INFORMATION_COLUMN_HEADER" );
                           break;
                        case FREQUENCY_COLUMN:
                           name = SalsaResource.getString( "EMAIL_ALERTS_FREQUENCY_COLUMN_HEADER" );
                           break;
                        default :
                           name = new String();
                     }

                  return name;
               }

            public boolean containsAddress( String destinationAddress )
               {
                  for( int i = 0; i < getRowCount(); i++ )
                     {
                        if( ( ( String )getValueAt( i, ADDRESS_COLUMN ) ).compareToIgnoreCase( destinationAddress ) == 0 )
                           {
                              return true;
                           }

                     }

                  return false;
               }

            /**
             * Returns null for a row at or beyond the row count. setValueAt relies on that null to
             * ignore such rows.
             */
            public SMTPAlertSetting getSMTPAlertSettingAt( int row )
               {
                  SMTPAlertSetting smtpAlertSetting = null;

                  if( row < getRowCount() )
                     {
                        smtpAlertSetting = ( SMTPAlertSetting )getObjectAtRow( row );
                     }

                  return smtpAlertSetting;
               }

            /**
             * Frequency editability depends on the row's own include value, read back as an
             * Integer through getColumnAt.
             */
            public boolean isCellEditable( int rowIndex, int columnIndex )
               {
                  // The destination column is always uneditable.
                  if (columnIndex == ADDRESS_COLUMN)
                     return false;
                  
                  if (columnIndex == INFORMATION_TO_INCLUDE_COLUMN)
                     return true;
                  
                  // The frequency cannot be changed while information type 100 is chosen.
                  if (columnIndex == FREQUENCY_COLUMN &&
                      ((Integer)getValueAt(rowIndex, INFORMATION_TO_INCLUDE_COLUMN)).intValue() == SMTPAlertSetting.INCLUDE_EVENT_ONLY)
                     return false;
                  
                  return true;
               }

            /**
             * The int fields are boxed into Integer so that the combo boxes' setSelectedItem can
             * find equal Integer items through equals.
             */
            protected Object getColumnAt( Object object, int columnIndex )
               {
                  Object column;
                  SMTPAlertSetting smtpAlertSetting = ( SMTPAlertSetting )object;

                  switch( columnIndex )
                     {
                        case ADDRESS_COLUMN:
                           column = smtpAlertSetting.getDestination();
                           break;
                        case INFORMATION_TO_INCLUDE_COLUMN:
                           column = new Integer( smtpAlertSetting.getInformationToInclude() );
                           break;
                        case FREQUENCY_COLUMN:
                           column = new Integer( smtpAlertSetting.getNotificationFrequency() );
                           break;
                        default:
                           column = null;
                     }

                  return column;
               }

            public int getColumnCount()
               {
                  return NUMBER_OF_COLUMNS;
               }

            /**
             * m_AlertsUpdated is set before any check, even when the value is null or the row does
             * not exist. Only a non-null value for an existing row is stored and announced.
             */
            public void setValueAt( Object object, int row, int column )
               {
                  SMTPAlertSetting smtpAlertSetting = getSMTPAlertSettingAt(row);
                  emailPanel.m_AlertsUpdated = true;
                  if (object != null && smtpAlertSetting != null)
                     {
                        switch( column )
                           {
                              case ADDRESS_COLUMN:
                                 smtpAlertSetting.setEmailAddress( object );
                                 
                                 break;
                              case INFORMATION_TO_INCLUDE_COLUMN:
                                 int itemSelected = ((Integer)object).intValue();
                                 // The warning fires once, when support data is chosen while not
                                 // every array allows collection. For example, with two arrays of
                                 // which only one allows it, the option is offered and the warning
                                 // still appears.
                                 if (!emailPanel.m_SupportBundleWarningDisplayed &&
                                     itemSelected == SMTPAlertSetting.INCLUDE_SUPPORT_DATA &&
                                     !emailPanel.m_DomainNode.doAllArraysAllowSupportBundleCollection())
                                    {
                                       emailPanel.m_SupportBundleWarningDisplayed = true;
                                       new MessageBox( emailPanel.m_Parent, SalsaResource.getString( "EMAIL_ALERT_SETTING_WARNING_TITLE" ),
                                                       SalsaResource.getString( "EMAIL_ALERT_SETTING_WARNING_TEXT" ),
                                                       MessageBox.WARNING, MessageBox.OK, MessageBox.DEFAULT_FIRST ).setVisible( true );
                                    }
                                 smtpAlertSetting.setInformationToInclude( itemSelected );
                                 
                                 break;
                              case FREQUENCY_COLUMN:
                                 smtpAlertSetting.setNotificationFrequency(((Integer)object).intValue());
                                 
                                 break;
                              default:
                                 break;
                           }

                        // This event covers only the edited cell. actionPerformed later repaints
                        // the whole row so that the frequency renderer picks up its new enabled
                        // state.
                        fireTableChanged( new TableModelEvent( this, row, row, column ) );
                     }
               }
         }
      
   }
