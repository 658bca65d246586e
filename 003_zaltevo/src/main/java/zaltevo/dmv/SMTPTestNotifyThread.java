package zaltevo.dmv;

import zaltevo.trace.Trace;
import zaltevo.v0950api09.shared.BackgroundTask;
import zaltevo.v0950api09.shared.BackgroundTaskComplete;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Runs one SMTP test session in the background: greeting, HELO, MAIL FROM, one RCPT TO per alert
 * setting, DATA, test body, QUIT. Any failure becomes a TestNotifyException that the completor
 * handles.
 */
class SMTPTestNotifyThread extends BackgroundTask
{
    static final String LOOP_BACK_STR = "127.0.0.1";

    private static final int RETURN_CODE_FAILED   = -1;
    private static final int RETURN_CODE_OK       = 0;
    /**
     * Placeholder that readSMTPReply and checkForRC set before a read, so a stale code is never
     * reported.
     */
    private static final int RETURN_ERROR_CODE    = Integer.MAX_VALUE; 

    private Socket                  m_SMTPSocket        = null;
    private AlertManager            m_TheAlertManager;

    private String                  m_SMTPHeloHostIPStr;
    private BufferedReader          m_Reader;
    private BufferedWriter          m_Writer;
    private SMTPMsgPackager         m_MessagePackager;
    private String                  m_MailServerName;
    private InetAddress             m_MailServerIP;
    // the last reply string recvd from the SMTP Server
    private String                  m_ReplyString;
    private int                     m_ReturnCode;   

    SMTPTestNotifyThread( SMTPMsgPackager messagePackager, BackgroundTaskComplete completor, AlertManager theAlertManager, String mailServerName )
    {
        super(completor);
        m_MessagePackager = messagePackager;
        m_TheAlertManager = theAlertManager;
        m_MailServerName  = mailServerName;

        // The HELO argument is the local host address, or the loopback string when no local
        // address is known.
        if(AlertManager.m_LocalDMVHostIP != null)	// local dmv ip address not null.
            m_SMTPHeloHostIPStr = AlertManager.m_LocalDMVHostIP.getHostAddress();
        else
            m_SMTPHeloHostIPStr = LOOP_BACK_STR;    
    }    
    
