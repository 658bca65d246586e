package zaltevo.dmv;

import zaltevo.shared.UserInterfaceConstants;
import zaltevo.trace.Trace;
import zaltevo.v0950api09.shared.FixedLengthDocument;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.UnknownHostException;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * The mail server settings every alert e-mail uses: the mail server, the sender's address and the
 * sender's contact information with whether to include it. The fields start from the
 * AlertManager's settings; setMailServerGlobalValues puts the fields into the AlertManager, and
 * handleCancelButton puts back the settings the panel started from.
 */
public class AlertUIMailServerPanel extends JPanel implements UserInterfaceConstants
{
    protected static final int MAIL_TEXT_LENGTH = 50;

    protected Window m_Parent;
    protected AlertManager m_AlertManager;
    protected JTextField m_MailServerTextField;
    protected JTextField m_MailSenderTextField;
    protected JTextArea m_SenderContactInformation;
    protected JCheckBox m_IncludeSenderInfo;
    protected JScrollPane m_SenderContactScrollPane;

    // The AlertManager's settings and the fields as the panel started with them
    private String m_OldMailServerName;
    private String m_OldMailSenderAddr;
    private String m_OldMailSenderContact;
    private Boolean m_OldIncludeSenderInformation;
    /**
     * Taken after initComponents, so these include the defaults it applied. isDataChanged compares
     * against them, so the defaults alone never count as a change.
     */
    private String m_ShownMailServer;
    private String m_ShownMailSender;
    private String m_ShownContact;
    private boolean m_ShownInclude;

    public AlertUIMailServerPanel( Window parent, AlertManager alertManager )
    {
        super();
        m_Parent = parent;
        m_AlertManager = alertManager;

        // Read before any field can change them, so handleCancelButton can put them back.
        m_OldMailServerName = m_AlertManager.getMailServerName();
        m_OldMailSenderAddr = m_AlertManager.getMailSenderAddr();
        m_OldMailSenderContact = m_AlertManager.getMailSenderContact();
        m_OldIncludeSenderInformation = m_AlertManager.getIncludeSenderInformation();

        initComponents();

        m_ShownMailServer = m_MailServerTextField.getText();
        m_ShownMailSender = m_MailSenderTextField.getText();
        m_ShownContact = m_SenderContactInformation.getText();
        m_ShownInclude = m_IncludeSenderInfo.isSelected();
    }

