/*
 * Sends one SNMP test message over UDP to the host named by the address string. The message is
 * filled from four String entries of the supplied Hashtable (community name, node name, date and
 * time, message text) plus AlertManager's local host IP buffer. performOp runs as a
 * BackgroundTask, which reports its completion to the container passed in. It picks one of two
 * packager classes, and both branches take the same steps in the same order: resolve the host,
 * encode each entry with getASCII and hand it to the packager, build the message bytes, open a
 * DatagramSocket, send one packet to AlertManager.SNMP_PORT and close the socket. Each failure is
 * traced and rethrown as a TestNotifyException carrying a code.
 */
package zaltevo.dmv;

import zaltevo.trace.Trace;
import zaltevo.v0950api09.shared.BackgroundTask;
import zaltevo.v0950api09.shared.BackgroundTaskComplete;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Hashtable;

class SNMPTestNotifyThread extends BackgroundTask {
	/**
	 * Held in a field rather than a local so that the send-failure handler can close it; a new
	 * socket is created on each performOp call.
	 */
	private DatagramSocket m_TestSocket=null;
	private String m_TestIPAddrStr;
	/**
	 * Read with the AlertManager TEST_* keys; each value is cast to String, so a value of any
	 * other type raises ClassCastException.
	 */
	private Hashtable m_TestHashTable;
	private AlertManager m_TheAlertManager=null;

	SNMPTestNotifyThread( String testIPAddrStr, Hashtable testHashTable, BackgroundTaskComplete container, AlertManager alertMgr )
	{
		super( container);		// send along the observer
		m_TheAlertManager = alertMgr;
		m_TestIPAddrStr = testIPAddrStr;
		m_TestHashTable = testHashTable;
	}