    /**
     * Each step runs only if the step before it returned RETURN_CODE_OK. Any other code is
     * rethrown as a TestNotifyException with the same number, and codes with no case become 0.
     */
    public void performOp() throws Exception
    {
        int writeReturn;
        
        // An empty or null server name means the local host is used as the mail server, so it must
        // not be left blank by accident.
        if(m_MailServerName == null || m_MailServerName.length() == 0)
            m_MailServerIP = AlertManager.m_LocalDMVHostIP;
        else
            m_MailServerIP = InetAddress.getByName( m_MailServerName );

        String senderAddrString = m_MessagePackager.getFromAddressString();
        // This is checked before any socket is opened, so a missing sender never causes network
        // traffic.
        if(senderAddrString == null || senderAddrString.length() == 0)
            throw new TestNotifyException( 17 );    // no sender address

        // first let's do all low level stuff like open stream, etc.
        // A failed step throws; the finally below closes the socket, and with it its reader and
        // writer, on that path too.
        try
        {
        switch ( setUpTraffic() )
        {
            case RETURN_CODE_OK:
            {
                // run session with server
                // 1) say hello with HELO
                Trace.println( 43,
                    "SMTPTestNotifyThread -- HeloHost: " + m_SMTPHeloHostIPStr );
                writeReturn = writeMsgElement( AlertManager.SMTP_HANDSHAKE_HELO, AlertManager.SMTP_HELO + m_SMTPHeloHostIPStr );
                switch ( writeReturn )
                {
                    case RETURN_CODE_OK:
                    {
                        // 2) then who the mail is from with MAIL
                        writeReturn = writeMsgElement( AlertManager.SMTP_HANDSHAKE_OTHER,
                                                       AlertManager.SMTP_FROM + m_MessagePackager.getFromAddressString() );
                        switch ( writeReturn )
                        {
                            case RETURN_CODE_OK:
                            {
                                Vector fromTheVector = m_MessagePackager.getAllAlertSettings();
                                // 3) then who the mail is to with RCPT
                                // loop through alert settings
                                SMTPAlertSetting curAlert;
                                String           RCPTStr;
                                int              returnCodeRecvd;
                                
                                // Every recipient must get a 250 or 251 reply. The first refusal
                                // aborts the whole test with code 0, and later recipients are not
                                // tried.
                                for ( Enumeration myEnum = fromTheVector.elements(); myEnum.hasMoreElements(); )
                                {
                                    curAlert        = (SMTPAlertSetting)myEnum.nextElement();
                                    RCPTStr = AlertManager.SMTP_TO + curAlert.getDestination();
                                    
                                    // Now send each RCPT to the server and wait for its reply.
                                    returnCodeRecvd = writeMsgElement( AlertManager.SMTP_RCPT, RCPTStr );
                                    if ( returnCodeRecvd != RETURN_CODE_OK )
                                    {
                                        if(Trace.isTracing(43))
                                            Trace.println( 43, "Failed to send alert email to recipient : "+RCPTStr );

                                        throw new TestNotifyException( 0 );
                                    }
                                }

                                // 4) then let's get this body started with DATA
                                writeReturn = writeMsgElement( AlertManager.SMTP_SENDCONTENT, AlertManager.SMTP_DATA );
                                switch ( writeReturn )
                                {
                                    case RETURN_CODE_OK:
                                    {
                                        // The packager writes the message body straight to the
                                        // socket writer and returns its own code, using the same
                                        // numbering as writeMsgElement; the server's reply to the
                                        // end of the body is then checked as for MAIL FROM (250).
                                        writeReturn = m_MessagePackager.sendTestMail( m_Writer );
                                        if ( writeReturn == RETURN_CODE_OK )
                                            writeReturn = checkForRC( AlertManager.SMTP_HANDSHAKE_OTHER );
                                        switch ( writeReturn )
                                        {
                                        case RETURN_CODE_OK:
                                        {
                                            // QUIT is sent before the socket is closed, so the
                                            // server sees a normal end of session.
                                            callQuit();
                                            if ( m_SMTPSocket != null )
                                            {
                                                try
                                                {
                                                    m_SMTPSocket.close();
                                                }
                                                catch ( IOException e )
                                                {
                                                    if ( Trace.isTracing( 43 ) )
                                                    {
                                                        Trace.println( 43,
                                                                       "SMTPTestNotifyThread : Exception occurred while closing socket." );
                                                        Trace.println( 43, e.toString() );
                                                    }
                                                }
                                            }
                                            if ( m_Reader != null )
                                            {
                                                try
                                                {
                                                    m_Reader.close();
                                                }
                                                catch ( IOException e )
                                                {
                                                    if ( Trace.isTracing( 43 ) )
                                                    {
                                                        Trace.println( 43,
                                                                       "SMTPTestNotifyThread : Exception occurred while closing reader." );
                                                        Trace.println( 43, e.toString() );
                                                    }
                                                }
                                            }
                                            // The writer is only flushed here and never closed.
                                            // Its socket is already closed at this point.
                                            if ( m_Writer != null )
                                            {
                                                try
                                                {
                                                    m_Writer.flush();
                                                }
                                                catch ( IOException e )
                                                {
                                                    if ( Trace.isTracing( 43 ) )
                                                    {
                                                        Trace.println( 43,
                                                                       "SMTPTestNotifyThread : Exception occurred while flushing writer." );
                                                        Trace.println( 43, e.toString() );
                                                    }
                                                }
                                            }
                                            break;
                                        }
                                        case 3:
                                        {
                                            throw new TestNotifyException( 3 );
                                        }
                                        case 5:
                                        {
                                            throw new TestNotifyException( 5 );
                                        }
                                        case 6:
                                        {
                                            throw new TestNotifyException( 6 );
                                        }
                                        case 7:
                                        {
                                            throw new TestNotifyException( 7 );
                                        }
                                        case 8:
                                        {
                                            throw new TestNotifyException( 8 );
                                        }
                                        default:
                                        {
                                            Trace.println( 43, "UNKNOWN_ERROR from writeMsgElement" );
                                            throw new TestNotifyException( 0 );
                                        }
                                        }
                                        break;
                                    }
                                    case 3:
                                    {
                                        throw new TestNotifyException( 3 );
                                    }
                                    case 5:
                                    {
                                        throw new TestNotifyException( 5 );
                                    }
                                    case 6:
                                    {
                                        throw new TestNotifyException( 6 );
                                    }
                                    case 7:
                                    {
                                        throw new TestNotifyException( 7 );
                                    }
                                    case 8:
                                    {
                                        throw new TestNotifyException( 8 );
                                    }
                                    default:
                                    {
                                        Trace.println( 43, "UNKNOWN_ERROR from writeMsgElement" );
                                        throw new TestNotifyException( 0 );
                                    }
                                }
                                break;
                            }
                            case 3:
                            {
                                throw new TestNotifyException( 3 );
                            }
                            case 5:
                            {
                                throw new TestNotifyException( 5 );
                            }
                            case 6:
                            {
                                throw new TestNotifyException( 6 );
                            }
                            case 7:
                            {
                                throw new TestNotifyException( 7 );
                            }
                            case 8:
                            {
                                throw new TestNotifyException( 8 );
                            }
                            default:
                            {
                                Trace.println( 43, "UNKNOWN_ERROR from writeMsgElement" );
                                throw new TestNotifyException( 0 );
                            }
                        }
                        break;
                    }
                    case 3:
                    {
                        throw new TestNotifyException( 3 );
                    }
                    // Code 5 means the reply could not be read. For HELO this is reported as an
                    // unusable host: 14 when the local host was used, 13 when a server was named.
                    case 5:
                    {
                        // no readable reply to HELO: the mail server host is not usable
                        if(m_MailServerName == null || m_MailServerName.length() == 0)
                            throw new TestNotifyException( 14 );
                        else
                            throw new TestNotifyException( 13 );
                    }
                    case 6:
                    {
                        throw new TestNotifyException( 6 );
                    }
                    case 7:
                    {
                        throw new TestNotifyException( 7 );
                    }
                    case 8:
                    {
                        throw new TestNotifyException( 8 );
                    }
                    default:
                    {
                        Trace.println( 43, "UNKNOWN_ERROR from writeMsgElement" );
                        throw new TestNotifyException( 0 );
                    }
                }
                break;
            }
            case 1:
            {
                throw new TestNotifyException( 1 );
            }
            case 2:
            {
                throw new TestNotifyException( 2 );
            }
            case 5:
            {
                throw new TestNotifyException( 5 );
            }
            case 14:
            {
                throw new TestNotifyException( 14 );
            }
            case 16:
            {
                throw new TestNotifyException( 16 );
            }
            default:
            {
                Trace.println( 43, "UNKNOWN_ERROR from setUpTraffic" );
                throw new TestNotifyException( 0 );
            }
        }
        }
        finally
        {
            if ( m_SMTPSocket != null )
                m_SMTPSocket.close();
        }
    }

