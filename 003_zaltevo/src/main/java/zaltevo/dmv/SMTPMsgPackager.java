package zaltevo.dmv;

import zaltevo.trace.Trace;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.Base64;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Holds one alert's mail data and writes the mail itself, the part that follows the server's 354
 * reply to DATA, up to and including the end-of-data line. Each recipient asks for one kind of
 * information (SMTPAlertSetting.getInformationToInclude): 100 the event only, 101 the event and
 * the storage array profile, 102 the event with the support bundle attached (multipart/mixed,
 * base64). The test mail carries the test text. The caller reads the server's replies.
 */
class SMTPMsgPackager
{
    /**
     * The same line end as the rest of the SMTP exchange, as the protocol requires CRLF.
     */
    private static final String CRLF = AlertManager.SMTP_CRLF;
    /**
     * The '=' and '_' keep the boundary out of the base64 parts, whose text never holds '-', '_'
     * or a leading '='.
     */
    private static final String BOUNDARY = "=_alert_attachment_boundary";

    private String      m_EmailTimeStamp = null;
    private String      m_FromAddress = null;
    private InetAddress m_MailServerIP = null;
    private String      m_NodeName = null;
    private String      m_FailingHost = null;
    private String      m_FailingIP = null;
    private String      m_AlertErrorCode = null;
    private long        m_AlertTimeStamp = 0;
    private String      m_AlertTimeStampString = null;
    private String      m_AlertMessage = null;
    private Vector      m_AlertSettings = new Vector();
    private String      m_SenderContactInformation = null;
    private String      m_ProfileReport = null;
    private Vector      m_AttachmentFiles = new Vector();

    /**
     * The text of the Date: header.
     */
    public void setEmailTimeStamp( String emailTimeStamp )
    {
        m_EmailTimeStamp = emailTimeStamp;
    }

    public void setFromAddressString( String fromAddress )
    {
        m_FromAddress = fromAddress;
    }

    public String getFromAddressString()
    {
        return m_FromAddress;
    }

    public void setMailServerIP( InetAddress mailServerIP )
    {
        m_MailServerIP = mailServerIP;
    }

    public InetAddress getMailServerIP()
    {
        return m_MailServerIP;
    }

    public void setNodeName( String nodeName )
    {
        m_NodeName = nodeName;
    }

    public void setFailingHost( String failingHost )
    {
        m_FailingHost = failingHost;
    }

    public void setFailingIP( String failingIP )
    {
        m_FailingIP = failingIP;
    }

    /**
     * The alert's error code as hex text.
     */
    public void setAlertErrorCode( String alertErrorCode )
    {
        m_AlertErrorCode = alertErrorCode;
    }

    /**
     * The alert's time in seconds, which the attachment frequency is measured against.
     */
    public void setAlertTimeStamp( long alertTimeStamp )
    {
        m_AlertTimeStamp = alertTimeStamp;
    }

    public long getAlertTimeStamp()
    {
        return m_AlertTimeStamp;
    }

    public void setAlertTimeStampString( String alertTimeStampString )
    {
        m_AlertTimeStampString = alertTimeStampString;
    }

    public void setAlertMessage( String alertMessage )
    {
        m_AlertMessage = alertMessage;
    }

    /**
     * The SMTPAlertSettings of every recipient of this alert.
     */
    public void setAlertSettings( Vector alertSettings )
    {
        m_AlertSettings = alertSettings;
    }

    public Vector getAllAlertSettings()
    {
        return m_AlertSettings;
    }

    public Vector getEmailOnlyAlertSettings()
    {
        return getAlertSettingsFor( SMTPAlertSetting.INCLUDE_EVENT_ONLY );
    }

    public Vector getIncludeProfileAlertSettings()
    {
        return getAlertSettingsFor( SMTPAlertSetting.INCLUDE_PROFILE );
    }

    public Vector getIncludeSupportAlertSettings()
    {
        return getAlertSettingsFor( SMTPAlertSetting.INCLUDE_SUPPORT_DATA );
    }

