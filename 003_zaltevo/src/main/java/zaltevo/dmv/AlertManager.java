/*
 * Turns node alerts into SNMP traps and e-mail notifications, and holds the mail settings those
 * e-mails need. The constructor loads the mail settings from a DmvDataStore into static fields,
 * resolves the local and mail-server addresses, and then registers with the NodeProvider. From
 * then on, nodeAlerted runs once for each event: it splits the alert description into error,
 * component type and location, starts one SNMP thread for each distinct trap destination, and
 * starts one SMTP thread that carries every SMTP setting. The static setters change the shared
 * mail settings and mark them changed, but only setAlertGlobals writes them back to the store.
 * Failures are not thrown to the caller; they are reported to the registered DMVLogListeners
 * through fireDMVLogEvent.
 */
package zaltevo.dmv;

import zaltevo.dmv.internal.AlertSetting;
import zaltevo.dmv.internal.DmvDataStore;
import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.internal.InternalUtilities;
import zaltevo.dmv.internal.NodeAlertEvent;
import zaltevo.dmv.internal.NodeAlertListener;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.internal.SADeviceNode;
import zaltevo.shared.AlertInfo;
import zaltevo.trace.Trace;
import zaltevo.v0950api09.shared.DataStoreException;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Every field here is static, so each new instance overwrites the settings and shares one
 * log-listener list with every other instance; the instance methods simply read and write that
 * shared state.
 */
public class AlertManager implements NodeAlertListener{

    /**
     * getTimeOfEvent multiplies the alert timestamp by this, so the timestamp is treated as
     * seconds: 120 becomes 120000 milliseconds.
     */
    public static final int MILLISECOND_MULTIPLIER = 1000;

    /**
     * Mail server kinds. LOCAL_MAIL_SERVER is chosen when no server name is configured, and the
     * local host address then stands in as the mail server IP.
     */
    static final int SMTP_MAIL_SERVER  = 0;
    static final int LOCAL_MAIL_SERVER = 1;
    /**
     * getASCII encodes every SNMP field with this charset, which gives one byte per character.
     */
    static final String ISO_LATIN_STR = "ISO-8859-1";
    static final String UTF_DASH_8_STR = "UTF-8";
    static final String SPACE_CHAR = " ";
    static final String TEST_COMMUNITY_KEY = "CommunityKey";
    static final String TEST_NODENAME_KEY = "NodeNameKey";

    static final String TEST_DATETIME_KEY = "DateTimeKey";
    static final String TEST_MESSAGE_KEY = "MessageKey";

    // Finals for SMTP message states
    static final int SMTP_PORT         =  25;
    static final int SMTP_HANDSHAKE_HELO = 0;
    static final int SMTP_HANDSHAKE_OTHER = 1;
    static final int SMTP_RCPT = 2;
    static final int SMTP_SENDCONTENT = 3;
    static final int SMTP_QUIT_SENT = 4;
    static final int SMTP_RSET_SENT = 5;
    static final int SMTP_SESSION_INITIATION = 6;
    static final int POSITION_THREE = 3;
    static final int START_ZERO = 0;
    static final int RCPT_ERROR= 1;
    /**
     * Commands that take an argument end in a space, so the argument can be appended directly.
     */
    static final String SMTP_HELO = "HELO ";
    static final String SMTP_FROM = "MAIL FROM: ";
    static final String SMTP_TO   = "RCPT TO: ";
    static final String SMTP_RSET = "RSET";
    static final String SMTP_QUIT = "QUIT";
    static final String SMTP_DATA = "DATA";
    static final String SMTP_RC_220 = "220";
    static final String SMTP_RC_221 = "221";
    static final String SMTP_RC_222 = "222";
    static final String SMTP_RC_250 = "250";
    static final String SMTP_RC_354 = "354";
    static final String SMTP_RC_451 = "451";
    static final String SMTP_RC_500 = "500";
    static final String SMTP_RC_550 = "550";
    static final String MAIL_HYPHEN = "-";
    /**
     * SMTP requires carriage return plus line feed to end each command and each reply line.
     */
    static final String SMTP_CRLF = "\r\n";

    /**
     * 162 is the standard port for receiving SNMP traps.
     */
    static final int SNMP_PORT  =  162;

    /**
     * Loopback fallbacks for the constructor: the string is resolved first, and the raw bytes are
     * used only if even that lookup fails.
     */
    private static final String LOOP_BACK_STR = "127.0.0.1";
    private static final byte[] LOOP_BACK = { 127, 0, 0, 1 };
    // Common date format
    private static final String DATE_FORMAT = "EEE, d MMM yyyy HH:mm:ss z";

    // Static variables
    static AlertManager m_AlertMgrInstance = null;
    /**
     * Raw local host address. Every SNMP packager receives it as the local host IP. It holds
     * LOOP_BACK when no InetAddress could be resolved.
     */
    static byte[] m_LocalDMVHostIPBuf = null;
    static NodeProvider m_NodeProvider = null;
    static InetAddress  m_LocalDMVHostIP = null;
    /**
     * Null when the configured server name did not resolve. nodeAlerted checks this before sending
     * any mail.
     */
    static InetAddress  m_MailServerIP = null;
    static int          m_MailServerType = SMTP_MAIL_SERVER;

    private static DmvDataStore m_DataStore = null;
    private static String m_MailServerName = null;
    private static String m_MailSenderAddr = null;
    private static String m_MailSenderContact = null;
    /**
     * One list shared by all instances, so stop() on any instance empties it for all of them.
     */
    private static Vector m_DMVLogListeners = new Vector();
    /**
     * When this file exists, its text replaces the stored sender contact, and the stored contact
     * is neither loaded nor saved.
     */
    private static File m_UserDataFile = InternalUtilities.getUserDataTextFile();
    /**
     * Null means never stored or failed to load; nodeAlerted treats null as false.
     */
    private static Boolean m_IncludeSenderInformation = null;