    /**
     * Set up the network stream to the SMTP server.
     *
     * @return a code which indicates what went right or wrong during the setup of the call.
     */
    private int setUpTraffic()
    {
        // open up the socket for SMTP communications
        try
        {
            // SMTP is reached on the fixed port 25, and no connect or read timeout is set here.
            m_SMTPSocket = new Socket( m_MailServerIP, AlertManager.SMTP_PORT );
        }
        catch(Exception e)
        {
            if ( Trace.isTracing( 43 ) )
            {
                Trace.println( 43, "Exception occurred opening Socket to mail server." );
                Trace.println( 43,
                               "Mail Server Name/IP is " + m_MailServerName + " / " +
                                                       ( m_MailServerIP == null ? null : m_MailServerIP.getHostAddress() ) +
                               ". Port used is " + AlertManager.SMTP_PORT );
                Trace.println( 43, e.toString());
                Trace.printStackTrace( 43, e );
            }
            // The code depends on whether the local host was the target, as in the HELO case
            // above.
            if(m_MailServerName == null || m_MailServerName.length() == 0)
                return 14;
            else
                return 1;
        }

        // get input/output streams kicked up to socket
        try
        {
            // Replies are decoded as ISO-8859-1, which maps every byte to a character, but
            // commands are encoded as UTF-8.
            m_Reader = new BufferedReader( new InputStreamReader( m_SMTPSocket.getInputStream(), AlertManager.ISO_LATIN_STR ) );
            m_Writer = new BufferedWriter( new OutputStreamWriter( m_SMTPSocket.getOutputStream(), AlertManager.UTF_DASH_8_STR ) );
        }
        catch ( UnsupportedEncodingException e )
        {
            if ( Trace.isTracing( 43 ) )
            {
                Trace.println( 43, "UnsupportedEncodingException occurred opening input or output stream reader." );
                Trace.println( 43, e.toString());
                Trace.printStackTrace( 43, e );
            }
            return 2;  // really bad...return back now!
        } 
        catch (IOException e)
        {
            if ( Trace.isTracing( 43 ) )
            {
                Trace.println( 43, "UnsupportedEncodingException thrown by Socket.getOutputStream() call." );
                Trace.println( 43, e.toString());
                Trace.printStackTrace( 43, e );
            }
            return 16;
        }
        catch (Exception e )
        {
            if ( Trace.isTracing( 43 ) )
            {
                Trace.println( 43, "Unexpected exception occurred during SMTPTestNotifyThread.setUpTraffic() call." );
                Trace.println( 43, e.toString());
                Trace.printStackTrace( 43, e );
            }
            // Any other exception still returns OK, so the session goes on even if the streams
            // were not set up.
            return RETURN_CODE_OK;
        }

        /* Initial server reply must be 220. */
        return checkForRC( AlertManager.SMTP_SESSION_INITIATION );
    }

