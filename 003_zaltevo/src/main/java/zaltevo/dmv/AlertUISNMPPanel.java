/*
 * Edits the SNMP trap destinations configured on one DomainNode. The table is filled once from the
 * node's SNMP alert settings. Add, Replace and Delete change only the table model and mark the
 * panel changed, and saveData later hands the rows to the node and can flush the node provider.
 * Two document listeners and a selection listener call updateButtons, which decides from the
 * fields and the selected row which buttons work. Selecting a row copies its values into the
 * fields. Test sends a test trap on an SNMPTestNotifyThread once its information box opens.
 */
package zaltevo.dmv;

import zaltevo.dmv.internal.AlertSetting;
import zaltevo.dmv.internal.DomainNode;
import zaltevo.v0950api09.shared.DataStoreException;
import zaltevo.v0950api09.shared.FixedLengthDocument;
import zaltevo.v0950api09.shared.MessageBox;
import zaltevo.v0950api09.shared.SortEnabledJTable;
import zaltevo.v0950api09.shared.SortEnabledTableModel;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The SNMP trap destinations of a node, each with its community name: add, replace and delete
 * them, and send a test trap to one. saveData gives the list to the node.
 */
public class AlertUISNMPPanel extends JPanel implements ActionListener
{
    /**
     * Length limits handed to FixedLengthDocument for the community and destination fields.
     */
    protected static final int COMMUNITY_TEXT_LENGTH = 20;
    protected static final int DESTINATION_TEXT_LENGTH = 50;

    protected Window m_Parent;
    protected DomainNode m_DomainNode;
    protected AlertManager m_AlertManager;
    protected JTextField m_SNMPCommunityTextField;
    protected JTextField m_SNMPDestinationTextField;
    protected JButton m_SNMPAddButton;
    protected JButton m_SNMPDeleteButton;
    protected JButton m_SNMPValidateButton;
    protected JButton m_SNMPReplaceButton;
    protected JTable m_SNMPTable;

    /**
     * Rows are SNMPDestination objects; after the table is built only this panel's buttons change
     * them.
     */
    private SNMPTableModel m_SNMPTableModel = new SNMPTableModel();
    private String m_NodeNameStr;
    /**
     * Set by any Add, Replace or Delete and read by isDataChanged and saveData; nothing in this
     * class clears it.
     */
    private boolean m_DataChanged = false;

    public AlertUISNMPPanel( Window parent, DomainNode domainNode, AlertManager alertManager )
    {
        super();
        m_Parent = parent;
        m_DomainNode = domainNode;
        m_AlertManager = alertManager;

        // The node name text must exist before initComponents, whose first label shows it. Node
        // type 1 puts the name into the ALERTS_HOST pattern, and any type other than TYPE_ALL and
        // 1 shows the name as it is.
        switch ( m_DomainNode.getNodeType() )
        {
            case DomainNode.TYPE_ALL:
                m_NodeNameStr = SalsaResource.getString( "ALL_DEVICES" );
                break;
            case 1:
                m_NodeNameStr = MessageFormat.format( SalsaResource.getString( "ALERTS_HOST" ), new Object[] { m_DomainNode.getName() } );
                break;
            default:
                m_NodeNameStr = m_DomainNode.getName();
        }

        initComponents();

        // The buttons follow the fields and the selected row.
        DocumentListener fieldListener = new DocumentListener()
        {
            public void insertUpdate( DocumentEvent e )
            {
                updateButtons();
            }

            public void removeUpdate( DocumentEvent e )
            {
                updateButtons();
            }

            public void changedUpdate( DocumentEvent e )
            {
                updateButtons();
            }
        };
        // Listeners are added after initComponents because the fields and table are created there.
        // The text set while building the fields fires no update, so all buttons stay disabled
        // until a field or the selection changes.
        m_SNMPCommunityTextField.getDocument().addDocumentListener( fieldListener );
        m_SNMPDestinationTextField.getDocument().addDocumentListener( fieldListener );
        m_SNMPTable.getSelectionModel().addListSelectionListener( new ListSelectionListener()
        {
            public void valueChanged( ListSelectionEvent e )
            {
                int row = m_SNMPTable.getSelectedRow();
                // Intermediate selection events and a cleared selection (row -1) leave the fields
                // alone. updateButtons still runs, so losing the selection turns off Replace,
                // Delete and Test.
                if ( !e.getValueIsAdjusting() && row >= 0 )
                {
                    SNMPDestination destination = (SNMPDestination)m_SNMPTableModel.getObjectAtRow( row );
                    // Setting the fields fires the document listeners too. The fields then equal a
                    // row already in the table, so Add and Replace stay off until one is edited.
                    m_SNMPCommunityTextField.setText( destination.getCommunity() );
                    m_SNMPDestinationTextField.setText( destination.getTrapDestination() );
                }
                updateButtons();
            }
        } );
        m_SNMPAddButton.addActionListener( this );
        m_SNMPReplaceButton.addActionListener( this );
        m_SNMPDeleteButton.addActionListener( this );
        m_SNMPValidateButton.addActionListener( this );
    }

