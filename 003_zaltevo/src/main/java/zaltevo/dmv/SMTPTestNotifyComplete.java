/*
 * Turns a failure from the background SMTP test into an error dialog. handleException picks a
 * localized message: codes 13, 14 and 17 get their own text, other TestNotifyException codes show
 * the exception's own string, a failed host lookup reuses the unknown-host text, and anything else
 * gets a generic message. It then closes the validation message box with a window-closing event
 * and shows the dialog over the parent window.
 */
package zaltevo.dmv;

import zaltevo.dmv.util.ExceptionHandler;
import zaltevo.v0950api09.shared.BackgroundTaskComplete;
import zaltevo.v0950api09.shared.MessageBox;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.net.UnknownHostException;

/**
 * This class is executed after execution of SMTPTestNotifyThread to take care of any exceptions thrown by SMTPTestNotifyThread
 * class.
 */
class SMTPTestNotifyComplete implements BackgroundTaskComplete
{
    private Window            m_Parent;
    private AlertUIEmailPanel m_EmailPanel;
    private MessageBox        m_ValidationMessageBox;

    public SMTPTestNotifyComplete(Window parent, AlertUIEmailPanel emailPanel, MessageBox messageBox)
    {
        m_Parent               = parent;
        m_EmailPanel           = emailPanel;
        m_ValidationMessageBox = messageBox;
    }

    public void handleException(Exception e)
    {
        String message;
        String title = SalsaResource.getString( "OPERATION_ALERT_VALIDATION" );
        if (e instanceof TestNotifyException)
        {
            TestNotifyException testException = (TestNotifyException) e;
            switch (testException.getErrorCode())
            {
                // SMTPTestNotifyThread throws 13 when a named server gives no readable reply to
                // HELO, and 14 for the same failure when no server was named.
                case 13:    // mail server host unknown
                {
                    message = SalsaResource.getString( "SMTP_MAILSERVER_UNKNOWNHOST_VALIDATION" );
                    break;
                }

                case 14:    // no mail server given and the local host could not be used
                {
                    message = SalsaResource.getString( "SMTP_MAILSERVER_LOCALHOST_ERROR" );
                    break;
                }

                case 17:    // no sender address
                {
                    message = SalsaResource.getString( "SMTP_MAILSERVER_NOSENDER_ERROR" );
                    break;
                }
                
                default:
                {
                    // Every other code, for example 6 for a 451 reply, falls through to the
                    // exception's own string.
                    message = testException.toString();
                    break;
                }
            }
        }
        else if(e instanceof UnknownHostException)
        {
            message = SalsaResource.getString( "SMTP_MAILSERVER_UNKNOWNHOST_VALIDATION" );
        }
        else
            message = SalsaResource.getString( "ALERT_VALIDATION_UNKNOWN_ERROR" );
        
        // Closing the message box before the dialog leaves only the error dialog on screen.
        m_ValidationMessageBox.dispatchEvent(new WindowEvent(m_ValidationMessageBox, WindowEvent.WINDOW_CLOSING));

        ExceptionHandler.showDialog( m_Parent, e, message, title);
    }

    public void done()
    {
    }
}
