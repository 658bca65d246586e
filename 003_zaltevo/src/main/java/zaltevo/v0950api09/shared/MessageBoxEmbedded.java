package zaltevo.v0950api09.shared;

import java.awt.Window;
import java.awt.event.WindowEvent;

import javax.swing.JPanel;

import zaltevo.shared.DialogPanelStatusEvent;
import zaltevo.shared.DialogPanelStatusListener;

/**
 * A message box shown inside a dialog panel (DialogPanel.showChild) instead of in a window of its
 * own. Its card name and help topic go to the panel's status listener; answering it sends
 * windowClosed to its window listeners as a window box does.
 */
public class MessageBoxEmbedded extends MessageBox
{
    private DialogPanelStatusListener m_StatusListener = null;
    private boolean m_Embedded = false;
    private String m_HelpString = "";

    public MessageBoxEmbedded(Window parent, String message, int buttons, int defaultButton)
    {
        // The box has no title or icon, because only its message panel is shown inside the dialog
        // panel.
        super(parent, "", message, null, buttons, defaultButton);
    }

    /**
     * Takes the message and buttons out of the window, to be shown by a dialog panel that reports
     * to the given listener (which may be null).
     */
    public JPanel embed(DialogPanelStatusListener listener)
    {
        m_Embedded = true;
        m_StatusListener = listener;
        JPanel panel = getMessagePanel();
        // Swapping in an empty content pane takes the message panel out of the window, so the
        // dialog panel can hold it.
        setContentPane(new JPanel());
        // This sends the topic again now that a listener exists, because a topic set before embed
        // reached no one.
        setHelpString(m_HelpString);
        return panel;
    }

    /**
     * The help topic for the message; empty for none.
     */
    public void setHelpString(String helpString)
    {
        m_HelpString = helpString;
        if (m_StatusListener != null)
        {
            // A null or empty topic tells the listener there is no help.
            if (helpString != null && helpString.length() > 0)
            {
                m_StatusListener.panelStatusChanged(new DialogPanelStatusEvent(this, DialogPanelStatusEvent.HELP_ID, helpString));
            }
            else
            {
                m_StatusListener.panelStatusChanged(new DialogPanelStatusEvent(this, DialogPanelStatusEvent.NO_HELP));
            }
        }
    }

    /**
     * The name shown after the action's name while the message shows.
     */
    public void setCardName(String cardName)
    {
        if (m_StatusListener != null)
        {
            m_StatusListener.panelStatusChanged(new DialogPanelStatusEvent(this, DialogPanelStatusEvent.CARD_NAME, cardName));
        }
    }

    /**
     * An embedded box was never shown as a window. Closing it disposes it and sends windowClosed
     * itself, so its window listeners learn of the answer as they would from a window box.
     */
    protected void closeWindow()
    {
        if (!m_Embedded)
        {
            super.closeWindow();
            return;
        }
        dispose();
        processWindowEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSED));
    }
}