	public void performOp() throws Exception {
	    String firmwareNumeral = "6";
	    String theFirmware = System.getProperty( "storageManager" );
	    DatagramPacket packetObj;
	    SNMPMsgPackagerDell thePackagerDell=null;
	    SNMPMsgPackager thePackager=null;
	    String keyString;
	    byte[] theTestMsg;
	    InetAddress testHostAddr=null;
	    byte[] dataBuf=null;

		 //The firmware is given by the storageManager system property. If its value
		 //is 6, the SNMP test trap is built with SNMPMsgPackagerDell.
		 //Note: dataBuf keeps the last encoded value, so a missing key reuses it.
		if( theFirmware != null && theFirmware.equals( firmwareNumeral ) ) {
		   // The null test sends an unset property, like any value other than "6", to the else
		   // branch; both branches throw the same error codes.
		   Trace.println( 29, "Start with SNMP packet allocation" );
		   Trace.println( 29, "Using MsgPackager for storageManager 6" );
		 	thePackagerDell = new SNMPMsgPackagerDell();
		 	Trace.println( 29, "SNMP packet allocated" );
			try
			{
				// getByName accepts either a literal address or a hostname to resolve; on failure
				// nothing has been opened yet, so the code only traces and throws code 15.
				testHostAddr = InetAddress.getByName( m_TestIPAddrStr );
			}
		 	catch( UnknownHostException SNMPHostUnknownEx )
			{
				Trace.println( 79, "SNMP host address unknown by getByName in SNMPTestNotifyThread" );
				Trace.printStackTrace( 79, SNMPHostUnknownEx );
				throw( new TestNotifyException( 15 ) );
			}
		 	//Set the packager with host IP and community name.
		 	thePackagerDell.setLocalHostIP( AlertManager.m_LocalDMVHostIPBuf );
		 	keyString = (String)m_TestHashTable.get( AlertManager.TEST_COMMUNITY_KEY );
		 	if( keyString != null )
				 dataBuf = getASCII( keyString );
		 	// For this first key dataBuf is still its initial null, so code 4 is thrown both when
		 	// the community entry is absent and when getASCII cannot encode it.
		 	if( dataBuf == null )
		 	{
		    	Trace.println( 79, "Encode conversion error: community name" );
		     	throw( new TestNotifyException( 4 ) );
		   }
		 	else{
		    	thePackagerDell.setCommunityName( dataBuf );
		   }

		   // Set the packager with node name, date and time, and message.
		    keyString = (String)m_TestHashTable.get( AlertManager.TEST_NODENAME_KEY );
		    if( keyString != null )
		    	dataBuf = getASCII( keyString );
		    // From here on dataBuf already holds the previous field's bytes, so this check fails
		    // only when getASCII returns null.
		    if( dataBuf == null )
		    {
		    	Trace.println( 79, "Encode conversion error: node name" );
		      	throw( new TestNotifyException( 4 ) );
		    }
		    else{
		    	thePackagerDell.setNodeName( dataBuf );
		    }
		    keyString = (String)m_TestHashTable.get( AlertManager.TEST_DATETIME_KEY );
		    if( keyString != null )
		    	dataBuf = getASCII( keyString );
		    if( dataBuf == null )
		    {
		    	Trace.println( 79, "Encode conversion error: date and time" );
		      	throw( new TestNotifyException( 4 ) );
		    }
		    else{
		    	thePackagerDell.setAlertTime( dataBuf );
		    }
		    keyString = (String)m_TestHashTable.get( AlertManager.TEST_MESSAGE_KEY );
		    if( keyString != null )
		    	dataBuf = getASCII( keyString );
		    if( dataBuf == null )
		    {
		    	Trace.println( 79, "Encode conversion error: error message" );
		    	throw( new TestNotifyException( 4 ) );
		    }
		    else{
		      	thePackagerDell.setAlertASCIIMsg( dataBuf );
		    }
			//Allocate and build the SNMP test message.
		    theTestMsg = thePackagerDell.buildSNMPTestMsg();

			// Create socket to send SNMP test message to.
		    try
		    {
		    	// An unbound DatagramSocket takes an ephemeral local port; if it cannot be opened
		    	// the code throws code 10, and there is nothing else to release.
		    	m_TestSocket = new DatagramSocket();
		    }
		    catch( SocketException SNMPSocketEx )
		    {
		    	Trace.println( 79, "SNMP_SOCKET_ERROR in SNMPTestNotifyThread" );
		      	Trace.printStackTrace( 79, SNMPSocketEx );
		    	throw( new TestNotifyException( 10 ) );
		    }
			 // Create datagram packet
		    packetObj = new DatagramPacket( theTestMsg, theTestMsg.length, testHostAddr,
		          											AlertManager.SNMP_PORT );
		    // Send to the test host
		    try
		    {
		    	// If send throws, the socket is closed before the error is raised.
		    	m_TestSocket.send( packetObj );
		    }
			catch( IOException SNMPSendEx )
		    {
		    	Trace.println( 79, "SNMP_SEND_IOERROR in SNMPTestNotifyThread" );
		      	Trace.printStackTrace( 79, SNMPSendEx );
		    	m_TestSocket.close();
		    	throw( new TestNotifyException( 11 ) );
		    }
			// Reached only after a successful send; closing here releases the local port on this
			// path, as the catch above does on failure.
			if( m_TestSocket != null )
		 		m_TestSocket.close();
		 	Trace.println( 29, "SNMPTestNotifyThread successful" );
		}
		else {
		  // Mirrors the branch above step for step with SNMPMsgPackager, so a change to the order,
		  // keys or error codes in one branch leaves the two behaving differently unless it is
		  // made in both.
		  Trace.println( 29, "Using SNMPMsgPackager" );
		  thePackager = new SNMPMsgPackager();
		  try
		    {
		    	testHostAddr = InetAddress.getByName( m_TestIPAddrStr );
		    }
			catch( UnknownHostException SNMPHostUnknownEx )
		    {
		    	Trace.println( 79, "SNMP host address unknown by getByName in SNMPTestNotifyThread" );
		     	Trace.printStackTrace( 79, SNMPHostUnknownEx );
		     	throw( new TestNotifyException( 15 ) );
		    }
			//Set MsgPackager with host IP and community name.
		    thePackager.setLocalHostIP( AlertManager.m_LocalDMVHostIPBuf );
		    keyString = (String)m_TestHashTable.get( AlertManager.TEST_COMMUNITY_KEY );
			if( keyString != null )
		    	dataBuf = getASCII( keyString );
		 	// As in the first branch, only the community entry can reach code 4 by being absent;
		 	// later absent entries fall back to the previous bytes.
		 	if( dataBuf == null )
		    {
		    	Trace.println( 79, "Encode conversion error: community name" );
		     	throw( new TestNotifyException( 4 ) );
		    }
		    else {
		   	 	thePackager.setCommunityName( dataBuf );
		    }
		  // Set MsgPackager with node name, date and time, and message.
			keyString = (String)m_TestHashTable.get( AlertManager.TEST_NODENAME_KEY );
			if( keyString != null )
		    	dataBuf = getASCII( keyString );
		    if( dataBuf == null )
		    {
		       Trace.println( 79, "Encode conversion error: node name" );
		       throw( new TestNotifyException( 4 ) );
		    }
		    else {
		       thePackager.setNodeName( dataBuf );
		    }
		    keyString = (String)m_TestHashTable.get( AlertManager.TEST_DATETIME_KEY );
			if( keyString != null )
			  dataBuf = getASCII( keyString );
			if( dataBuf == null )
			{
			  Trace.println( 79, "Encode conversion error: date and time" );
			  throw( new TestNotifyException( 4 ) );
			}
			else {
			  thePackager.setAlertTime( dataBuf );
			}
		  keyString = (String)m_TestHashTable.get( AlertManager.TEST_MESSAGE_KEY );
		  if( keyString != null )
		    	dataBuf = getASCII( keyString );
		  if( dataBuf == null )
			{
			  Trace.println( 79, "Encode conversion error: error message" );
			  throw( new TestNotifyException( 4 ) );
			}
			else {
			  thePackager.setAlertASCIIMsg( dataBuf );
			}
		  //Allocate and build the SNMP test message.
			theTestMsg = thePackager.buildSNMPTestMsg();
			// Create socket to send SNMP test message to.
			try
		    {
		    	m_TestSocket = new DatagramSocket();
		    }
		    catch( SocketException SNMPSocketEx )
		    {
		    	Trace.println( 79, "SNMP_SOCKET_ERROR in SNMPTestNotifyThread" );
		    	Trace.printStackTrace( 79, SNMPSocketEx );
		    	throw( new TestNotifyException( 10 ) );
		   }
		  // Create datagram packet
		   packetObj = new DatagramPacket( theTestMsg, theTestMsg.length, testHostAddr,
		          																	AlertManager.SNMP_PORT );
		   // Send to the test host
		   try
		   {
		   		m_TestSocket.send( packetObj );
		    }
			catch( IOException SNMPSendEx )
			{
			    Trace.println( 79, "SNMP_SEND_IOERROR in SNMPTestNotifyThread" );
			    Trace.printStackTrace( 79, SNMPSendEx );
			    m_TestSocket.close();
			    throw( new TestNotifyException( 11 ) );
			}
			if( m_TestSocket != null )
		 		m_TestSocket.close();
		 	Trace.println( 29, "SNMPTestNotifyThread successful" );
		}
	}	//End performOp()

	/**
	 * Encodes with the charset named by AlertManager.ISO_LATIN_STR; if the JVM does not support
	 * that name, the exception is traced and null is returned, which performOp turns into code 4.
	 */
	private byte[] getASCII( String inString )
	{
		byte[] bytes=null;
	 	try
	 	{
	  		bytes = inString.getBytes( AlertManager.ISO_LATIN_STR );
		}
	 	catch( UnsupportedEncodingException unsupportedEncEx )
	 	{
	  		Trace.printStackTrace( 79, unsupportedEncEx );
	 	}
	 	return bytes;
	}
}