    /**
     * Each data-store key is read in its own try block, so one failed read leaves only that field
     * null while the others still load. Registering as a listener is the last step, so no alert
     * can arrive before the settings and addresses are in place.
     */
    public AlertManager(DmvDataStore dataStore, NodeProvider nodeProvider){
        m_NodeProvider = nodeProvider;
        m_DataStore = dataStore;

        try {
            m_MailServerName = (String) m_DataStore.get("SMTPServerKey");
        }
        catch(DataStoreException dse){
            Trace.printStackTrace(79, dse);
            m_MailServerName = null;
        }

        try {
            m_MailSenderAddr = (String) m_DataStore.get("SMTPSenderKey");
        }
        catch(DataStoreException dse2){
            Trace.printStackTrace(79, dse2);
            m_MailSenderAddr = null;
        }

        // With a user data file present, the stored contact is ignored and the field is cleared.
        if(m_UserDataFile.exists()){
            m_MailSenderContact = null;
        }
        else {
            try {
                m_MailSenderContact = (String) m_DataStore.get("SMTPSenderContactKey");
            }
            catch(DataStoreException dse3){
                Trace.printStackTrace(79, dse3);
                m_MailSenderContact = null;
            }
        }

        // The stored value is cast to Boolean. A value of any other type throws
        // ClassCastException, which this catch does not handle.
        try {
            m_IncludeSenderInformation = (Boolean)m_DataStore.get("SMTPIncludeSenderKey");
        }
        catch(DataStoreException dse3){
            Trace.printStackTrace(79, dse3);
            m_IncludeSenderInformation = null;
        }

        try{
            m_LocalDMVHostIP = InetAddress.getLocalHost();
        }
        catch(UnknownHostException uhex){
            try {
                m_LocalDMVHostIP = InetAddress.getByName(LOOP_BACK_STR);
            }
            catch(UnknownHostException uhex2){
                m_LocalDMVHostIPBuf = LOOP_BACK;

            }
        }
        // Reads the address bytes only when the raw-byte fallback did not already fill the buffer.
        if(m_LocalDMVHostIPBuf == null){
            m_LocalDMVHostIPBuf = m_LocalDMVHostIP.getAddress();
        }

        // With no server name configured, mail goes through the local host, so its address becomes
        // the mail server IP.
        if(m_MailServerName == null){
            m_MailServerIP = m_LocalDMVHostIP;
            m_MailServerType = LOCAL_MAIL_SERVER;

        }
        else {
            try {
                m_MailServerIP = InetAddress.getByName( m_MailServerName );
            }
            catch(UnknownHostException uhex){
                // An unresolvable name leaves m_MailServerIP unassigned (null on first
                // construction) while the type is still SMTP, so nodeAlerted later logs
                // MAIL_SERVER_NOTFOUND.
                Trace.println(79, "Mail server cannot be found");
                Trace.printStackTrace(79, uhex);
            }
            m_MailServerType = SMTP_MAIL_SERVER;
        }

        m_NodeProvider.addNodeAlertListener( this );
    }

    public Boolean getIncludeSenderInformation(){
        return m_IncludeSenderInformation;
    }

    public String getMailServerName(){
        return m_MailServerName;
    }
    public InetAddress getMailServerIP(){
        return m_MailServerIP;
    }
    public int getMailServerType(){
        return m_MailServerType;
    }

    public String getMailSenderContact(){
        return m_MailSenderContact;
    }
    public String getMailSenderAddr(){
        return m_MailSenderAddr;
    }

    /**
     * Resolves the name at once. If resolution throws, the new name has already been stored and
     * marked, while m_MailServerIP and m_MailServerType keep their earlier values. These static
     * setters call m_DataStore, so the constructor must have run before any call with isNewSetting
     * true.
     */
    public static void setMailServerName(String mailServerName, boolean isNewSetting) throws java.net.UnknownHostException {
        m_MailServerName = mailServerName;
        if(isNewSetting){
            // PERSISTENT_STATE_CHANGED marks the setting as changed for the data store. It is
            // passed only for new settings, so reloads do not mark it.
            m_DataStore.setMailServerPersistentState(DmvDataStore.PERSISTENT_STATE_CHANGED);
        }
        // A null name switches back to the local mail server, as in the constructor.
        if(m_MailServerName == null){
            m_MailServerIP = m_LocalDMVHostIP;
            m_MailServerType = LOCAL_MAIL_SERVER;
        }
        else {
            m_MailServerIP = InetAddress.getByName( m_MailServerName );
            m_MailServerType = SMTP_MAIL_SERVER;
        }
    }
    /**
     * Marking the state does not put the value into the store; setAlertGlobals does that.
     */
    public static void setMailSenderAddr(String mailSenderAddr, boolean isNewSetting){
        m_MailSenderAddr = mailSenderAddr;
        if(isNewSetting){
            m_DataStore.setMailSenderPersistentState(DmvDataStore.PERSISTENT_STATE_CHANGED);
        }
    }
    /**
     * The contact shares the sender persistent-state flag with the sender address.
     */
    public static void setMailSenderContact(String mailSenderContact, boolean isNewSetting){
        m_MailSenderContact = mailSenderContact;
        if(isNewSetting){
                m_DataStore.setMailSenderPersistentState(DmvDataStore.PERSISTENT_STATE_CHANGED);
            }
    }
    public static void setIncludeSenderInfo(Boolean includeSenderInformation, boolean isNewSetting){
        m_IncludeSenderInformation = includeSenderInformation;
        if(isNewSetting){
                m_DataStore.setIncludeSenderInformationPersistentState(DmvDataStore.PERSISTENT_STATE_CHANGED);
         }
    }