    /**
     * Read a (potentially multiple) line SMTP server reply and return true if success.  If a failure occured
     * then the return code is set in <code>m_ReturnCode</code>.
     */
    private boolean readSMTPReply()
    {
        // Sets the failure code to RETURN_ERROR_CODE and clears the reply, so a failed read never
        // leaves a value from an earlier reply.
        m_ReturnCode = RETURN_ERROR_CODE;
        m_ReplyString = null;

        boolean inRead = true;
        if ( Trace.isTracing( 43 ) )
            Trace.println( 43, "Read the email server reply: " );

        while ( inRead )
        {
            try
            {
                m_ReplyString = m_Reader.readLine();
            }
            catch ( IOException e )
            {
                m_ReturnCode = 5;
                return false;
            }
            // verify the reply is decent
            if ( m_ReplyString == null )
            {
                m_ReturnCode = 5;
                return false;
            }
            if ( Trace.isTracing( 43 ) )
                Trace.println( 43, "   server: <" + m_ReplyString + ">" );
            // this might be a multi-line reply, lets check for that
            // if we are in a multi-line, return on next line.
            if ( m_ReplyString.indexOf( AlertManager.MAIL_HYPHEN ) != AlertManager.POSITION_THREE )
            {
                inRead = false;
            }
        }
        return true;
    }

