package zaltevo.dmv;

import java.net.InetAddress;

/**
 * Sends the trap of the second format (SNMPMsgPackagerDell) the same way as SNMPNotifyThread.
 */
class SNMPNotifyThreadDell extends SNMPNotifyThread
{
    public SNMPNotifyThreadDell( InetAddress destination, byte[] message, AlertManager alertManager )
    {
        super( destination, message, alertManager );
        // Renamed after super so that the trace of a sent trap names this format's thread.
        setName( "SNMPNotifyThreadDell" );
    }
}