    /**
     * Lays out the node name, the destination table, the community and destination fields and
     * the Add, Replace, Delete and Test buttons.
     */
    protected void initComponents()
    {
        setLayout( new GridBagLayout() );
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = GridBagConstraints.RELATIVE;
        constraints.weightx = 1.0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = new Insets( 10, 20, 0, 20 );

        add( new JLabel( MessageFormat.format( SalsaResource.getString( "ALERTS_FOR" ), new Object[] { m_NodeNameStr } ) ), constraints );

        JLabel tableLabel = new JLabel( SalsaResource.getString( "CONFIGURED_SNMP_ADDRESS" ) );
        add( tableLabel, constraints );
        // buildSNMPTable creates m_SNMPTable, so it must run before the label is tied to the
        // table.
        JScrollPane tableScrollPane = buildSNMPTable();
        tableLabel.setDisplayedMnemonic( SalsaResource.getChar( "SNMP_CONFIGURED_ALERTS_MNEMONIC" ) );
        tableLabel.setLabelFor( m_SNMPTable );
        constraints.insets = new Insets( 3, 20, 0, 20 );
        add( tableScrollPane, constraints );

        // The community starts as "public" and the destination starts empty.
        m_SNMPCommunityTextField = new JTextField( new FixedLengthDocument( COMMUNITY_TEXT_LENGTH ), "public", 0 );
        addLabelled( "COMMUNITY_NAME", "COMMUNITY_LABEL_MNEMONIC", m_SNMPCommunityTextField, constraints );
        m_SNMPDestinationTextField = new JTextField( new FixedLengthDocument( DESTINATION_TEXT_LENGTH ), "", 0 );
        addLabelled( "SNMP_DESTINATION", "SNMP_DESTINATION_MNEMONIC", m_SNMPDestinationTextField, constraints );

        JPanel buttonPanel = new JPanel( new FlowLayout( FlowLayout.CENTER, 20, 12 ) );
        m_SNMPAddButton = addButton( buttonPanel, "BUTTON_ADD", "ALERT_ADD_BUTTON_MNEMONIC" );
        m_SNMPReplaceButton = addButton( buttonPanel, "BUTTON_REPLACE", "ALERT_REPLACE_BUTTON_MNEMONIC" );
        m_SNMPDeleteButton = addButton( buttonPanel, "BUTTON_DELETE", "ALERT_DELETE_BUTTON_MNEMONIC" );
        m_SNMPValidateButton = addButton( buttonPanel, "BUTTON_VALIDATE", "ALERT_VALIDATE_BUTTON_MNEMONIC" );
        constraints.insets = new Insets( 10, 20, 10, 20 );
        add( buttonPanel, constraints );
    }

