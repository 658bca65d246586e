package zaltevo.v0950api09.shared;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;

/**
 * A message box that reports its closing, by a button or the window, to one action listener (the
 * event's source is the box). The listener may start a BackgroundTask with the box as its
 * completor: a failure of that task is then shown in an error box.
 */
public class ConfirmationBox extends MessageBox implements BackgroundTaskComplete
{
    private ActionListener m_ActionListener = null;

    public ConfirmationBox(Window parent, String title, String message, int type, int buttons, int defaultButton)
    {
        super(parent, title, message, type, buttons, defaultButton);
    }

    public ConfirmationBox(Window parent, String title, String message, Icon icon, int buttons, int defaultButton)
    {
        super(parent, title, message, icon, buttons, defaultButton);
    }

    public void setActionListener(ActionListener listener)
    {
        m_ActionListener = listener;
    }

    protected void closeWindow()
    {
        // The listener runs after the box is closed. It gets the response's string form as the
        // action command.
        super.closeWindow();
        if (m_ActionListener != null)
        {
            m_ActionListener.actionPerformed(
                new ActionEvent(this, ActionEvent.ACTION_PERFORMED, String.valueOf(getResponse())));
        }
    }

    public void done()
    {
    }

    public void handleException(Exception e)
    {
        // Shown over the box's owner with the box's own title. Falls back to toString when there
        // is no message.
        new MessageBox(getOwner(), getTitle(), e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.toString(),
                       ERROR, OK, DEFAULT_FIRST).setVisible(true);
    }
}