    /**
     * This method verifies the reply with a good return code or checks for 
     * the 451 or 500 code and returns information about.
     *
     * @param replyType the code which identifies what phase the caller is doing
     *                  examining the return code.
     *
     * @return an indication via return code as to what session information was returned from
     *         the mail host.
     */
    private int checkForRC( int replyType )
    {
        int returnValue;
        m_ReplyString = null;
        m_ReturnCode = RETURN_ERROR_CODE;

        if ( !readSMTPReply())
        {
            // we are going to go ahead and immediately return back to the caller
            // as the reply retrieved from the last read was bad!
            return m_ReturnCode;
        }
        // the readSMTPReply() call has set the m_ReplyString if no IOErrors presented..
        // let's parse it to figure out what to do now
        // INFO: TEMPORARY_FAILURE 451
        // INFO: SYNTAX_ERROR 500
        if ( m_ReplyString.indexOf( AlertManager.SMTP_RC_451 ) == AlertManager.START_ZERO )
        {
            return 6;
        }
        if ( m_ReplyString.indexOf( AlertManager.SMTP_RC_500 ) == AlertManager.START_ZERO )
        {
            return 7;
        }

        switch ( replyType )
        {
            case AlertManager.SMTP_HANDSHAKE_HELO:     // HELO
            {
                if ( !m_ReplyString.startsWith( AlertManager.SMTP_RC_250 ) )
                {
                    returnValue = 8;
                    doAReset();
                }
                else
                    returnValue = RETURN_CODE_OK;
                break;
            }
            case AlertManager.SMTP_HANDSHAKE_OTHER:     // MAIL FROM, and the end of the message body
            {
                if ( !m_ReplyString.startsWith( AlertManager.SMTP_RC_250 ) )
                {
                    returnValue = 8;
                    doAReset();
                }
                else
                    returnValue = RETURN_CODE_OK;
                break;
            }
            case AlertManager.SMTP_RCPT:     // RCPT TO
            {
                // A refused recipient returns 9 rather than 8. performOp turns any recipient
                // failure into code 0. 251 accepts the recipient and forwards the mail.
                if ( !m_ReplyString.startsWith( AlertManager.SMTP_RC_250 ) && !m_ReplyString.startsWith( "251" ) )
                {
                    returnValue = 9;
                    doAReset();
                }
                else
                    returnValue = RETURN_CODE_OK;
                break;
            }
            case AlertManager.SMTP_QUIT_SENT:     // QUIT
            {
                // the reply to QUIT is not checked
                returnValue = RETURN_CODE_OK;
                break;
            }
            case AlertManager.SMTP_SENDCONTENT:     // DATA
            {
                // DATA expects 354, which means the server is waiting for the message body, not
                // 250.
                if ( !m_ReplyString.startsWith( AlertManager.SMTP_RC_354 ) )
                {
                    returnValue = 8;
                    doAReset();
                }
                else
                    returnValue = RETURN_CODE_OK;
                break;
            }
            case AlertManager.SMTP_RSET_SENT:     // RSET
            {
                // the reply to RSET is not checked
                returnValue = RETURN_CODE_OK;
                break;
            }
            case AlertManager.SMTP_SESSION_INITIATION:     // initial server greeting
            {
                if ( m_ReplyString.startsWith( AlertManager.SMTP_RC_220 ) )
                {
                    returnValue = RETURN_CODE_OK;
                }
                else
                {
                    // A wrong greeting still sends RSET and QUIT before returning 1.
                    doAReset();
                    returnValue = 1;
                }
                break;
            }
            default:
            {
                // unknown reply type
                returnValue = RETURN_CODE_FAILED;
            }
        }
        return returnValue;
    }

    /**
     * This method writes the command to the server and returns the checked server reply code.
     *
     * @param curProtocolElem the protocol element number.
     * @param msgElement is the string representation form of the protocol element that is to be written.
     *
     * @return 3 if the command could not be written, else the code from checkForRC for the server
     *         reply to the command.
     */
    private int writeMsgElement( int curProtocolElem, String msgElement )
    {
        int returnVal;

        returnVal = writeMsgElement( msgElement );
        if ( returnVal == RETURN_CODE_OK )
            returnVal = checkForRC( curProtocolElem );
        return returnVal;
    }

    /**
     * This method writes the command to the server.
     *
     * @return an integer which is RETURN_CODE_OK, or 3 if an IOException occurred.
     */
    private int writeMsgElement( String msgElement )
    {
        try
        {
            // SMTP commands must end with CRLF, and the flush sends each command before its reply
            // is awaited.
            m_Writer.write( msgElement + AlertManager.SMTP_CRLF );
            m_Writer.flush();
            return RETURN_CODE_OK;
        }
        catch ( IOException e )
        {
            return 3;
        }
        catch(Exception e)
        {
            // Exceptions other than IOException are treated as success, so the caller then waits
            // for a reply to a command that may not have been sent.
            return RETURN_CODE_OK;
        }
    }

    /**
     * Execute the series of steps needed to restart an email session.
     */
    private void doAReset()
    {
        // The RSET and QUIT replies are read but ignored, so a reset never changes the code the
        // caller already has.
        writeMsgElement( AlertManager.SMTP_RSET_SENT, AlertManager.SMTP_RSET );
        callQuit();
    }

    /**
     * Execute the series of steps needed to cleanly quit an email session.
     */
    private void callQuit()
    {
        writeMsgElement( AlertManager.SMTP_QUIT_SENT, AlertManager.SMTP_QUIT );
    }
}