    /**
     * The recipients' addresses, separated by commas, as the To: header shows them.
     */
    public String getToAddressesString( Vector alertSettings )
    {
        // An empty list gives an empty To: value; every element must be an SMTPAlertSetting or the
        // cast throws.
        StringBuffer addresses = new StringBuffer();
        for ( Enumeration e = alertSettings.elements(); e.hasMoreElements(); )
        {
            addresses.append( ( (SMTPAlertSetting)e.nextElement() ).getDestination() );
            if ( e.hasMoreElements() )
                addresses.append( ", " );
        }
        return addresses.toString();
    }

    public void setSenderContactInformation( String senderContactInformation )
    {
        m_SenderContactInformation = senderContactInformation;
    }

    public void setProfileReport( String profileReport )
    {
        m_ProfileReport = profileReport;
    }

    /**
     * A file attached to the mails of include type 102.
     */
    public void addAttachmentFile( File attachment )
    {
        m_AttachmentFiles.addElement( attachment );
    }

    /**
     * Writes the alert mail for the given recipients and include type.
     *
     * @return 0 when written, -1 when the writer or an attachment failed
     */
    public int sendMail( BufferedWriter writer, Vector alertSettings, int includeType )
    {
        // The body is complete before any header is written, so the profile text can still be
        // appended.
        StringBuffer body = getEventText();

        // A type 101 recipient gets the event text alone when no profile report was set.
        if ( includeType == SMTPAlertSetting.INCLUDE_PROFILE && m_ProfileReport != null )
        {
            body.append( CRLF ).append( SalsaResource.getString( "MAIL_PROFILE_LABEL" ) ).append( CRLF )
                .append( m_ProfileReport ).append( CRLF );
        }
        try
        {
            writeHeaders( writer, MessageFormat.format( SalsaResource.getString( "MAIL_ALERT_SUBJECT" ), new Object[] { m_NodeName } ),
                alertSettings );
            // Type 102 with no attachment files falls back to a single text part, so no empty
            // multipart is ever written.
            if ( includeType == SMTPAlertSetting.INCLUDE_SUPPORT_DATA && !m_AttachmentFiles.isEmpty() )
            {
                // The blank line ends the top-level headers; each part writes its own headers
                // after its boundary line.
                writer.write( "Content-Type: multipart/mixed; boundary=\"" + BOUNDARY + "\"" + CRLF + CRLF );
                writer.write( "--" + BOUNDARY + CRLF );
                writeText( writer, body.toString() );
                for ( Enumeration e = m_AttachmentFiles.elements(); e.hasMoreElements(); )
                {
                    File attachment = (File)e.nextElement();
                    writer.write( "--" + BOUNDARY + CRLF );
                    writer.write( "Content-Type: application/octet-stream; name=\"" + attachment.getName() + "\"" + CRLF );
                    writer.write( "Content-Transfer-Encoding: base64" + CRLF );
                    writer.write( "Content-Disposition: attachment; filename=\"" + attachment.getName() + "\"" + CRLF + CRLF );
                    // The MIME encoder breaks the output into 76-character lines joined by CRLF,
                    // and none starts with a dot, so no dot stuffing is needed; the added CRLF
                    // ends the last line. The whole file is read into memory.
                    writer.write( Base64.getMimeEncoder().encodeToString( Files.readAllBytes( attachment.toPath() ) ) + CRLF );
                }
                // The trailing "--" closes the multipart and must come before the end-of-data
                // line.
                writer.write( "--" + BOUNDARY + "--" + CRLF );
            }
            else
            {
                writeText( writer, body.toString() );
            }
            endMail( writer );
        }
        catch ( IOException ioe )
        {
            // Any failure, an unreadable attachment included, may leave the mail partly written
            // without its end-of-data line.
            Trace.println( 43, "SMTPMsgPackager could not write the alert mail: " + ioe );
            return SMTPNotifyThread.RETURN_CODE_FAILED;
        }
        return SMTPNotifyThread.RETURN_CODE_OK;
    }

