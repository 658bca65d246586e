package zaltevo.dmv;

import zaltevo.trace.Trace;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

/**
 * Sends one alert trap, a whole SNMP message from the packager, as one UDP datagram to the
 * destination's trap port. Failures go to the alert manager's log listeners.
 */
class SNMPNotifyThread extends Thread
{
    private InetAddress  m_Destination;
    private byte[]       m_Message;
    private AlertManager m_AlertManager;

    /**
     * The message is null when no trap was built for the node; nothing is sent then.
     */
    public SNMPNotifyThread( InetAddress destination, byte[] message, AlertManager alertManager )
    {
        super( "SNMPNotifyThread" );
        m_Destination = destination;
        m_Message = message;
        m_AlertManager = alertManager;
    }

    public void run()
    {
        DatagramSocket socket = null;

        // This is checked before a socket is opened, so a node without a trap uses no socket and
        // fires no log event.
        if ( m_Message == null )
        {
            Trace.println( 43, "No trap message to send to " + m_Destination );
            return;
        }
        try
        {
            // Bound to any free local port; only the destination's port, AlertManager.SNMP_PORT,
            // matters for the trap.
            socket = new DatagramSocket();
        }
        catch ( SocketException se )
        {
            Trace.printStackTrace( 79, se );
            m_AlertManager.fireDMVLogEvent( new DMVLogEvent( this, SalsaResource.getString( "SNMP_SOCKET_ERROR" ), 4 ) );
            return;
        }
        try
        {
            socket.send( new DatagramPacket( m_Message, m_Message.length, m_Destination, AlertManager.SNMP_PORT ) );
            if ( Trace.isTracing( 43 ) )
                Trace.println( 43, getName() + " sent a trap to " + m_Destination );
        }
        catch ( IOException ioe )
        {
            Trace.printStackTrace( 79, ioe );
            m_AlertManager.fireDMVLogEvent( new DMVLogEvent( this, SalsaResource.getString( "SNMP_SEND_IOERROR" ), 5 ) );
        }
        finally
        {
            // This is reached only once the socket exists, so socket is never null here; it is
            // closed after a send or a failure alike.
            socket.close();
        }
    }
}
