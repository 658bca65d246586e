package zaltevo.dmv;

import zaltevo.trace.Trace;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.management.ManagementFactory;

import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.asn1.BER;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;

/**
 * Packs an alert, or the test alert, into one whole SNMPv1 trap message:
 * SEQUENCE { version 0, community, Trap-PDU { enterprise, agent address, generic trap 6
 * (enterprise specific), specific trap, time stamp, variable bindings } }, BER encoded by snmp4j.
 * The setters take ISO-8859-1 bytes; a value never set is left out of the variable bindings.
 *
 * The MIB that numbers these traps is not part of this program, so the enterprise and variable
 * OIDs below stand in for it: they sit under the enterprise number reserved for documentation
 * (RFC 5612), one place to change them.
 */
class SNMPMsgPackager
{
    static final OID ENTERPRISE_OID = new OID( "1.3.6.1.4.1.32473.1" );

    // Variable bindings: ENTERPRISE_OID.1.<number>
    static final int VARIABLES = 1;
    static final int VAR_NODE_NAME = 1;
    static final int VAR_FAILING_HOST_NAME = 2;
    static final int VAR_FAILING_HOST_IP = 3;
    static final int VAR_ALERT_ERROR_CODE = 4;
    static final int VAR_ALERT_TIME = 5;
    static final int VAR_ALERT_MESSAGE = 6;
    static final int VAR_COMPONENT_TYPE = 7;
    static final int VAR_COMPONENT_LOCATION = 8;

    // Specific trap numbers: an alert carries its severity (1 = critical); the test has its own.
    static final int SPECIFIC_TRAP_TEST = 0;

    /**
     * A v1 trap always carries an agent address, so this address is used when no local address is
     * set.
     */
    private static final byte[] NO_ADDRESS = { 0, 0, 0, 0 };

    private byte[] m_FailingHostIP = null;
    private byte[] m_FailingHostName = null;
    private byte[] m_NodeName = null;
    private byte[] m_AlertErrCode = null;
    private byte[] m_AlertTime = null;
    private byte[] m_AlertASCIIMsg = null;
    private byte[] m_FailingComponentType = null;
    private byte[] m_FailingComponentLocation = null;
    private byte[] m_LocalHostIP = null;
    private byte[] m_CommunityName = null;

    public void setFailingHostIP( byte[] failingHostIP )
    {
        m_FailingHostIP = failingHostIP;
    }

    public void setFailingHostName( byte[] failingHostName )
    {
        m_FailingHostName = failingHostName;
    }

    public void setNodeName( byte[] nodeName )
    {
        m_NodeName = nodeName;
    }

    public void setAlertErrCode( byte[] alertErrCode )
    {
        m_AlertErrCode = alertErrCode;
    }

    public void setAlertTime( byte[] alertTime )
    {
        m_AlertTime = alertTime;
    }

    public void setAlertASCIIMsg( byte[] alertASCIIMsg )
    {
        m_AlertASCIIMsg = alertASCIIMsg;
    }

    public void setFailingComponentType( byte[] failingComponentType )
    {
        m_FailingComponentType = failingComponentType;
    }

    public void setFailingComponentLocation( byte[] failingComponentLocation )
    {
        m_FailingComponentLocation = failingComponentLocation;
    }

    /**
     * The agent address of the trap (4 bytes).
     */
    public void setLocalHostIP( byte[] localHostIP )
    {
        m_LocalHostIP = localHostIP;
    }

    public void setCommunityName( byte[] communityName )
    {
        m_CommunityName = communityName;
    }