    /**
     * Writes the test mail to the recipients set by setAlertSettings.
     *
     * @return 0 when written, 3 when the writer failed
     */
    public int sendTestMail( BufferedWriter writer )
    {
        try
        {
            writeHeaders( writer, MessageFormat.format( SalsaResource.getString( "MAIL_TEST_SUBJECT" ), new Object[] { m_NodeName } ),
                m_AlertSettings );
            writeText( writer, getEventText().toString() );
            endMail( writer );
        }
        catch ( IOException ioe )
        {
            Trace.println( 43, "SMTPMsgPackager could not write the test mail: " + ioe );
            return 3;
        }
        return 0;
    }

    /**
     * Matches the include type exactly, so a recipient with a value other than 100, 101 or 102 is
     * in none of the three lists.
     */
    private Vector getAlertSettingsFor( int includeType )
    {
        Vector alertSettings = new Vector();
        for ( Enumeration e = m_AlertSettings.elements(); e.hasMoreElements(); )
        {
            SMTPAlertSetting alertSetting = (SMTPAlertSetting)e.nextElement();
            if ( alertSetting.getInformationToInclude() == includeType )
                alertSettings.addElement( alertSetting );
        }
        return alertSettings;
    }

    /**
     * One line per value that is set: array, host, IP, code, time, message; then the sender's
     * contact information when there is some.
     */
    private StringBuffer getEventText()
    {
        StringBuffer text = new StringBuffer();
        appendLine( text, "MAIL_NODE_LABEL", m_NodeName );
        appendLine( text, "MAIL_HOST_LABEL", m_FailingHost );
        appendLine( text, "MAIL_HOST_IP_LABEL", m_FailingIP );
        appendLine( text, "MAIL_ERROR_CODE_LABEL", m_AlertErrorCode );
        appendLine( text, "MAIL_TIME_LABEL", m_AlertTimeStampString );
        appendLine( text, "MAIL_MESSAGE_LABEL", m_AlertMessage );
        // Contact information that is blank or only white space is left out.
        if ( m_SenderContactInformation != null && m_SenderContactInformation.trim().length() > 0 )
        {
            text.append( CRLF ).append( SalsaResource.getString( "MAIL_CONTACT_LABEL" ) ).append( CRLF )
                .append( m_SenderContactInformation ).append( CRLF );
        }
        return text;
    }

    private static void appendLine( StringBuffer text, String labelKey, String value )
    {
        // A null value drops the whole line, label included; an empty string still writes the
        // label.
        if ( value != null )
            text.append( SalsaResource.getString( labelKey ) ).append( ' ' ).append( value ).append( CRLF );
    }

    private void writeHeaders( BufferedWriter writer, String subject, Vector alertSettings ) throws IOException
    {
        // No blank line is written here; the multipart Content-Type line or writeText ends the
        // header block.
        writer.write( "Date: " + m_EmailTimeStamp + CRLF );
        writer.write( "From: " + m_FromAddress + CRLF );
        writer.write( "To: " + getToAddressesString( alertSettings ) + CRLF );
        writer.write( "Subject: " + subject + CRLF );
        writer.write( "MIME-Version: 1.0" + CRLF );
    }

    /**
     * A text/plain part: its headers, a blank line, then the text with CRLF line ends and every
     * line that starts with a dot given one more, so no line ends the data early.
     */
    private static void writeText( BufferedWriter writer, String text ) throws IOException
    {
        writer.write( "Content-Type: text/plain; charset=UTF-8" + CRLF );
        writer.write( "Content-Transfer-Encoding: 8bit" + CRLF + CRLF );
        // Bare CR and LF become CRLF. Trailing empty lines are dropped by split, and empty text
        // still writes one empty line.
        String[] lines = text.split( "\r\n|\r|\n" );
        for ( int i = 0; i < lines.length; i++ )
        {
            // For example "a\n.b" is written as "a", CRLF, "..b", CRLF; the server removes the
            // added dot.
            writer.write( ( lines[ i ].startsWith( "." ) ? "." : "" ) + lines[ i ] + CRLF );
        }
    }

    private static void endMail( BufferedWriter writer ) throws IOException
    {
        // A line holding a single dot ends the DATA phase; the flush puts it on the wire before
        // the caller reads the reply.
        writer.write( "." + CRLF );
        writer.flush();
    }
}