    /**
     * Mirrors each static setting into the store: a non-null value is put and a null value removes
     * the key, all with the false flag. flush is called once, after all four keys are updated.
     */
    public void setAlertGlobals() throws DataStoreException{
           if(m_MailServerName != null){
               m_DataStore.put("SMTPServerKey", m_MailServerName, false);
           }
           else{
               m_DataStore.remove("SMTPServerKey", false);
           }
           if(m_MailSenderAddr != null){
                m_DataStore.put("SMTPSenderKey", m_MailSenderAddr, false);
            }
            else{
                m_DataStore.remove("SMTPSenderKey", false);
            }
            // The contact key is removed whenever the user data file exists, even if a contact is
            // set, because the file's text takes its place.
            if(m_MailSenderContact != null && !m_UserDataFile.exists()){

                m_DataStore.put("SMTPSenderContactKey", m_MailSenderContact, false);
            }
            else{
                m_DataStore.remove("SMTPSenderContactKey", false);
            }
            if(m_IncludeSenderInformation != null){
                m_DataStore.put("SMTPIncludeSenderKey", m_IncludeSenderInformation, false);
            }
            else{
                m_DataStore.remove("SMTPIncludeSenderKey", false);
            }
            m_DataStore.flush();
    }
    /**
     * Each failure in parsing or encoding fires a log event and returns, so the notifications not
     * yet started for this event are skipped. Traps already started inside the destination loop
     * still go out.
     */
    public void nodeAlerted(final NodeAlertEvent nodeAlertEvent){
        // When the system property storageManager equals "6", the SNMPNotifyThreadDell variant is
        // started for each destination; any other value, or no property, starts SNMPNotifyThread.
        String trapMask = "6";
        String trapMaskDeviceType = System.getProperty("storageManager");

        AlertInfo alertInfo = null;
        AlertSetting [] alertSettings;
        SNMPDestination snmpDest = null;
        Vector smtpDestV = new Vector();
        Vector snmpDestV = new Vector();
        String alertErrCodeStr = null;
        String alertTimeStr = null;
        String alertASCIIStr = null;
        String alertErrorStr = null;
        String alertComponentTypeStr = null;
        String alertComponentLocationStr = null;
        SMTPAlertSetting smtpSetting = null;
        SMTPMsgPackager smtpPkgr = null;
        String nodeNameStr = null;
        InetAddress failingHost = null;
        InetAddress controllerIP = null;
        byte [] controllerIPBuf = null;
        String failingHostStr = null;
        byte [] failingHostBuf = null;
        byte [] nodeNameBuf = null;
        byte [] alertErrCodeBuf = null;
        byte [] alertTimeBuf = null;
        byte [] alertASCIIBuf = null;
        byte[] alertComponentTypeBuf = null;
        byte[] alertComponentLocationBuf = null;
        String failingHostIPStr = null;
        String lastCommunity = null;
        String communityName = null;
        String errMsgStr = null;
        InetAddress inetAddrForTrap = null;
        SNMPNotifyThread snmpAction = null;
        SNMPNotifyThreadDell snmpActionDell = null;
        long alertTimeL = 0;
        byte [] alertSNMPMsgBuf = null;
        byte [] alertSNMPMsgBufDell = null;
        //start of idx variables
        int stringIndex = 0;
        int stringIndex2 = 0;
        SADeviceNode sadn = null;
        Vector smtpSettingsV = new Vector();
        DomainNode domainNode = (DomainNode) nodeAlertEvent.getSource();
        alertInfo = nodeAlertEvent.getAlertInfo();
        nodeNameStr = domainNode.getName();
        // Blank fields are a single space rather than null, so the packagers and getASCII always
        // receive a string.
        if(nodeNameStr == null){
            nodeNameStr = SPACE_CHAR;
        }
        // Only SADeviceNode supplies server host and controller addresses. For other nodes both
        // stay null, which gives the networked-attached label and a blank IP.
        if(domainNode instanceof SADeviceNode){
            sadn =  (SADeviceNode)domainNode;
            failingHost = sadn.getServerHostIp();
            controllerIP = sadn.getControllerIp();
        }
        if(controllerIP != null){
            controllerIPBuf = controllerIP.getAddress();
        }
        // With no server host, the resource label stands in as the host name.
        if(failingHost == null){
            failingHostStr = SalsaResource.getString("NETWORKED_ATTACHED");
            failingHostIPStr = SPACE_CHAR;
        }
        else{
             failingHostStr = failingHost.getHostName();
            failingHostIPStr = failingHost.getHostAddress();
        }

        alertSettings = domainNode.getAllAlertSettings();

        // A node with no alert settings produces no notification and no log event.
        if ( (alertSettings != null) && (alertSettings.length != 0) ){

            if(Trace.isTracing(43)){
                Trace.println(43, "AlertManager, alertSettings: " + alertSettings);
            }
            // The code is sent in hex, and 0 means none: 255 gives "ff", 0 gives a space.
            int alertErrCode = alertInfo.getErrorCode();
            if (  alertErrCode != 0 ){
                alertErrCodeStr = Integer.toHexString(alertErrCode);
            }
            else{
                alertErrCodeStr = SPACE_CHAR;
            }
            alertTimeL = alertInfo.getTimeStamp();
            // A zero timestamp means no time is known, so no date is formatted.
            if(alertTimeL != 0){
                alertTimeStr =  getTimeOfEvent(alertTimeL);
            }
            else{
                alertTimeStr = SPACE_CHAR;
            }

            alertASCIIStr = alertInfo.getASCIIDescription();
            if(Trace.isTracing(43)){
                Trace.println(43, "AlertManager, alertASCIIStr: " + alertASCIIStr);
            }

            // Example with type label TYPE and location label LOC: for "Fan failed TYPE Fan LOC
            // Tray 1", TYPE sits at 11, so the error is chars 0 to 9, "Fan failed". The type
            // starts at 16 and ends before LOC at 20, giving "Fan". The location starts at 24,
            // giving "Tray 1".
            if(alertASCIIStr != null && alertASCIIStr.length()!= 0){
               String componentTypeLabel = SalsaResource.getString("COMPONENT_TYPE");
               stringIndex = alertASCIIStr.indexOf(componentTypeLabel);
               if(Trace.isTracing(43)){
                   Trace.println(43, "AlertManager, 1st parsing, alertComponentTypeStr: "+componentTypeLabel);
                   Trace.println(43, "AlertManager, 1st parsing, stringIndex: " + stringIndex );
               }
               // Without a type label, the whole description is the error text and type and
               // location are blank, even if a location label is present.
               if (stringIndex == -1){
                   alertErrorStr = alertASCIIStr;
                   if(Trace.isTracing(43)){
                       Trace.println(43, "AlertManager, alertError if no componenttype: " + alertErrorStr );
                   }
                   alertComponentTypeStr = SPACE_CHAR;
                   alertComponentLocationStr = SPACE_CHAR;
               }
               else{

                    try{
                        // Assumes exactly one separator character before the type label. A label
                        // at index 0 gives an end index of -1, which throws and aborts the alert.
                        alertErrorStr = alertASCIIStr.substring(0,(stringIndex - 1));
                        if(Trace.isTracing(43)){
                            Trace.println(43, "AlertManager, alertError if componenttype: " + alertErrorStr );
                        }
                    }
                    catch(StringIndexOutOfBoundsException sibex){
                        Trace.println(79, "AlertManager out of bounds exception indexing error description");
                        Trace.printStackTrace(79, sibex);
                        errMsgStr = SalsaResource.getString("INDEXING_DESCRIPTION_ERROR");
                        fireDMVLogEvent(new DMVLogEvent(this, errMsgStr, 19));
                        return;
                    }
                    // Skips the label plus one separator character, matching how the error text
                    // stops one character before the label.
                    stringIndex = stringIndex + (componentTypeLabel.length() + 1);
                    String componentLocationLabel = SalsaResource.getString("COMPONENT_LOCATION");
                    stringIndex2 = alertASCIIStr.indexOf(componentLocationLabel);


                    try{
                        // The type runs up to the character before the component-location label,
                        // or to the end of the description when there is no location label. A
                        // location label placed before the type label gives start > end, which
                        // throws and aborts the whole alert, including SMTP.
                        alertComponentTypeStr = alertASCIIStr.substring(stringIndex,(stringIndex2 == -1) ? alertASCIIStr.length() : (stringIndex2 - 1));

                        if(Trace.isTracing(43)){
                            Trace.println(43, "AlertManager, alertComponentTypeStr: " + alertComponentTypeStr);
                            Trace.println(43, "AlertManager, stringIndexEnd: " + stringIndex2);
                        }

                        // Guards against an empty type, for example when the location label
                        // immediately follows the type label.
                        if(alertComponentTypeStr == null || alertComponentTypeStr.length() == 0){
                            alertComponentTypeStr = SPACE_CHAR;
                        }

                    }
                    catch(StringIndexOutOfBoundsException sibex2){
                        Trace.println(79, "AlertManager out of bounds exception indexing for component type");
                        Trace.printStackTrace(79, sibex2);
                        errMsgStr = SalsaResource.getString("INDEXING_DESCRIPTION_ERROR");
                        fireDMVLogEvent(new DMVLogEvent(this, errMsgStr, 19));
                        return;
                    }
                    // Same label-plus-separator skip as for the type. Everything after it, to the
                    // end of the description, is the location; without a location label it is
                    // blank. An index past the end throws and aborts the alert.
                    stringIndex2 = (stringIndex2 == -1) ? alertASCIIStr.length() : stringIndex2 + (componentLocationLabel.length() + 1);
                    try{
                        alertComponentLocationStr = alertASCIIStr.substring(stringIndex2);
                        if(Trace.isTracing(43)){
                            Trace.println(43, "AlertManager, alertComponentLocationStr: " + alertComponentLocationStr);
                            Trace.println(43, "AlertManager, stringIndex: " + stringIndex2);
                        }
                        if(alertComponentLocationStr == null || alertComponentLocationStr.length() == 0){
                            alertComponentLocationStr = SPACE_CHAR;
                        }
                    }
                    catch(StringIndexOutOfBoundsException sibex3){
                        Trace.println(79, "AlertManager out of bounds exception indexing for component location");
                        Trace.printStackTrace(79, sibex3);
                        errMsgStr = SalsaResource.getString("INDEXING_DESCRIPTION_ERROR");
                        fireDMVLogEvent(new DMVLogEvent(this, errMsgStr, 19));
                        return;
                    }
               }

            }
            else{
                // The SMTP message uses alertASCIIStr itself, so it too becomes a space when the
                // description is missing or empty.
                alertASCIIStr = SPACE_CHAR;
                alertErrorStr = SPACE_CHAR;
                alertComponentTypeStr = SPACE_CHAR;
                alertComponentLocationStr = SPACE_CHAR;
            }


            // Isolate the unique SNMP destinations and SMTP alert settings
            for( int i = 0; i < alertSettings.length; i++ ){
                // Determine if the alert type is SNMP or SMTP
                int alertType = alertSettings[i].getType();
                if(Trace.isTracing(43)){
                    Trace.println(43, "AlertManager, alerttype: " + alertType);
                }

                switch(alertType){

                    case AlertSetting.TYPE_SMTP:
                        smtpSetting = (SMTPAlertSetting) alertSettings[i];
                        if(alertSettings[i].getDestination().toString().length() != 0){
                            if ( !smtpSettingsV.contains(smtpSetting)){
                                smtpSettingsV.addElement(smtpSetting);
                            }
                        }
                        break;
                    case AlertSetting.TYPE_SNMP:
                        snmpDest = (SNMPDestination)alertSettings[i].getDestination();
                        if ( !snmpDestV.contains(snmpDest) ){
                            snmpDestV.addElement(snmpDest);
                        }
                        break;
                    default:
                        Trace.println(79, "AlertSetting object contained incorrect type info");
                }
            }
            if(Trace.isTracing(43)){
                Trace.println(43, "AlertManager, snmpDestV: " + snmpDestV);
                Trace.println(43, "AlertManager, smtpDestV: " + smtpDestV);
            }
            SNMPMsgPackager snmpSDM = null;
            SNMPMsgPackagerDell snmpSDMDell = null;

            // Traps go out only when at least one SNMP destination was collected. Both packagers
            // receive the same field bytes, but only one of them is later sent, chosen by
            // trapMask.
            if ( !snmpDestV.isEmpty() ){
                if(Trace.isTracing(43)){
                    Trace.println(43, "AlertManager, creating SNMPMsgPackager");
                    Trace.println(43, "AlertManager, creating SNMPMsgPackagerDell");
                }
                snmpSDM = new SNMPMsgPackager();
                snmpSDMDell = new SNMPMsgPackagerDell();
                // When the failing host is unknown, setFailingHostIP is not called on either
                // packager.
                if(failingHost != null){
                    byte [] failingHostIP = failingHost.getAddress();
                    snmpSDM.setFailingHostIP( failingHostIP );
                    snmpSDMDell.setFailingHostIP( failingHostIP );
                    if(Trace.isTracing(43)){
                        Trace.println(43, "Setting the failing IP address SNMPMsgPackager");
                        Trace.println(43, "Setting the failing IP address SNMPMsgPackagerDell");
                    }
                }

                try{
                    // Each field is encoded before it is handed over. An encoding failure logs
                    // code 9 and returns before any trap is started.
                    failingHostBuf = getASCII( failingHostStr );
                }
                catch( java.io.UnsupportedEncodingException usee  ){
                    Trace.println(79, "AlertManager encoding exception failingHostStr");
                    Trace.printStackTrace(79, usee);
                    errMsgStr = SalsaResource.getString("CONVERSION_ENCODE_ERROR");
                    fireDMVLogEvent(new DMVLogEvent(this, errMsgStr, 9));
                    return;

                }
                snmpSDM.setFailingHostName( failingHostBuf );
                snmpSDMDell.setFailingHostName( failingHostBuf );
                if(Trace.isTracing(43)){
                    Trace.println(43, "Setting the failing host name SNMPMsgPackager");
                    Trace.println(43, "Setting the failing host name SNMPMsgPackagerDell");
                }
                try{
                    nodeNameBuf = getASCII( nodeNameStr );
                }
                catch( java.io.UnsupportedEncodingException usee  ){
                    Trace.println(79, "AlertManager encoding exception nodeNameStr");
                    Trace.printStackTrace(79, usee);
                    errMsgStr = SalsaResource.getString("CONVERSION_ENCODE_ERROR");
                    fireDMVLogEvent(new DMVLogEvent(this, errMsgStr, 9));
                    return;

                }
                snmpSDM.setNodeName( nodeNameBuf );
                snmpSDMDell.setNodeName( nodeNameBuf );
                if(Trace.isTracing(43)){
                    Trace.println(43, "Setting the node name SNMPMsgPackager");
                    Trace.println(43, "Setting the node name SNMPMsgPackagerDell");
                }
                try{
                    alertErrCodeBuf = getASCII( alertErrCodeStr );
                }
                catch( java.io.UnsupportedEncodingException usee  ){
                    Trace.println(79, "AlertManager encoding exception alertErrCodeStr");
                    Trace.printStackTrace(79, usee);
                    errMsgStr = SalsaResource.getString("CONVERSION_ENCODE_ERROR");
                    fireDMVLogEvent(new DMVLogEvent(this, errMsgStr, 9));
                    return;

                }
                snmpSDM.setAlertErrCode( alertErrCodeBuf );
                snmpSDMDell.setAlertErrCode( alertErrCodeBuf );
                if(Trace.isTracing(43)){
                    Trace.println(43, "Setting the alert error code SNMPMsgPackager");
                    Trace.println(43, "Setting the alert error code SNMPMsgPackagerDell");
                }
                try{
                    alertTimeBuf = getASCII( alertTimeStr );
                }
                catch( java.io.UnsupportedEncodingException usee  ){
                    Trace.println(79, "AlertManager encoding exception alertTimeStr");
                    Trace.printStackTrace(79, usee);
                    errMsgStr = SalsaResource.getString("CONVERSION_ENCODE_ERROR");
                    fireDMVLogEvent(new DMVLogEvent(this, errMsgStr, 9));
                    return;

                }
                snmpSDM.setAlertTime( alertTimeBuf );
                snmpSDMDell.setAlertTime( alertTimeBuf );
                if(Trace.isTracing(43)){
                    Trace.println(43, "Setting the alert time SNMPMsgPackager");
                    Trace.println(43, "Setting the alert time SNMPMsgPackagerDell");
                }
                try{
                    if(Trace.isTracing(43)){
                        Trace.println(43, "getASCII(alertErrorStr), alertErrorStr: " + alertErrorStr);
                    }
                    // SNMP gets only the error part of the description, while SMTP later gets the
                    // full alertASCIIStr.
                    alertASCIIBuf = getASCII( alertErrorStr );
                }
                catch( java.io.UnsupportedEncodingException usee  ){
                    Trace.println(79, "AlertManager encoding exception alertASCIIStr");
                    Trace.printStackTrace(79, usee);
                    errMsgStr = SalsaResource.getString("CONVERSION_ENCODE_ERROR");
                    fireDMVLogEvent(new DMVLogEvent(this, errMsgStr, 9));
                    return;

                }


                snmpSDM.setAlertASCIIMsg( alertASCIIBuf );
                snmpSDMDell.setAlertASCIIMsg( alertASCIIBuf );
                if(Trace.isTracing(43)){
                    Trace.println(43, "Setting the alert message SNMPMsgPackager");
                    Trace.println(43, "Setting the alert message SNMPMsgPackagerDell");
                }
                try{

                    if(Trace.isTracing(43)){
                        Trace.println(43, "getASCII(alertComponentTypeStr), alertComponentTypeStr: " + alertComponentTypeStr);
                    }
                    alertComponentTypeBuf = getASCII( alertComponentTypeStr );
                }
                catch( java.io.UnsupportedEncodingException usee  ){
                    Trace.println(79, "AlertManager encoding exception alertComponentTypeStr");
                    Trace.printStackTrace(79, usee);
                    errMsgStr = SalsaResource.getString("CONVERSION_ENCODE_ERROR");
                    fireDMVLogEvent(new DMVLogEvent(this, errMsgStr, 9));
                    return;

                }
                if(Trace.isTracing(43)){
                    Trace.println(43, "AlertManager, sending ComponentType to snmppackager");
                }
                snmpSDM.setFailingComponentType( alertComponentTypeBuf );
                snmpSDMDell.setFailingComponentType( alertComponentTypeBuf );
                if(Trace.isTracing(43)){
                    Trace.println(43, "Setting the failing component type SNMPMsgPackager");
                    Trace.println(43, "Setting the failing component type SNMPMsgPackagerDell");
                }
                try{

                    if(Trace.isTracing(43)){
                         Trace.println(43, "getASCII(alertComponentLocationStr), alertComponentLocationStr: " + alertComponentLocationStr);

                     }
                    alertComponentLocationBuf = getASCII( alertComponentLocationStr );
                }
                catch( java.io.UnsupportedEncodingException usee  ){
                    Trace.println(79, "AlertManager encoding exception alertComponentLocationStr");
                    Trace.printStackTrace(79, usee);
                    errMsgStr = SalsaResource.getString("CONVERSION_ENCODE_ERROR");
                    fireDMVLogEvent(new DMVLogEvent(this, errMsgStr, 9));
                    return;

                }
                if(Trace.isTracing(43)){
                    Trace.println(43, "AlertManager, sending ComponentLocation to snmppackager");
                }

                snmpSDM.setFailingComponentLocation( alertComponentLocationBuf );
                snmpSDMDell.setFailingComponentLocation( alertComponentLocationBuf );
                if(Trace.isTracing(43)){
                    Trace.println(43, "Setting the failing component location SNMPMsgPackager");
                    Trace.println(43, "Setting the failing component location SNMPMsgPackagerDell");
                }
                // Resolved once in the constructor and reused for every alert.
                snmpSDM.setLocalHostIP(m_LocalDMVHostIPBuf);
                snmpSDMDell.setLocalHostIP(m_LocalDMVHostIPBuf);

                if(Trace.isTracing(43)){
                    Trace.println(43, "Setting the local host IP address SNMPMsgPackager");
                    Trace.println(43, "Setting the local host IP address SNMPMsgPackagerDell");
                }
                // Only the second packager takes the controller address, which is null for nodes
                // other than SADeviceNode.
                snmpSDMDell.setControllerIP(controllerIPBuf);
                // Builds and sends a message for each distinct destination. The packagers are
                // reused, so only the community changes between iterations.
                Enumeration eNum = snmpDestV.elements();
                while (eNum.hasMoreElements()){
                    snmpDest = (SNMPDestination)eNum.nextElement();
                    String destinationString = snmpDest.getTrapDestination();
                    try{
                        inetAddrForTrap = InetAddress.getByName(destinationString);
                    }
                    catch(UnknownHostException uhex){
                        if(Trace.isTracing(79)){
                            Trace.println(79, "AlertManager UnknownHostException getByName" + destinationString);
                        }
                        Trace.printStackTrace(79, uhex);
                        errMsgStr = SalsaResource.getString("SNMP_UNKNOWNHOST_ERROR");
                        fireDMVLogEvent(new DMVLogEvent(this, errMsgStr, 8));
                        // If the host name cannot be found, go to next destination/community
                        //  combination. If one or more host names for multiple combinations
                        //  cannot be found, then multiple error messages will be sent to the
                        //  log viewer.
                        continue;
                    }
                    // The community is re-encoded only when it differs from the previous
                    // destination's, because its bytes are kept across iterations. On the first
                    // pass lastCommunity is null, so it is always encoded. The variable
                    // alertComponentLocationBuf is reused to hold these bytes. The location has
                    // already been handed to the packagers, and getASCII returns a new array, so
                    // the earlier array is not altered.
                    communityName = snmpDest.getCommunity();
                    if( !communityName.equals( lastCommunity ) ){
                        lastCommunity = communityName;
                        try{
                            alertComponentLocationBuf = getASCII( communityName );
                        }
                        catch( java.io.UnsupportedEncodingException usee  ){
                            // This failure happens inside the loop, so traps already started for
                            // earlier destinations are still sent.
                            errMsgStr = SalsaResource.getString("CONVERSION_ENCODE_ERROR");
                            fireDMVLogEvent(new DMVLogEvent(this, errMsgStr, 9));
                            return;
                         }
                    }
                    snmpSDM.setCommunityName( alertComponentLocationBuf );
                    snmpSDMDell.setCommunityName( alertComponentLocationBuf );
                    if(Trace.isTracing(43)){
                        Trace.println(43, "Setting the community name SNMPMsgPackager");
                        Trace.println(43, "Setting the community name SNMPMsgPackagerDell");
                    }
                    // Messages are built only when the event source is an SADeviceNode.
                    if( nodeAlertEvent.getSource() instanceof SADeviceNode ){
                        if(Trace.isTracing(43)){
                            Trace.println(43, "Calling storage array critical SNMPMsgPackager");
                        }
                        alertSNMPMsgBuf = snmpSDM.buildSNMPMsg( (byte)1 );
                        if(Trace.isTracing(43)){
                            Trace.println(43, "Called storage array critical SNMPMsgPackager");
                        }
                    }
                    if( nodeAlertEvent.getSource() instanceof SADeviceNode ){
                          if(Trace.isTracing(43)){
                              Trace.println(43, "Calling storage array critical SNMPMsgPackagerDell");
                          }
                          alertSNMPMsgBufDell = snmpSDMDell.buildSNMPMsg( (byte)1 );
                          if(Trace.isTracing(43)){
                              Trace.println(43, "Called storage array critical SNMPMsgPackagerDell");
                          }
                      }
                    if(Trace.isTracing(43)){
                        Trace.println(43, "Calling SNMPNotifyThread");
                    }
                    // Both thread objects are created for every destination, but only the one
                    // chosen by trapMask is started.
                    snmpAction = new SNMPNotifyThread( inetAddrForTrap, alertSNMPMsgBuf, this);
                    if(Trace.isTracing(43)){
                        Trace.println(43, "Returned from SNMPNotifyThread");
                    }
                    if(Trace.isTracing(43)){
                            Trace.println(43, "Calling SNMPNotifyThreadDell");
                        }
                        snmpActionDell = new SNMPNotifyThreadDell( inetAddrForTrap, alertSNMPMsgBufDell, this);
                        if(Trace.isTracing(43)){
                            Trace.println(43, "Returned from SNMPNotifyThreadDell");
                        }
                    if(trapMaskDeviceType != null && (trapMaskDeviceType.equals(trapMask))){
                        snmpActionDell.start();
                        if(Trace.isTracing(43)){
                            Trace.println(43, "Placed a call to send the Dell trap");
                        }
                    }
                    else {
                        snmpAction.start();
                        if(Trace.isTracing(43)){
                            Trace.println(43, "Placed a call to send the trap");
                        }
                    }
                }// end of while loop
            }

            // SMTP goes out only when at least one setting with a non-empty destination was
            // collected.
            if ( smtpSettingsV.size() > 0 ){

                // Check if email server is available.
                if(m_MailServerIP == null){
                    switch(m_MailServerType){
                        case SMTP_MAIL_SERVER:
                            errMsgStr = SalsaResource.getString("MAIL_SERVER_NOTFOUND");
                            break;
                        case LOCAL_MAIL_SERVER:
                            errMsgStr = SalsaResource.getString("MAIL_SERVER_LOCAL_ERROR");
                            break;
                        default:
                            //this should never occur
                    }
                    fireDMVLogEvent(new DMVLogEvent(this, errMsgStr, 3));
                    return;
                }
                // A configured sender address is required; without one the mail is skipped with
                // log code 12.
                if(m_MailSenderAddr == null){
                    errMsgStr = SalsaResource.getString("SMTP_NOSENDER_ERROR");
                    fireDMVLogEvent(new DMVLogEvent(this, errMsgStr, 12));
                    return;
                }
                // Launch the SMTPNotify thread per node, really node-alert event.
                smtpPkgr = new SMTPMsgPackager();

                // The e-mail timestamp is the current send time, while the alert time is passed
                // both as the raw event value and as the formatted string.
                smtpPkgr.setEmailTimeStamp(getAlertSentTime());
                smtpPkgr.setFromAddressString(m_MailSenderAddr);
                smtpPkgr.setMailServerIP(m_MailServerIP);
                smtpPkgr.setNodeName( nodeNameStr);
                smtpPkgr.setFailingHost(failingHostStr);
                smtpPkgr.setFailingIP(failingHostIPStr);
                smtpPkgr.setAlertErrorCode(alertErrCodeStr);
                smtpPkgr.setAlertTimeStamp(alertInfo.getTimeStamp());
                smtpPkgr.setAlertTimeStampString(alertTimeStr);
                smtpPkgr.setAlertMessage(alertASCIIStr);
                smtpPkgr.setAlertSettings(smtpSettingsV);
                // Contact text comes from three places, in this order: the user data file if it
                // exists; else the stored contact, when the include flag is true; else an empty
                // string. getSenderContactInformation reads the store again rather than
                // m_MailSenderContact.
                if(m_UserDataFile.exists()){
                    smtpPkgr.setSenderContactInformation(InternalUtilities.getUserDataText());
                }
                else if(getIncludeSenderInformation() != null && getIncludeSenderInformation().booleanValue()){
                    //Get the contacts
                    smtpPkgr.setSenderContactInformation(getSenderContactInformation());
                }
                else{
                    smtpPkgr.setSenderContactInformation("");
                }

                if(Trace.isTracing(43)){
                    // sadn is null for nodes that are not SADeviceNode, and it is also passed to
                    // the thread, so the trace names the node by nodeNameStr.
                    Trace.println(43, "Launching SMTPNotifyThread for " + nodeNameStr);
                }
                // sadn is null for nodes that are not an SADeviceNode.
                SMTPNotifyThread smtpNotifyThread = new SMTPNotifyThread(smtpPkgr, this, sadn,alertInfo);
                smtpNotifyThread.start();

            }

        }//end of if(alertSettings)
    }// end of nodeAlerted