    /**
     * The alert trap, with the severity as its specific trap number. Returns null if the message
     * cannot be encoded.
     */
    public byte[] buildSNMPMsg( byte severity )
    {
        // The byte is widened to the specific trap number; it is signed, so values above 127
        // become negative.
        PDUv1 pdu = createTrap( severity );
        addVariable( pdu, VAR_NODE_NAME, m_NodeName );
        addVariable( pdu, VAR_FAILING_HOST_NAME, m_FailingHostName );
        // Only wrapped as an address when set, since IpAddress needs the bytes.
        if ( m_FailingHostIP != null )
            addVariable( pdu, VAR_FAILING_HOST_IP, new IpAddress( m_FailingHostIP ) );
        addVariable( pdu, VAR_ALERT_ERROR_CODE, m_AlertErrCode );
        addVariable( pdu, VAR_ALERT_TIME, m_AlertTime );
        addVariable( pdu, VAR_ALERT_MESSAGE, m_AlertASCIIMsg );
        addVariable( pdu, VAR_COMPONENT_TYPE, m_FailingComponentType );
        addVariable( pdu, VAR_COMPONENT_LOCATION, m_FailingComponentLocation );
        // Called after the common bindings, so any added variables always come last.
        addExtraVariables( pdu );
        return encode( pdu );
    }

    /**
     * The test trap: node name, date and time, and the test message.
     */
    public byte[] buildSNMPTestMsg()
    {
        // Specific trap 0 marks the test trap.
        PDUv1 pdu = createTrap( SPECIFIC_TRAP_TEST );
        addVariable( pdu, VAR_NODE_NAME, m_NodeName );
        addVariable( pdu, VAR_ALERT_TIME, m_AlertTime );
        addVariable( pdu, VAR_ALERT_MESSAGE, m_AlertASCIIMsg );
        return encode( pdu );
    }

    protected OID getEnterpriseOID()
    {
        return ENTERPRISE_OID;
    }

    /**
     * Variables a trap format adds after the common ones; none here.
     */
    protected void addExtraVariables( PDUv1 pdu )
    {
    }

    protected final void addVariable( PDUv1 pdu, int number, byte[] value )
    {
        if ( value != null )
            addVariable( pdu, number, new OctetString( value ) );
    }

    protected final void addVariable( PDUv1 pdu, int number, Variable value )
    {
        // The enterprise OID is copied first so that append leaves the shared constant unchanged.
        // For example the alert message is bound to 1.3.6.1.4.1.32473.1.1.6.
        OID oid = new OID( getEnterpriseOID() ).append( VARIABLES ).append( number );
        pdu.add( new VariableBinding( oid, value ) );
    }

    private PDUv1 createTrap( int specificTrap )
    {
        PDUv1 pdu = new PDUv1();
        pdu.setType( PDU.V1TRAP );
        pdu.setEnterprise( getEnterpriseOID() );
        pdu.setAgentAddress( new IpAddress( m_LocalHostIP != null ? m_LocalHostIP : NO_ADDRESS ) );
        pdu.setGenericTrap( PDUv1.ENTERPRISE_SPECIFIC );
        pdu.setSpecificTrap( specificTrap );
        // Time stamp in hundredths of a second since this program started.
        pdu.setTimestamp( ManagementFactory.getRuntimeMXBean().getUptime() / 10 );
        return pdu;
    }

    private byte[] encode( PDUv1 pdu )
    {
        Integer32 version = new Integer32( SnmpConstants.version1 );
        // A missing community is encoded as an empty octet string.
        OctetString community = new OctetString( m_CommunityName != null ? m_CommunityName : new byte[ 0 ] );
        // The BER sequence header holds the content length, so the length is summed before
        // anything is written. The extra 8 bytes leave room for the tag and the length bytes, and
        // the stream grows if it needs more.
        int length = version.getBERLength() + community.getBERLength() + pdu.getBERLength();
        ByteArrayOutputStream message = new ByteArrayOutputStream( length + 8 );
        try
        {
            // The order version, community, PDU is the fixed layout of the v1 message.
            BER.encodeHeader( message, BER.SEQUENCE, length );
            version.encodeBER( message );
            community.encodeBER( message );
            pdu.encodeBER( message );
        }
        catch ( IOException ioe )
        {
            Trace.println( 79, "SNMPMsgPackager could not encode the trap" );
            Trace.printStackTrace( 79, ioe );
            // Callers get null instead of a partial message and must check for it.
            return null;
        }
        return message.toByteArray();
    }
}