    /**
     * Changes the shared constraints' insets in place, leaving them at the field spacing for
     * whatever is added next.
     */
    private void addLabelled( String labelKey, String mnemonicKey, JTextField field, GridBagConstraints constraints )
    {
        JLabel label = new JLabel( SalsaResource.getString( labelKey ) );
        label.setDisplayedMnemonic( SalsaResource.getChar( mnemonicKey ) );
        label.setLabelFor( field );
        constraints.insets = new Insets( 10, 20, 0, 20 );
        add( label, constraints );
        field.setMargin( new Insets( 0, 3, 0, 0 ) );
        constraints.insets = new Insets( 3, 20, 0, 20 );
        add( field, constraints );
    }

    private static JButton addButton( JPanel buttonPanel, String textKey, String mnemonicKey )
    {
        JButton button = new JButton( SalsaResource.getString( textKey ) );
        button.setMnemonic( SalsaResource.getChar( mnemonicKey ) );
        // Every button starts disabled; only updateButtons enables them.
        button.setEnabled( false );
        buttonPanel.add( button );
        return button;
    }

    /**
     * The table of the node's own trap destinations.
     */
    protected JScrollPane buildSNMPTable()
    {
        // Settings of other types are skipped, and a null array gives an empty table. Each SNMP
        // setting's destination is later cast to SNMPDestination when rows are read.
        AlertSetting[] alertSettings = m_DomainNode.getAlertSettings();
        for ( int i = 0; alertSettings != null && i < alertSettings.length; i++ )
        {
            if ( alertSettings[ i ].getType() == AlertSetting.TYPE_SNMP )
                m_SNMPTableModel.addRow( alertSettings[ i ].getDestination() );
        }
        m_SNMPTable = new SortEnabledJTable( m_SNMPTableModel );
        m_SNMPTable.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        m_SNMPTable.setShowGrid( false );
        JScrollPane scrollPane = new JScrollPane( m_SNMPTable );
        scrollPane.setPreferredSize( new Dimension( 400, 100 ) );
        return scrollPane;
    }

    public boolean isDataChanged()
    {
        return m_DataChanged;
    }

    /**
     * Gives the table's destinations to the node when they were changed; flush also writes the
     * nodes to the data store.
     */
    public void saveData( boolean flush ) throws DataStoreException
    {
        // Without a change nothing is written or flushed. Rows go to the node in the model's row
        // order and replace its SNMP settings as one array.
        if ( m_DataChanged )
        {
            SNMPDestination[] destinations = new SNMPDestination[ m_SNMPTableModel.getRowCount() ];
            for ( int i = 0; i < destinations.length; i++ )
                destinations[ i ] = (SNMPDestination)m_SNMPTableModel.getObjectAtRow( i );
            m_DomainNode.setSNMPAlertSettings( destinations );
            // The flush goes through the static AlertManager.m_NodeProvider, not through this
            // panel's node.
            if ( flush )
                AlertManager.m_NodeProvider.flush();
        }
    }

    public void actionPerformed( ActionEvent e )
    {
        Object source = e.getSource();
        int row = m_SNMPTable.getSelectedRow();

        if ( source == m_SNMPValidateButton )
        {
            // Test with no selected row does nothing.
            if ( row >= 0 )
                sendTestTrap( (SNMPDestination)m_SNMPTableModel.getObjectAtRow( row ) );
            return;
        }
        if ( source == m_SNMPAddButton || source == m_SNMPReplaceButton || source == m_SNMPDeleteButton )
        {
            // The entered values are read before any row is removed.
            SNMPDestination entered = getEnteredDestination();
            // Replace and Delete need a selected row, and Add does not. With row 2 selected,
            // Replace removes row 2 and then adds the entered destination, Delete only removes it,
            // and Add only adds.
            if ( source != m_SNMPAddButton && row < 0 )
                return;
            if ( source != m_SNMPAddButton )
                m_SNMPTableModel.removeRow( row );
            if ( source != m_SNMPDeleteButton )
                m_SNMPTableModel.addRow( entered );
            m_DataChanged = true;
            // Only the destination is cleared, and the community is kept. The resulting events run
            // updateButtons, which turns Add off because the destination is now empty.
            m_SNMPTable.clearSelection();
            m_SNMPDestinationTextField.setText( "" );
            m_SNMPDestinationTextField.requestFocus();
        }
    }

