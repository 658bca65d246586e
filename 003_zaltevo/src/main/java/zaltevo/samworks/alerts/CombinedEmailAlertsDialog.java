/*
 * Builds a dialog that edits alert e-mail settings in two bordered sections, sender mail-server
 * settings above and recipients below. commit first validates the sender section and stops with a
 * warning if it fails. performCommitAction saves the sender settings and then, only if that
 * succeeded, the recipient list, and reports the outcome in an embedded message box whose closing
 * closes the dialog. Two flags are shared across these steps: m_NoChangesMade picks the saved or
 * not-saved message, and m_EmailRevertChanges decides whether close discards the sender panel's
 * edits.
 */
package zaltevo.samworks.alerts;

import zaltevo.dmv.AlertManager;
import zaltevo.dmv.internal.DomainNode;
import zaltevo.v0950api09.shared.DataStoreException;
import zaltevo.v0950api09.shared.MessageBox;
import zaltevo.v0950api09.shared.wizard.ContentPanel;
import zaltevo.v0950api09.shared.wizard.DialogPanel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.UnknownHostException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.SwingUtilities;

public class CombinedEmailAlertsDialog extends EmbeddedAlertDialogPanel implements ActionListener
{
    /**
     * Stays true until a save that wrote changes succeeds; while it is true, close reverts the
     * mail server panel through handleCancelButton, so cancelling or closing after an error
     * discards sender edits.
     */
    private boolean m_EmailRevertChanges = true;
    /**
     * Cleared by either save step only when it actually writes changed data, and never set back to
     * true, so it records whether anything was saved while this dialog exists.
     */
    private boolean m_NoChangesMade = true;
    private Window m_Parent;
    private EmbeddedAlertEmailPanel m_EmailPanel;
    EmbeddedAlertMailServerPanel m_MailServerPanel;
    private AlertManager m_AlertManager;
    
