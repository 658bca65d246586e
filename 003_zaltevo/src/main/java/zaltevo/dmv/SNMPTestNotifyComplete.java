package zaltevo.dmv;

import zaltevo.dmv.util.ExceptionHandler;
import zaltevo.v0950api09.shared.BackgroundTaskComplete;
import zaltevo.v0950api09.shared.MessageBox;

import java.awt.Window;
import java.awt.event.WindowEvent;

/**
 * Runs after SNMPTestNotifyThread: on a failure it closes the "test trap sent" box and shows the
 * error over the parent window. On success the box stays open for the user to close.
 */
class SNMPTestNotifyComplete implements BackgroundTaskComplete
{
    private Window     m_Parent;
    private MessageBox m_ValidationMessageBox;

    public SNMPTestNotifyComplete( Window parent, MessageBox messageBox )
    {
        m_Parent               = parent;
        m_ValidationMessageBox = messageBox;
    }

    public void handleException( Exception e )
    {
        String message;
        if ( e instanceof TestNotifyException )
        {
            // The codes SNMPTestNotifyThread throws.
            switch ( ( (TestNotifyException)e ).getErrorCode() )
            {
                case 4:     // a value could not be encoded
                    message = SalsaResource.getString( "CONVERSION_ENCODE_ERROR" );
                    break;
                case 10:    // no socket
                    message = SalsaResource.getString( "SNMP_SOCKET_ERROR" );
                    break;
                case 11:    // the send failed
                    message = SalsaResource.getString( "SNMP_SEND_IOERROR" );
                    break;
                case 15:    // unknown destination host
                    message = SalsaResource.getString( "SNMP_UNKNOWNHOST_ERROR" );
                    break;
                // A code without its own message shows the exception's text, which names the code.
                default:
                    message = e.toString();
            }
        }
        else
            message = SalsaResource.getString( "ALERT_VALIDATION_UNKNOWN_ERROR" );

        // The "sent" box is closed before the error dialog opens, so the error is not shown beside
        // it.
        m_ValidationMessageBox.dispatchEvent( new WindowEvent( m_ValidationMessageBox, WindowEvent.WINDOW_CLOSING ) );

        ExceptionHandler.showDialog( m_Parent, e, message, SalsaResource.getString( "OPERATION_ALERT_VALIDATION" ) );
    }

    /**
     * Nothing to do: on success the box stays open until the user closes it.
     */
    public void done()
    {
    }
}
