package zaltevo.dmv;

import org.snmp4j.PDUv1;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;

/**
 * The second trap format, chosen with -DstorageManager=6: the layout of SNMPMsgPackager under its
 * own enterprise OID, with the array controller's address as one more variable when it is known.
 * Like SNMPMsgPackager's, these OIDs stand in for a MIB this program does not hold.
 */
class SNMPMsgPackagerDell extends SNMPMsgPackager
{
    static final OID ENTERPRISE_OID = new OID( "1.3.6.1.4.1.32473.2" );

    /**
     * The variable number the controller's address is added under; addExtraVariables adds it only
     * when the address is set.
     */
    static final int VAR_CONTROLLER_IP = 9;

    private byte[] m_ControllerIP = null;

    /**
     * The controller's address (4 bytes), or null when the node has none.
     */
    public void setControllerIP( byte[] controllerIP )
    {
        m_ControllerIP = controllerIP;
    }

    protected OID getEnterpriseOID()
    {
        return ENTERPRISE_OID;
    }

    protected void addExtraVariables( PDUv1 pdu )
    {
        // With no address, the trap carries the same variables as SNMPMsgPackager's, only under
        // this enterprise OID.
        if ( m_ControllerIP != null )
            addVariable( pdu, VAR_CONTROLLER_IP, new IpAddress( m_ControllerIP ) );
    }
}