    /**
     * Listeners are called synchronously, on the caller's thread, in the order they were added. An
     * exception from one listener propagates out and skips the listeners after it.
     */
    public void fireDMVLogEvent(DMVLogEvent dle)
    {
        DMVLogListener dll = null;

        for(Enumeration eNum = m_DMVLogListeners.elements(); eNum.hasMoreElements();)  {
            dll = (DMVLogListener) eNum.nextElement();
            dll.doDMVLog(dle);
        }
    }

    /**
     * A listener equal to one already registered is ignored, so each listener receives an event at
     * most once.
     */
    public void addDMVLogListener(DMVLogListener dll)
    {
        if (!m_DMVLogListeners.contains(dll))
            m_DMVLogListeners.addElement(dll);
    }

    /**
     * Returns false when the listener was not registered.
     */
    public boolean removeDMVLogListener(DMVLogListener dll)
    {
        return(m_DMVLogListeners.removeElement(dll));
    }


    /**
     * Formats the current time with DATE_FORMAT in the default zone. If the pattern formatter
     * fails, it falls back to the locale's default date-time format.
     */
    public String getAlertSentTime() {
        SimpleDateFormat sdf = null;
        DateFormat df = null;
        String timeStamp = null;

        Date timeNow = new Date();

        TimeZone tz = TimeZone.getDefault();
        try{
            sdf = new SimpleDateFormat(DATE_FORMAT);
            sdf.setTimeZone(tz);
            timeStamp = sdf.format(timeNow);
        }
        catch(Exception e){
            Trace.println(43, "Using default date/time formatter. " + e.getMessage());
            df = DateFormat.getDateTimeInstance();
            df.setTimeZone(tz);
            timeStamp = df.format(timeNow);
        }
        return timeStamp;
    }