    /**
     * Sends one test trap with the destination's community; a box says it was sent, and a
     * failure closes it and shows the error.
     */
    private void sendTestTrap( SNMPDestination destination )
    {
        // Keyed by AlertManager's TEST_ keys: the community, the node name text, the time from
        // getAlertSentTime and the test message text.
        Hashtable testValues = new Hashtable();
        testValues.put( AlertManager.TEST_COMMUNITY_KEY, destination.getCommunity() );
        testValues.put( AlertManager.TEST_NODENAME_KEY, m_NodeNameStr );
        testValues.put( AlertManager.TEST_DATETIME_KEY, m_AlertManager.getAlertSentTime() );
        testValues.put( AlertManager.TEST_MESSAGE_KEY, SalsaResource.getString( "ALERT_TEST_MESSAGE" ) );

        MessageBox sentBox = new MessageBox( m_Parent, SalsaResource.getString( "ALERT_TEST_MESSAGE_SENT_TITLE" ),
            MessageFormat.format( SalsaResource.getString( "ALERT_TEST_MESSAGE_SENT" ), new Object[] { destination.getTrapDestination() } ),
            MessageBox.INFORMATION, MessageBox.OK, MessageBox.DEFAULT_FIRST );
        final SNMPTestNotifyThread testThread = new SNMPTestNotifyThread( destination.getTrapDestination(), testValues,
            new SNMPTestNotifyComplete( m_Parent, sentBox ), m_AlertManager );
        // The thread is started from windowOpened, so the box is already open when the thread
        // begins.
        sentBox.addWindowListener( new WindowAdapter()
        {
            public void windowOpened( WindowEvent e )
            {
                testThread.start();
            }
        } );
        sentBox.setVisible( true );
    }

    /**
     * The destination and community in the fields.
     */
    private SNMPDestination getEnteredDestination()
    {
        // Both values are trimmed, so " public " and "public" count as the same community in
        // contains.
        return new SNMPDestination( m_SNMPDestinationTextField.getText().trim(), m_SNMPCommunityTextField.getText().trim() );
    }

    /**
     * Add needs a destination and community not yet in the table, Replace that and a selected
     * row, Delete and Test a selected row.
     */
    private void updateButtons()
    {
        boolean selected = m_SNMPTable.getSelectedRow() >= 0;
        SNMPDestination entered = getEnteredDestination();
        // Example: community "public" and destination "trapsrv" that is not in the table enable
        // Add, and Replace too if a row is selected. Clearing the destination turns both off,
        // while Delete and Test follow the selection alone.
        boolean addable = entered.getTrapDestination().length() > 0 && entered.getCommunity().length() > 0
            && !m_SNMPTableModel.contains( entered );

        m_SNMPAddButton.setEnabled( addable );
        m_SNMPReplaceButton.setEnabled( addable && selected );
        m_SNMPDeleteButton.setEnabled( selected );
        m_SNMPValidateButton.setEnabled( selected );
    }

    /**
     * One SNMPDestination per row: community, then destination.
     */
    private static class SNMPTableModel extends SortEnabledTableModel
    {
        /**
         * Column 0 is the community, and any other column index gives the destination.
         */
        protected Object getColumnAt( Object object, int column )
        {
            SNMPDestination destination = (SNMPDestination)object;
            return column == 0 ? destination.getCommunity() : destination.getTrapDestination();
        }

        public int getColumnCount()
        {
            return 2;
        }

        public String getColumnName( int column )
        {
            return SalsaResource.getString( column == 0 ? "SNMP_COMMUNITY_COLUMN_HEADER" : "SNMP_DESTINATION_COLUMN_HEADER" );
        }

        /**
         * A linear scan using SNMPDestination.equals, so that method decides what counts as a
         * duplicate.
         */
        boolean contains( SNMPDestination destination )
        {
            for ( int i = 0; i < getRowCount(); i++ )
            {
                if ( getObjectAtRow( i ).equals( destination ) )
                    return true;
            }
            return false;
        }
    }
}