    /**
     * Lays out the mail server, the sender address, the include check box and the contact text,
     * filled from the AlertManager.
     */
    protected void initComponents()
    {
        setLayout( new GridBagLayout() );
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = GridBagConstraints.RELATIVE;
        constraints.weightx = 1.0;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.fill = GridBagConstraints.HORIZONTAL;

        m_MailServerTextField = new JTextField( new FixedLengthDocument( MAIL_TEXT_LENGTH ), m_AlertManager.getMailServerName(), 0 );
        addLabelled( "MAIL_SERVER_LABEL", m_MailServerTextField, constraints );

        m_MailSenderTextField = new JTextField( new FixedLengthDocument( MAIL_TEXT_LENGTH ), m_AlertManager.getMailSenderAddr(), 0 );
        addLabelled( "MAIL_SENDER_LABEL", m_MailSenderTextField, constraints );

        // No setting yet counts as "include", and no contact text yet shows the default text.
        m_IncludeSenderInfo = new JCheckBox( SalsaResource.getString( SalsaResource.ALERT_SENDER_INCLUDE_CONTACT_INFORMATION ) );
        m_IncludeSenderInfo.setMnemonic( SalsaResource.getChar( SalsaResource.ALERT_SENDER_INCLUDE_CONTACT_INFORMATION_MNEMONIC ) );
        m_IncludeSenderInfo.setSelected( m_AlertManager.getIncludeSenderInformation() == null
            || m_AlertManager.getIncludeSenderInformation().booleanValue() );
        constraints.insets = new Insets( 12, 20, 0, 20 );
        add( m_IncludeSenderInfo, constraints );

        m_SenderContactInformation = new JTextArea( m_AlertManager.getMailSenderContact() == null
            ? SENDER_CONTACT_DEFAULT_TEXT : m_AlertManager.getMailSenderContact(), 6, 0 );
        // The contact text is editable only while the check box is ticked. The listener below
        // keeps it that way.
        m_SenderContactInformation.setEnabled( m_IncludeSenderInfo.isSelected() );
        m_SenderContactScrollPane = new JScrollPane( m_SenderContactInformation );
        constraints.insets = new Insets( 3, 20, 10, 20 );
        constraints.weighty = 1.0;
        constraints.fill = GridBagConstraints.BOTH;
        add( m_SenderContactScrollPane, constraints );

        m_IncludeSenderInfo.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                m_SenderContactInformation.setEnabled( m_IncludeSenderInfo.isSelected() );
            }
        } );
    }

    private void addLabelled( String labelKey, JTextField field, GridBagConstraints constraints )
    {
        JLabel label = new JLabel( SalsaResource.getString( labelKey ) );
        // Each label's mnemonic key is its label key plus "_MNEMONIC".
        label.setDisplayedMnemonic( SalsaResource.getChar( labelKey + "_MNEMONIC" ) );
        label.setLabelFor( field );
        // The constraints object is shared, so every add must set its own insets before use.
        constraints.insets = new Insets( 10, 20, 0, 20 );
        add( label, constraints );
        field.setMargin( new Insets( 0, 3, 0, 0 ) );
        constraints.insets = new Insets( 3, 20, 0, 20 );
        add( field, constraints );
    }

    /**
     * True when both the mail server and the sender address are filled in.
     */
    public boolean validateData()
    {
        // Whitespace-only text counts as empty here.
        return getText( m_MailServerTextField ) != null && getText( m_MailSenderTextField ) != null;
    }

    public void setFocusOnEmptyField()
    {
        // Focuses the first empty field, server before sender. Nothing happens when both are
        // filled.
        if ( getText( m_MailServerTextField ) == null )
            m_MailServerTextField.requestFocus();
        else if ( getText( m_MailSenderTextField ) == null )
            m_MailSenderTextField.requestFocus();
    }

    public void setInitialFocus()
    {
        m_MailServerTextField.requestFocus();
    }

    /**
     * True when a field differs from what the panel started with.
     */
    public boolean isDataChanged()
    {
        // Compares raw text, so an edit that only adds spaces counts as a change even though
        // saving trims it.
        return !m_ShownMailServer.equals( m_MailServerTextField.getText() )
            || !m_ShownMailSender.equals( m_MailSenderTextField.getText() )
            || !m_ShownContact.equals( m_SenderContactInformation.getText() )
            || m_ShownInclude != m_IncludeSenderInfo.isSelected();
    }

    /**
     * Puts the fields into the AlertManager as new settings; an empty field is no setting, and
     * the untouched default contact text is none either. The mail server is looked up first, so
     * an unknown server throws before the other settings change.
     *
     * @return true once the settings are set
     */
    public boolean setMailServerGlobalValues() throws UnknownHostException
    {
        // The contact is trimmed before the default comparison, and empty contact text becomes
        // null.
        String contact = getText( m_SenderContactInformation.getText() );
        if ( SENDER_CONTACT_DEFAULT_TEXT.equals( contact ) )
            contact = null;

        AlertManager.setMailServerName( getText( m_MailServerTextField ), true );
        AlertManager.setMailSenderAddr( getText( m_MailSenderTextField ), true );
        AlertManager.setMailSenderContact( contact, true );
        AlertManager.setIncludeSenderInfo( Boolean.valueOf( m_IncludeSenderInfo.isSelected() ), true );
        // Always true; a failure comes out as the exception instead.
        return true;
    }

    /**
     * Puts back the AlertManager settings the panel started from, where they were changed.
     */
    public void handleCancelButton()
    {
        // Only settings that differ are written back. Both null counts as the same.
        if ( !same( m_OldMailServerName, m_AlertManager.getMailServerName() ) )
        {
            try
            {
                // If the old server cannot be looked up, this is traced and the remaining settings
                // are still put back.
                AlertManager.setMailServerName( m_OldMailServerName, false );
            }
            catch ( UnknownHostException uhe )
            {
                Trace.printStackTrace( 79, uhe );
            }
        }
        if ( !same( m_OldMailSenderAddr, m_AlertManager.getMailSenderAddr() ) )
            AlertManager.setMailSenderAddr( m_OldMailSenderAddr, false );
        if ( !same( m_OldMailSenderContact, m_AlertManager.getMailSenderContact() ) )
            AlertManager.setMailSenderContact( m_OldMailSenderContact, false );
        if ( !same( m_OldIncludeSenderInformation, m_AlertManager.getIncludeSenderInformation() ) )
            AlertManager.setIncludeSenderInfo( m_OldIncludeSenderInformation, false );
    }

    public JTextField getMailSenderAddressJTextField()
    {
        return m_MailSenderTextField;
    }

    public JTextField getMailServerNameJTextField()
    {
        return m_MailServerTextField;
    }

    private static String getText( JTextField field )
    {
        return getText( field.getText() );
    }

    /**
     * The trimmed text, or null for none.
     */
    private static String getText( String text )
    {
        // Null, empty and whitespace-only all become null; anything else is trimmed.
        return ( text == null || text.trim().length() == 0 ) ? null : text.trim();
    }

    private static boolean same( Object a, Object b )
    {
        return a == null ? b == null : a.equals( b );
    }
}