    /**
     * Empties the shared static listener list, which affects every instance, and then stops this
     * instance from receiving node alerts.
     */
    public synchronized void stop() {
        if (!m_DMVLogListeners.isEmpty())
             m_DMVLogListeners.removeAllElements();

        m_NodeProvider.removeNodeAlertListener(this);
    }

    /**
     * Reads the store on every call. A null value, an empty value or a DataStoreException all
     * yield an empty string, and a non-String value is turned into text with toString.
     */
    public String getSenderContactInformation(){
        String contactInfo = null;

        try {
            Object contactValue = m_DataStore.get("SMTPSenderContactKey");
            if(contactValue != null){
                contactInfo = contactValue.toString();
            }
        }
        catch(DataStoreException dSE) {
            if(Trace.isTracing(79)){
                Trace.println(79, "DataStoreException occurred while accessing DmvDataStore.SMTP_SENDER_CONTACT). No sender contact information will be included in alert emails.\r\n" +
                                dSE.toString());
                Trace.printStackTrace( 79, dSE );
            }
        }

        if(contactInfo != null && contactInfo.length() > 0){
            return contactInfo;
        }
        else{
            return new String();
        }
    }


    /**
     * The input is in seconds: 60 becomes 60000 milliseconds. The long multiplication avoids int
     * overflow. The result uses the locale's default date-time format in the default zone.
     */
    private String getTimeOfEvent(long millisecTime)
    {
        DateFormat df = null;
        String timeStamp = null;
        Date timeNow = new Date(millisecTime*MILLISECOND_MULTIPLIER);

        TimeZone tz = TimeZone.getDefault();
        df = DateFormat.getDateTimeInstance();
        df.setTimeZone(tz);
        timeStamp = df.format(timeNow);

        return timeStamp;
    }

    /**
     * Encodes as ISO-8859-1, one byte per character. Java's getBytes replaces a character outside
     * that set with '?'. A null string throws NullPointerException at the length call.
     */
    private byte[] getASCII(String asciiStr) throws java.io.UnsupportedEncodingException
    {
        // Only a placeholder; getBytes returns a new array that replaces it.
        byte [] workBuf = new byte[asciiStr.length() ];
        try {
            workBuf =  asciiStr.getBytes(ISO_LATIN_STR);
        }
        catch (java.io.UnsupportedEncodingException usee ) {
            Trace.println(79, "AlertManager encoding exception getASCII");
            Trace.printStackTrace(79, usee);
            throw usee;
        }

        if(Trace.isTracing(43)){
            // String concatenation prints the array's identity, not its contents.
            Trace.println(43, "AlertManager, getASCII, workBuf: " + workBuf);
        }
        return workBuf;
    }
}