    public CombinedEmailAlertsDialog(java.awt.Window parent, DomainNode node, AlertManager manager,
                                     boolean showReads)
    {
        super(6,showReads);
        ContentPanel panel = new ContentPanel(showReads);
        GridBagConstraints c = new GridBagConstraints();
        JButton saveButton = new JButton(Resource.getString("SAVE"));
        saveButton.setActionCommand(DialogPanel.OK_LABEL);
        saveButton.setMnemonic(Resource.getChar("SAVE_MNEMONIC"));
        addButton(saveButton);
        addCancelButton();
        setDefaultButton(saveButton);
        m_AlertManager = manager;
        m_Parent = parent;
        m_MailServerPanel = new EmbeddedAlertMailServerPanel(parent,manager);
        // The mail server panel is built first because the recipient panel takes it as a
        // constructor argument.
        m_EmailPanel = new EmbeddedAlertEmailPanel(parent,node,manager,m_MailServerPanel);
        m_EmailPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                                                                Resource.getString("RECIPIENTS")));
        m_MailServerPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                                                                     Resource.getString("SENDER")));
        panel.setLayout(new GridBagLayout());
        // The same constraints object is reused for both adds, so the sender section takes the
        // first row and the recipient section row 1 below it, both anchored west.
        c.insets = new Insets(12,0,0,0);
        c.gridwidth = 1;
        c.anchor = GridBagConstraints.WEST;
        panel.add(m_MailServerPanel,c);
        c.gridy = 1;
        c.insets = new Insets(12,0,0,0);
        panel.add(m_EmailPanel,c);
        panel.setMinimumSize(panel.getPreferredSize());
        panel.setMaximumSize(panel.getPreferredSize());

        // Gives the sender section the recipient section's preferred width while keeping its own
        // height, so both bordered sections line up at the same width.
        m_MailServerPanel.setPreferredSize(new Dimension((int)m_EmailPanel.getPreferredSize().getWidth(),(int)m_MailServerPanel.getPreferredSize().getHeight()));
        panel.setOpaque(false);
        panel.setHelpString("faq_tools_settings");
        panel.setFocusedComponent(m_MailServerPanel.getInitialFocusComponent());
        setContentPanel(panel);
        // Registers this dialog on the contact button, so its events reach actionPerformed below.
        m_MailServerPanel.addListenerForContactButton(this);
    }

    public boolean commit()
    {
        // A validation failure returns false here and leaves the dialog open, so nothing is saved
        // until the sender fields pass validateData.
        if (doMailServerPanelCommit())
            return super.commit();
        else
            return false;

    }

    public void close()
    {
        // Reverts sender edits unless performCommitAction has just saved changes; a data store
        // error or a save with no changes still leaves the flag true.
        if (m_EmailRevertChanges)
            m_MailServerPanel.handleCancelButton();
        super.close();
    }

    public void actionPerformed(ActionEvent event)
    {
        // For the contact-edit command, the sender panel's contact form is shown in its own
        // OK/Cancel dialog over the parent window; the event is still passed on to the base
        // handler afterwards.
        if (event.getActionCommand() == EmbeddedAlertMailServerPanel.EDIT_CONTACT_ACTION)
        {
            ContentPanel mailServerCPanel = m_MailServerPanel.getContactPanel();
            DialogPanel dialogPanel = new DialogPanel(DialogPanel.OK_CANCEL,
                                                                 mailServerCPanel,false);
            dialogPanel.setTitle(Resource.getString("EDIT_CONTACT_INFO_DIALOG_TITLE"));
            dialogPanel.showDialog(m_Parent,true);
        }

        super.actionPerformed(event);
    }

    public void performCommitAction() throws Exception
    {
        // && short-circuits, so recipient changes are saved only after the sender step returns
        // true. Example: sender unchanged, recipients edited and saved, both steps return true,
        // m_NoChangesMade is false, the saved message shows and close will not revert.
        if (mailServerCommitAction() &&
            emailSettingsCommitAction())
        {
            if (m_NoChangesMade)
                displayEmbeddedMessageBox(Resource.getString("ALERTS_CONFIRM_NOT_SAVED"),"");
            else
            {
                // Cleared before the message box is shown because closing that box calls close(),
                // which would otherwise revert the sender panel.
                m_EmailRevertChanges = false;
                displayEmbeddedMessageBox(Resource.getString("ALERTS_CONFIRM_SAVED"),"");
            }
        }
    }

    public void displayError(Exception e)
    {
        // Any error discards the sender panel's pending edits first.
        m_MailServerPanel.handleCancelButton();
        // An unknown SMTP host gets its own warning, whose window-closed listener asks the mail
        // server field for focus; every other error goes to the base display.
        if (e instanceof UnknownHostException)
        {
            MessageBox msgBox = new MessageBox(m_Parent,Resource.getString("ALERT_GLOBAL_SETTINGS_TITLE"),
                                               Resource.getString("SMTP_MAILSERVER_UNKNOWNHOST"),
                                               MessageBox.WARNING,MessageBox.OK,MessageBox.DEFAULT_FIRST);
            msgBox.setVisible(true);
            msgBox.addWindowListener(new WindowAdapter()
            {
                public void windowClosed(WindowEvent e)
                {
                    m_MailServerPanel.mailServerRequestFocus();
                }
            });
        }
        else
        {
            super.displayError(e);
        }
    }

    private boolean doMailServerPanelCommit()
    {
        // Keeps the dialog open after a successful commit; closing is left to the listeners on the
        // confirmation and error boxes.
        setCloseOnSuccess(false);
        if (!m_MailServerPanel.validateData())
        {
            MessageBox warningMsg = new MessageBox(getParentWindow(), Resource.getString("SENDER_SETTINGS_MSGBOX_TITLE"),
                                                   Resource.getString("SENDER_SETTINGS_MSGBOX_TEXT"), MessageBox.WARNING,
                                                   MessageBox.OK, MessageBox.DEFAULT_FIRST);
            warningMsg.addWindowListener( new WindowAdapter()
            {
                public void windowClosed(WindowEvent e)
                {
                    m_MailServerPanel.setFocusOnEmptyField();
                }
            });
            warningMsg.setVisible(true);
            return false;
        }
        else
            return true;
    }

    private boolean emailSettingsCommitAction()
    {
        setCloseOnSuccess(false);
        // Unchanged recipients count as success and leave m_NoChangesMade as it was.
        if (!m_EmailPanel.isDataChanged())
        {
            return true;
        }
        try
        {
            m_EmailPanel.saveData(true);
            m_NoChangesMade = false;
            return true;
        }
        catch (DataStoreException e)
        {
            // The error box appears later on the event thread and closes the dialog when
            // dismissed; returning false suppresses the confirmation message.
            handleDataStoreException(e);
            return false;
        }
    }

    private boolean mailServerCommitAction() throws Exception
    {
        if (!m_MailServerPanel.isDataChanged())
        {
            return true;
        }

        // When this returns false, setAlertGlobals is not called and the step fails.
        if (m_MailServerPanel.setMailServerGlobalValues())
        {
            try
            {
                // Exceptions other than DataStoreException propagate out of performCommitAction.
                m_AlertManager.setAlertGlobals();
                m_NoChangesMade = false;
                return true;
            }
            catch (DataStoreException e)
            {
                handleDataStoreException(e);
                return false;
            }
        }
        else
        {
            // Focus is restored after the current event has finished, placing the user back in the
            // sender fields.
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    m_MailServerPanel.setInitialFocus();
                }
            });
            return false;
        }
    }

}
