package zaltevo.v0950api09.shared.wizard;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.help.BadIDException;
import javax.help.HelpBroker;
import javax.swing.JButton;

import zaltevo.trace.Trace;
import zaltevo.v0950api09.shared.MessageBox;
import zaltevo.v0950api09.shared.MessageBoxEmbedded;
import zaltevo.v0950api09.shared.ParentModalDialog;
import zaltevo.v0950api09.shared.SharedResource;

/**
 * A dialog panel whose commit may first ask for confirmation, and which shows a completion
 * message in place of its content when the commit succeeds; closing that message closes the
 * panel.
 */
public abstract class AbstractDialogPanelWithCompletePanel extends DialogPanel
{
    private String m_HelpID = null;

    public AbstractDialogPanelWithCompletePanel(int buttons, boolean modal)
    {
        super(buttons, modal);
    }

    public abstract void performCommitAction() throws Exception;

    /**
     * The help topic the Help button opens.
     */
    public void setHelpID(String helpID)
    {
        // The topic is read when Help is clicked, so it can be set before or after addHelpButton.
        m_HelpID = helpID;
    }

    /**
     * Adds a Help button that opens the help window at the help topic.
     */
    public void addHelpButton(final HelpBroker helpBroker)
    {
        JButton help = createButton(SharedResource.getString("BUTTON_HELP"),
                                    SharedResource.getChar("BUTTON_HELP_MNEMONIC"));
        help.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Without a help broker, the button does nothing.
                if (helpBroker == null)
                {
                    return;
                }
                try
                {
                    helpBroker.setCurrentID(m_HelpID);
                }
                catch (BadIDException exc)
                {
                    Trace.println(79, "Invalid help ID " + m_HelpID);
                }
                // The help window opens even when the topic is invalid.
                helpBroker.setDisplayed(true);
            }
        });
    }

    /**
     * The box that asks to go on with the commit, or null to commit at once. The commit goes on
     * when the box closes with OK or Yes (or, for another kind of dialog, when it closes).
     */
    protected ParentModalDialog createConfirmationDialog()
    {
        return null;
    }

    public boolean commit()
    {
        ContentPanel content = getContentPanel();
        // The content is checked and saved first. A failed update ends the commit before any
        // confirmation shows.
        if (content != null && !content.updateModel(true))
        {
            return false;
        }
        final ParentModalDialog confirmation = createConfirmationDialog();
        if (confirmation == null)
        {
            // With no confirmation, this commits at once and returns the result of DialogPanel's
            // commit.
            return super.commit();
        }
        confirmation.addWindowListener(new WindowAdapter()
        {
            public void windowClosed(WindowEvent e)
            {
                // For a MessageBox, only OK or Yes goes on, and No, Cancel or Escape drop the
                // commit. Any other dialog goes on whenever it closes.
                if (!(confirmation instanceof MessageBox)
                    || ((MessageBox)confirmation).getResponse() == MessageBox.RESPONSE_OK
                    || ((MessageBox)confirmation).getResponse() == MessageBox.RESPONSE_YES)
                {
                    commitConfirmed();
                }
            }
        });
        confirmation.setVisible(true);
        // True here means only that the confirmation is showing. The commit itself runs later from
        // windowClosed.
        return true;
    }

    /**
     * This commits through DialogPanel's commit, without asking again.
     */
    private void commitConfirmed()
    {
        super.commit();
    }

    /**
     * The completion message replaces the content inside the panel. Answering it closes the panel
     * through windowClosed, which MessageBoxEmbedded sends.
     */
    void commitSucceeded()
    {
        MessageBoxEmbedded complete = new MessageBoxEmbedded(getParentWindow(),
            SharedResource.getString("OPERATION_COMPLETE"), MessageBox.OK, MessageBox.DEFAULT_FIRST);
        complete.addWindowListener(new WindowAdapter()
        {
            public void windowClosed(WindowEvent e)
            {
                close();
            }
        });
        showChild(complete, null, false);
    }
}
