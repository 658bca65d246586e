/*
 * Sends alert notification emails over a hand-driven SMTP conversation on its own thread, in up to
 * three passes: recipients wanting event data only, then those wanting a profile report, then
 * those wanting a support bundle. run sends the first group straight to sendEmailTo and routes the
 * other two through sortAlertsAndSend, which applies per-recipient delays and falls back to
 * event-only mail when an attachment cannot be produced or sent. sendEmailTo opens a fresh socket
 * for each message and walks the greeting, HELO, MAIL FROM, RCPT TO, DATA, body and QUIT steps.
 * checkForRC judges each reply from what readSMTPReply leaves in the shared m_ReplyString and
 * m_ReturnCode fields. Most failures are traced, reported to the AlertManager as DMVLogEvents, and
 * end with the connection closed.
 */
package zaltevo.dmv;

import zaltevo.dmv.internal.SADeviceNode;
import zaltevo.shared.AlertInfo;
import zaltevo.trace.Trace;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Holds the connection state for one message at a time. Every sendEmailTo call reassigns the
 * socket, reader and writer, so sends must not overlap on one instance.
 */
class SMTPNotifyThread extends Thread {

    /**
     * Sent as the HELO argument when AlertManager.m_LocalDMVHostIP has not been set; see
     * initialize.
     */
    public static final String LOOP_BACK_STR = "127.0.0.1";
    /**
     * Read once when the class loads. If the property is unset this is null, and new File(null,
     * name) then gives a path relative to the current working directory.
     */
    public static String       SUPPORT_BUNDLE_DIRECTORY = System.getProperty("zaltevo.datadir");
    public static String       SUPPORT_BUNDLE_FILENAME = "SupportBundle.zip";

    /**
     * The send helpers return these two values, and callers test only for RETURN_CODE_FAILED to
     * stop early.
     */
    public static final int RETURN_CODE_FAILED = -1;
    public static final int RETURN_CODE_OK     = 0;

    /**
     * Sentinel stored in m_ReturnCode before each reply is read, so a value left from an earlier
     * exchange is not taken as the current result.
     */
    public static final int RETURN_ERROR_CODE = Integer.MAX_VALUE;

    /**
     * Receives the DMVLogEvents fired by the failure paths.
     */
    private AlertManager     m_AlertManager;

    // error
    private DMVLogEvent      m_SMTPLogEvent;
    /**
     * Replaced by setUpTraffic for each message and released by close.
     */
    private Socket           m_SMTPSocket;
    /**
     * Localized error text, looked up through SalsaResource just before each DMVLogEvent is built.
     */
    private String           m_SMTPErrStr;

    // connection
    private String           m_SMTPHeloHostIPStr;
    /**
     * Counts 550 replies to RCPT TO. It starts at zero and is only ever incremented, so rejections
     * add up across every sendEmailTo call this thread makes and are compared with the size of
     * getAllAlertSettings.
     */
    private int              m_BadAddrCnt = 0;
    /**
     * Both streams wrap the current socket and are created in setUpTraffic. The writer is also
     * handed to the packager to stream the message body.
     */
    private BufferedReader   m_Reader;
    private BufferedWriter   m_Writer;

    // email alerts to send
    private SMTPMsgPackager m_MessagePackager;
    /**
     * sortAlertsAndSend locks this node's time-stamp map and asks the node to create support
     * bundles.
     */
    private SADeviceNode     m_SADeviceNode;

    // alert whose profile report may be attached to the email
    private AlertInfo        m_AlertInfo;

    // reply string & return code
    private String           m_ReplyString;
    /**
     * Set together with m_ReplyString by readSMTPReply and checkForRC; checkForRC returns it when
     * a read fails.
     */
    private int              m_ReturnCode;

    /**
     * Only stores references and picks the HELO host; no network work happens until run.
     */
    public SMTPNotifyThread(SMTPMsgPackager smtpMsgPackager, AlertManager alertManager, SADeviceNode saDeviceNode, AlertInfo alertInfo) {
        m_MessagePackager  = smtpMsgPackager;
        m_AlertManager      = alertManager;
        m_SADeviceNode      = saDeviceNode;
        m_AlertInfo         = alertInfo;

        initialize();
    }

    /**
     * The three passes run in order, each in its own SMTP session. A failed pass is only traced
     * and does not stop the later passes.
     */
    public void run() {
    	int retVal;
        // check tuples which require only the event data to be sent in the email
        int numberOfEventOnlyAlertSettings = m_MessagePackager.getEmailOnlyAlertSettings().size();
        // No connection is opened when no recipient asked for event data only.
        if(numberOfEventOnlyAlertSettings > 0) {
	        retVal = sendEmailTo(m_MessagePackager.getEmailOnlyAlertSettings(), SMTPAlertSetting.INCLUDE_EVENT_ONLY);
	        if (retVal != RETURN_CODE_OK) {
	            if (Trace.isTracing(43)) {

	                Trace.println(43, "Emails with include value of " + SMTPAlertSetting.getInformationToIncludeStringFor(SMTPAlertSetting.INCLUDE_EVENT_ONLY) + " failed to send to  " + m_MessagePackager.getToAddressesString(m_MessagePackager.getEmailOnlyAlertSettings()));
	            }
	        }
        }

        // check tuples requiring the attachment of the profile data
        if(m_MessagePackager.getIncludeProfileAlertSettings().size() > 0) {
            sortAlertsAndSend(m_MessagePackager.getIncludeProfileAlertSettings(), SMTPAlertSetting.INCLUDE_PROFILE);
        }

        // check tuples requiring the attachment of the support bundle
        if(m_MessagePackager.getIncludeSupportAlertSettings().size() > 0) {
            sortAlertsAndSend(m_MessagePackager.getIncludeSupportAlertSettings(), SMTPAlertSetting.INCLUDE_SUPPORT_DATA);
        }
    }

      /**
       * Opens the socket to the packager's mail server on AlertManager.SMTP_PORT, wraps its
       * streams, then reads the server greeting, which must pass the SESSION_INITIATION case of
       * checkForRC. Each failure returns RETURN_CODE_FAILED, and sendEmailTo then closes whatever
       * was opened.
       */
      private int setUpTraffic() {

            try {
                m_SMTPSocket = new Socket( m_MessagePackager.getMailServerIP(), AlertManager.SMTP_PORT);
            } catch(Exception e) {
                if ( Trace.isTracing(43) ) {
                    Trace.println(43, "Exception occurred opening Socket to mail server.");
                    Trace.println(43,"Mail Server Name / IP is "+
                    				   m_MessagePackager.getMailServerIP().getHostName() +" / "+
                    				   m_MessagePackager.getMailServerIP().getHostAddress()+". "
                                       +"Port used is "+AlertManager.SMTP_PORT);
                    Trace.println(43, e.toString());
                    Trace.printStackTrace(43,e);
                }
                m_SMTPErrStr = SalsaResource.getString("SMTP_SOCKET_ERROR");
                m_SMTPLogEvent = new DMVLogEvent(this, m_SMTPErrStr, 10);
                m_AlertManager.fireDMVLogEvent(m_SMTPLogEvent);
                return SMTPNotifyThread.RETURN_CODE_FAILED;
            }

          // all set, create reader/writer
            try {
                  // Replies are decoded and commands encoded with two different charsets named by
                  // AlertManager constants. The same writer later carries the message body.
                  m_Reader = new BufferedReader(new InputStreamReader(m_SMTPSocket.getInputStream(), AlertManager.ISO_LATIN_STR));
                  m_Writer = new BufferedWriter(new OutputStreamWriter(m_SMTPSocket.getOutputStream(),AlertManager.UTF_DASH_8_STR));
            } catch (java.io.UnsupportedEncodingException uee) {
                if ( Trace.isTracing(43) ) {
                    Trace.println(43, "UnsupportedEncodingException occurred opening input or output stream reader.");
                    Trace.println(43, uee.toString());
                    Trace.printStackTrace(43,uee);
                }
                m_SMTPErrStr = SalsaResource.getString("UNSUPPORTED_ENCODE_ERROR");
                m_SMTPLogEvent = new DMVLogEvent(this, m_SMTPErrStr, 18);
                m_AlertManager.fireDMVLogEvent(m_SMTPLogEvent);
                return SMTPNotifyThread.RETURN_CODE_FAILED;
            } catch (java.io.IOException ioe) {
                if ( Trace.isTracing(43) ) {
                    Trace.println(43, "UnsupportedEncodingException thrown by Socket.getOutputStream() call.");
                    Trace.println(43, ioe.toString());
                    Trace.printStackTrace(43,ioe);
                }
                m_SMTPErrStr = SalsaResource.getString("SMTP_STREAM_ERROR");
                m_SMTPLogEvent = new DMVLogEvent(this, m_SMTPErrStr, 11);
                m_AlertManager.fireDMVLogEvent(m_SMTPLogEvent);
                return SMTPNotifyThread.RETURN_CODE_FAILED;
            } catch (Exception e) {
                if ( Trace.isTracing(43) ) {
                    Trace.println(43, "Unexpected exception occurred during SMTPNotifyThread.setUpTraffic() call.");
                    Trace.println(43, e.toString());
                    Trace.printStackTrace(43,e);
                }
                return SMTPNotifyThread.RETURN_CODE_FAILED;
            }

            // The server speaks first. Reading its greeting here, before HELO is written, keeps
            // each later reply paired with the command that caused it.
            return checkForRC(AlertManager.SMTP_SESSION_INITIATION);
      }

      /**
       * Writes one command, then reads and judges its reply. The write's own result is not
       * checked, so the outcome rests on the reply read. A failed write has already fired its own
       * log event.
       */
      private int writeMsgElement(int expectedReturnCode, String outString) {

           writeMsgElement(outString);
           return checkForRC(expectedReturnCode);
      }

      /**
       * Appends AlertManager.SMTP_CRLF and flushes at once, so the command reaches the server
       * before the caller blocks reading the reply.
       */
      private int writeMsgElement(String out) {

          try {
            m_Writer.write(out+AlertManager.SMTP_CRLF);

            m_Writer.flush();
          } catch (java.io.IOException io) {

            m_SMTPErrStr = SalsaResource.getString("SMTP_SEND_IOERROR");
            m_SMTPLogEvent = new DMVLogEvent(this, m_SMTPErrStr, 11);
            m_AlertManager.fireDMVLogEvent(m_SMTPLogEvent);

            if ( Trace.isTracing(43) ) {
                Trace.println(43, "Exception occurred in SMTPNotifyThread.writeMsgElement()");
                Trace.println(43, io.toString());
            }
            return SMTPNotifyThread.RETURN_CODE_FAILED;
          } catch (Exception e) {
              if ( Trace.isTracing(43) ) {
                  Trace.println(43, "Exception occurred in SMTPNotifyThread.writeMsgElement()");
                  Trace.println(43, e.toString());
              }
              return SMTPNotifyThread.RETURN_CODE_FAILED;
          }

          return SMTPNotifyThread.RETURN_CODE_OK;
      }

      /**
       * Reads lines until the last line of one reply and leaves that line in m_ReplyString. It
       * returns false, with m_ReturnCode set to RETURN_CODE_FAILED, on an I/O error, any other
       * exception, or end of stream. True says only that a complete reply arrived, not that it was
       * accepted.
       */
      private boolean readSMTPReply() {

          m_ReturnCode = RETURN_ERROR_CODE;
          m_ReplyString = null;

          // A multi-line reply has a '-' right after the three digit code
          // on every line but the last; keep reading until the last line.
          boolean readNext = true;

          if (Trace.isTracing(43)) {

              Trace.println(43, "Read the email server reply: ");
          }

          while(readNext) {
            try {
                  m_ReplyString = m_Reader.readLine();
              } catch (java.io.IOException io) {
                if ( Trace.isTracing(43) ) {
                    Trace.println(43, "IOException occurred in SMTPNotifyThread.readLine().");
                    Trace.println(43, io.toString());
                }

                m_SMTPErrStr = SalsaResource.getString("SMTP_SEND_IOERROR");
                m_SMTPLogEvent = new DMVLogEvent(this, m_SMTPErrStr, 11);
                m_AlertManager.fireDMVLogEvent(m_SMTPLogEvent);

                m_ReturnCode = SMTPNotifyThread.RETURN_CODE_FAILED;
                return false;

              }catch (Exception e) {
                if ( Trace.isTracing(43) ) {
                    Trace.println(43, "Exception in SMTPNotifyThread.readLine()");
                    Trace.println(43, e.toString());
                }

                m_ReturnCode = SMTPNotifyThread.RETURN_CODE_FAILED;
                return false;

              }

              // readLine returns null when the server has closed the connection; that case is
              // handled like an I/O failure.
              if(m_ReplyString == null) {

                if ( Trace.isTracing(43) ) {
                    Trace.println(43, "SMTPNotifyThread.readLine(): Null readStr.");
                }
                m_SMTPErrStr = SalsaResource.getString("SMTP_SEND_IOERROR");
                m_SMTPLogEvent = new DMVLogEvent(this, m_SMTPErrStr, 11);
                m_AlertManager.fireDMVLogEvent(m_SMTPLogEvent);

                m_ReturnCode = SMTPNotifyThread.RETURN_CODE_FAILED;
                return false;

              }

                if (Trace.isTracing(43)) {

                    Trace.println(43, "   server: <" + m_ReplyString + ">");
                }

                // indexOf finds only the first hyphen, so a line whose first hyphen is elsewhere,
                // or that has none, ends the loop. On a continuation line readNext stays true, and
                // the next line overwrites m_ReplyString.
                if(m_ReplyString.indexOf('-') != AlertManager.POSITION_THREE) {

                  readNext = false;
                }

            }

            return true;
      }

      /**
       * Reads one complete server reply and judges it for the step named by
       * operationSequenceIndex: 0 HELO, 1 MAIL FROM (also the end of the message body), 2 RCPT
       * TO, 3 DATA, 4 QUIT, 5 RSET, 6 greeting. Returns RETURN_CODE_OK or RETURN_CODE_FAILED; on a
       * failed read it returns m_ReturnCode, which readSMTPReply has set to RETURN_CODE_FAILED.
       */
      private int checkForRC(int operationSequenceIndex) {

          // Reset first, so a failed read cannot leave an earlier reply to be judged.
          m_ReplyString = null;
          m_ReturnCode = RETURN_ERROR_CODE;

          if ( Trace.isTracing(43) ) {

              Trace.println(43, "Entered SMTPNotifyThread.checkForRC(): RC = " + operationSequenceIndex);
          }

          if (!readSMTPReply()) {

            if ( Trace.isTracing(43) ) {
                Trace.println(43, "Error for SMTPNotifyThread.checkForRC() in readline(). ");
            }

            return m_ReturnCode;

          }

          // These two codes fail every step alike, before the per-step switch, each with its own
          // log text. Neither path sends RSET or QUIT.
          if (m_ReplyString.indexOf(AlertManager.SMTP_RC_451) == AlertManager.START_ZERO) {

            if ( Trace.isTracing(43) ) {
                Trace.println(43, "SMTPNotifyThread.checkForRC() : Unexpected return code " + AlertManager.SMTP_RC_451);
            }

            m_SMTPErrStr = SalsaResource.getString("SMTP_TIMEOUT_ERROR");
            m_SMTPLogEvent = new DMVLogEvent(this, m_SMTPErrStr, 13);
            m_AlertManager.fireDMVLogEvent(m_SMTPLogEvent);
            return SMTPNotifyThread.RETURN_CODE_FAILED;

          }

          if (m_ReplyString.indexOf(AlertManager.SMTP_RC_500) == AlertManager.START_ZERO) {

            if ( Trace.isTracing(43) ) {
                Trace.println(43, "SMTPNotifyThread.checkForRC() : Unexpected return code " + AlertManager.SMTP_RC_500);
            }

            m_SMTPErrStr = SalsaResource.getString("SMTP_UNKNOWNCMD_ERROR");
            m_SMTPLogEvent = new DMVLogEvent(this, m_SMTPErrStr, 14);
            m_AlertManager.fireDMVLogEvent(m_SMTPLogEvent);
            return SMTPNotifyThread.RETURN_CODE_FAILED;

          }

          // operationSequenceIndex related cases
          switch (operationSequenceIndex) {

              // A rejected HELO fails without RSET or QUIT; sendEmailTo then just closes the
              // socket.
              case AlertManager.SMTP_HANDSHAKE_HELO:   { // HELO

                if (m_ReplyString.startsWith(AlertManager.SMTP_RC_250)) {
                    return SMTPNotifyThread.RETURN_CODE_OK;
                }
                if ( Trace.isTracing(43) ) {
                    Trace.println(43, "SMTPNotifyThread.checkForRC : unexpected return code following HELO.");
                }
                m_SMTPErrStr = SalsaResource.getString("SMTP_TRANSPORT_ERROR");
                m_SMTPLogEvent = new DMVLogEvent(this, m_SMTPErrStr, 6);
                m_AlertManager.fireDMVLogEvent(m_SMTPLogEvent);
                return SMTPNotifyThread.RETURN_CODE_FAILED;

              }


              // Also used after the message body, whose acceptance is checked against the same
              // SMTP_RC_250 prefix. Unlike HELO, a failure here sends RSET and QUIT through
              // doAReset before returning.
              case AlertManager.SMTP_HANDSHAKE_OTHER: { // MAIL FROM

                if (m_ReplyString.startsWith(AlertManager.SMTP_RC_250)) {
                    return SMTPNotifyThread.RETURN_CODE_OK;
                }

                if ( Trace.isTracing(43) ) {
                    Trace.println(43, "SMTPNotifyThread.checkForRC : unexpected return code following handshake.");
                }

                m_SMTPErrStr = SalsaResource.getString("SMTP_TRANSPORT_ERROR");
                m_SMTPLogEvent = new DMVLogEvent(this, m_SMTPErrStr, 6);
                m_AlertManager.fireDMVLogEvent(m_SMTPLogEvent);
                doAReset();
                return SMTPNotifyThread.RETURN_CODE_FAILED;

              }

              case AlertManager.SMTP_RCPT: { // RCPT TO

                // 251: the server accepts the recipient and forwards the mail.
                if (m_ReplyString.startsWith(AlertManager.SMTP_RC_250) || m_ReplyString.startsWith("251")) {
                    return SMTPNotifyThread.RETURN_CODE_OK;
                }

                if (m_ReplyString.startsWith(AlertManager.SMTP_RC_550)) {  // RC 550 is a mail to address not found error

                      // A rejected recipient is skipped, and the send goes on while the running
                      // count stays below the size of getAllAlertSettings. For example, with three
                      // settings overall, the first two 550 replies return OK and the third fails
                      // the send with RSET and QUIT.
                      m_BadAddrCnt++;
                      if (m_BadAddrCnt >= m_MessagePackager.getAllAlertSettings().size()) {
                          if ( Trace.isTracing(43) ) {
                              Trace.println(43, "SMTPNotifyThread.checkForRC : no valid TO ADDRESSes were found, SMTP error 550 for all TO ADDRESSES");
                          }
                            m_SMTPErrStr = SalsaResource.getString("SMTP_INVALID_TOADDRESS_ERROR");
                            m_SMTPLogEvent = new DMVLogEvent(this, m_SMTPErrStr, 17);
                            m_AlertManager.fireDMVLogEvent(m_SMTPLogEvent);
                            doAReset();
                            return SMTPNotifyThread.RETURN_CODE_FAILED;

                      }

                      return SMTPNotifyThread.RETURN_CODE_OK;

                } else {

                  if ( Trace.isTracing(43) ) {
                      Trace.println(43, "SMTPNotifyThread.checkForRC : unexpected return code following RCPT TO.");
                  }

                  m_SMTPErrStr = SalsaResource.getString("SMTP_TRANSPORT_ERROR");
                  m_SMTPLogEvent = new DMVLogEvent(this, m_SMTPErrStr, 6);
                  m_AlertManager.fireDMVLogEvent(m_SMTPLogEvent);
                  doAReset();
                  return SMTPNotifyThread.RETURN_CODE_FAILED;

                }

              }

              case AlertManager.SMTP_SENDCONTENT: { // DATA

                  // DATA must be answered with the SMTP_RC_354 prefix before the body may be
                  // written.
                  if (m_ReplyString.startsWith(AlertManager.SMTP_RC_354)) {
                      return SMTPNotifyThread.RETURN_CODE_OK;
                  }

                  if ( Trace.isTracing(43) ) {
                      Trace.println(43, "SMTPNotifyThread.checkForRC : unexpected return code following SENDCONTENT.");
                  }

                  m_SMTPErrStr = SalsaResource.getString("SMTP_TRANSPORT_ERROR");
                  m_SMTPLogEvent = new DMVLogEvent(this, m_SMTPErrStr, 6);
                  m_AlertManager.fireDMVLogEvent(m_SMTPLogEvent);

                  doAReset();
                  return SMTPNotifyThread.RETURN_CODE_FAILED;
              }

              // A reply without the SMTP_RC_221 prefix breaks out of the switch and reaches the
              // final RETURN_CODE_FAILED. callQuit ignores that result anyway.
              case AlertManager.SMTP_QUIT_SENT: { // QUIT

                if (m_ReplyString.startsWith(AlertManager.SMTP_RC_221)) {
                    return SMTPNotifyThread.RETURN_CODE_OK;
                }

                break;
              }

              // Any reply to RSET that passed the 451 and 500 checks counts as success, which lets
              // doAReset go on to QUIT.
              case AlertManager.SMTP_RSET_SENT: { // RSET

                return SMTPNotifyThread.RETURN_CODE_OK;
              }

              // The greeting read by setUpTraffic lands here. A greeting without the SMTP_RC_220
              // prefix is logged with the socket error text and answered with RSET and QUIT.
              case AlertManager.SMTP_SESSION_INITIATION: { // session initiation

                if (m_ReplyString.startsWith(AlertManager.SMTP_RC_220)) {
                    return SMTPNotifyThread.RETURN_CODE_OK;
              }

              if ( Trace.isTracing(43) ) {
                  Trace.println(43, "SMTPNotifyThread.checkForRC : unexpected return code for session initiation.");
              }

              m_SMTPErrStr = SalsaResource.getString("SMTP_SOCKET_ERROR");
              m_SMTPLogEvent = new DMVLogEvent(this, m_SMTPErrStr, 10);
              m_AlertManager.fireDMVLogEvent(m_SMTPLogEvent);

              doAReset();
              return SMTPNotifyThread.RETURN_CODE_FAILED;
            }
        }

        // Reached from the QUIT case and for any step index the switch does not list.
        return SMTPNotifyThread.RETURN_CODE_FAILED;
      }

      /**
       * Recovery after a rejected reply: RSET, then QUIT, each written and its reply read through
       * checkForRC. Neither result is passed back. The RSET and QUIT cases never call doAReset
       * again, so the recursion stops there.
       */
      private void doAReset() {

          writeMsgElement(AlertManager.SMTP_RSET_SENT, AlertManager.SMTP_RSET);
          callQuit();
      }

      /**
       * Sends QUIT and reads its reply; both callers discard the result.
       */
      private void callQuit()  {

          writeMsgElement(AlertManager.SMTP_QUIT_SENT, AlertManager.SMTP_QUIT);
      }

      /**
       * Closes the socket and the reader and only flushes the writer, swallowing each IOException.
       * The null checks cover a failure on the first message, before the streams existed.
       */
      private void close() {

          if(m_SMTPSocket != null) {

            try { m_SMTPSocket.close(); } catch(java.io.IOException ioe) { }
          }

          if(m_Reader != null) {

            try { m_Reader.close(); } catch(java.io.IOException ioe) {}
          }

          if(m_Writer != null) {

              try { m_Writer.flush(); } catch(java.io.IOException ioe) { }

          }
      }

      /**
       * Fixes the HELO argument once, at construction: the text form of
       * AlertManager.m_LocalDMVHostIP, or LOOP_BACK_STR when that field is null.
       */
      private void initialize() {

          setName("SMTPNotifyThread");

          if( AlertManager.m_LocalDMVHostIP!= null) {

            m_SMTPHeloHostIPStr = AlertManager.m_LocalDMVHostIP.getHostAddress();

          } else { // HOST IP never set, use loop back...

            m_SMTPHeloHostIPStr = SMTPNotifyThread.LOOP_BACK_STR;
          }

      }

    /**
     * Create the support bundle as zip file and return a File object for it.
     *
     * The support bundle is created in the SUPPORT_BUNDLE_DIRECTORY location,
     * using the name SUPPORT_BUNDLE_FILENAME.
     *
     * @return File The support bundle. null if there's been an error.
     */
    private File createSupportBundle() {

      // The path is built before the node check; a null node returns null without touching the
      // file.
      File supportBundle = new File(SUPPORT_BUNDLE_DIRECTORY,SUPPORT_BUNDLE_FILENAME);
      if (m_SADeviceNode == null) {

          return null;
      }

     // The node writes the zip to that path. A return of 0 is taken as success and the same File
     // is returned; any other code is traced and gives null.
     int errorCode = m_SADeviceNode.createSupportBundle(supportBundle);

     if (errorCode == 0) {

          return supportBundle;
     }

     if (Trace.isTracing(43)) {
         Trace.println(43, "Error creating support bundle for node : "
                                + m_SADeviceNode + "\r\nReturn code : "
                                + errorCode);
     }
     return null;
    }

    /**
     * Get the profile report from the alert info.
     *
     * @return The profile report of the device
     */
    private String getProfileReport() {
        // A null m_AlertInfo makes this throw NullPointerException. Both callers wrap the call in
        // catch (Exception) and count that as a failed send.
        return m_AlertInfo.getProfile();
    }

    /**
     * Send an email with payload data with the associated tuples, and includeType
     *
     * @param alertSettings The tuple of information for this email if
     *                      there is an event/trap information to be sent
     *                      along with the email
     * @param includeType   100 for event data only, 101 to include the profile,
     *                      or 102 to include the support bundle
     *
     * @return -1 if failed to send, otherwise the result of sending the message
     */
    private int sendEmailTo(Vector alertSettings, int includeType) {

        // Runs one complete SMTP session for one message to every setting in alertSettings:
        // connect and greeting, HELO, MAIL FROM, one RCPT TO per setting, DATA, the packaged body,
        // then QUIT. Any step returning RETURN_CODE_FAILED closes the connection and returns at
        // once. For rejected replies after HELO, checkForRC has already sent RSET and QUIT.
        int returnValue = 0;

        returnValue = setUpTraffic();

        if (returnValue == SMTPNotifyThread.RETURN_CODE_FAILED) {
            close();
            return returnValue;
        }
        Trace.println(43, "SMTPNotifyThread -- HeloHost: " + m_SMTPHeloHostIPStr);
        returnValue = writeMsgElement(AlertManager.SMTP_HANDSHAKE_HELO, AlertManager.SMTP_HELO + m_SMTPHeloHostIPStr);
        if (returnValue == SMTPNotifyThread.RETURN_CODE_FAILED) {
            close();
            return returnValue;
        }

        returnValue = writeMsgElement(AlertManager.SMTP_HANDSHAKE_OTHER, AlertManager.SMTP_FROM + m_MessagePackager.getFromAddressString());
        if (returnValue == SMTPNotifyThread.RETURN_CODE_FAILED) {
            close();
            return returnValue;
        }

        /*
         *  A 550 reply (invalid email address) for a recipient is tolerated
         *  until every configured address has been rejected.
         */
        SMTPAlertSetting smtpSetting;
        // An empty vector sends no RCPT TO and goes straight to DATA.
        for (Enumeration e = alertSettings.elements() ;e.hasMoreElements();) {
            smtpSetting = (SMTPAlertSetting)e.nextElement();
            String rcpt_to = AlertManager.SMTP_TO + smtpSetting.getDestination();
            returnValue = writeMsgElement(AlertManager.SMTP_RCPT, rcpt_to);
            if (returnValue == SMTPNotifyThread.RETURN_CODE_FAILED) {
                if (Trace.isTracing(43)) {
                    Trace.println(43, "Failed to send alert email to recipient : " + rcpt_to);
                }
                close();
                return returnValue;
            }
        }

        returnValue = writeMsgElement(AlertManager.SMTP_SENDCONTENT, AlertManager.SMTP_DATA);
        if (returnValue == SMTPNotifyThread.RETURN_CODE_FAILED) {
            close();
            return returnValue;
        }

        // sendMail writes the message body through the same writer; the server's reply to the end
        // of the body is checked as for MAIL FROM (250), and that result is what this method
        // returns on success.
        returnValue = m_MessagePackager.sendMail(m_Writer, alertSettings, includeType);
        if (returnValue == SMTPNotifyThread.RETURN_CODE_OK) {
            returnValue = checkForRC(AlertManager.SMTP_HANDSHAKE_OTHER);
        }

        if (returnValue == SMTPNotifyThread.RETURN_CODE_FAILED) {
           close();
           return returnValue;
        }

        // The QUIT result does not change the return value.
        callQuit();
        close();  // end of an attempt to send a single message

        return returnValue;
    }

    /**
     * Sorting the alerts and actually sending the notification of alerts.
     *
     * @param alertSettings The tuple of information for this email if
     *                      there is an event/trap information to be sent
     *                      along with the email
     * @param includeType   101 to include the profile, or 102 to include
     *                      the support bundle
     */
    private void sortAlertsAndSend(Vector alertSettings, int includeType) {

        // Splits the settings into those sent now with the requested attachment and those sent as
        // event-only mail. Settings with notification frequency 0 start in the immediate group.
        // The others join it only when their destination has no stored attachment time stamp, or
        // the stored one is older than their delay.
        SMTPAlertSetting smtpSetting; // Temporary reference
        String alertToAddress;

        Vector immediateSend = new Vector(); // Alerts to be sent in the current cycle
        Vector delayedAlert = new Vector(); // Alerts sent with event data only
        Vector timedSettings = new Vector(); // Alerts limited by a notification delay

        Long recAlertTimeStamp;
        int sentStatus;

        for (Enumeration e = alertSettings.elements(); e.hasMoreElements();){
    	    smtpSetting = (SMTPAlertSetting)e.nextElement();

    	    if (smtpSetting.getNotificationFrequency() == 0){
    		    immediateSend.addElement(smtpSetting);
    	    } else {
    		    timedSettings.addElement(smtpSetting);
    	    }
        }

        // Make sure that no asynchronous access to the time stamps takes place
        synchronized (m_SADeviceNode.getEmailAttachmentTimeStamps()){

            // The lock on the time-stamp map is held through bundle creation, the attachment send
            // and updateTimestamps. Other holders of that map therefore wait for the whole SMTP
            // session.
            for (Enumeration e = timedSettings.elements(); e.hasMoreElements();){
        	    smtpSetting = (SMTPAlertSetting)e.nextElement();
        	    alertToAddress = (String)smtpSetting.getDestination();
        	    // Time stamps are keyed by destination string. Example: alert time stamp 1000,
        	    // stored 940, delay 60 gives 60 <= 60, so the setting is delayed. With 939 stored,
        	    // the difference is 61 and it is sent now.
        	    recAlertTimeStamp = (Long)m_SADeviceNode.getEmailAttachmentTimeStamps()
        	                                                  .get(alertToAddress);

        	    // Delay this alert if the last attachment was sent within the configured delay
        	    if (recAlertTimeStamp != null
        	            && m_MessagePackager.getAlertTimeStamp() - recAlertTimeStamp.longValue() <= smtpSetting.getDelayInSeconds()){
        		    delayedAlert.addElement(smtpSetting);
        	    } else {
        		    immediateSend.addElement(smtpSetting);
        	    }
        	} // end for loop

            // Only settings sent now need an attachment, so no bundle or profile work happens when
            // none remain.
            if (immediateSend.size() > 0) {
                if (includeType == SMTPAlertSetting.INCLUDE_SUPPORT_DATA) {
                    // When the node forbids bundle collection, the profile report is sent instead
                    // under INCLUDE_PROFILE. A missing or empty profile counts as a failure.
                    if (m_SADeviceNode.doAllArraysAllowSupportBundleCollection()) {
                        try {
                            // Make a support bundle and catch error
                            File tempSupportBundle = createSupportBundle();

                            // A null from createSupportBundle makes exists() throw, and the catch
                            // below turns that into RETURN_CODE_FAILED. A bundle file absent after
                            // creation fails the same way.
                            if (tempSupportBundle.exists()){
                                // The file is added to the packager before sendEmailTo, so it is
                                // in place when the packager writes the body.
                                m_MessagePackager.addAttachmentFile(tempSupportBundle);
                                sentStatus = sendEmailTo(immediateSend, includeType);
                            }else{
                                sentStatus = RETURN_CODE_FAILED;
                            }
                        } catch (Exception e){
                            sentStatus = RETURN_CODE_FAILED;
                        }
                    } else {
                        // support bundle collection not allowed, send the profile instead
                        try {
                            String profileToInclude = getProfileReport();
                            if ((profileToInclude!= null) && (profileToInclude.length() > 0)){
                                m_MessagePackager.setProfileReport(profileToInclude);
                                sentStatus = sendEmailTo(immediateSend, SMTPAlertSetting.INCLUDE_PROFILE);
                            } else {
                                sentStatus = RETURN_CODE_FAILED;
                            }
                        } catch (Exception e){
                            sentStatus = RETURN_CODE_FAILED;
                        }
                    }
                } else {
                    // A missing or empty profile report fails this step rather than sending the
                    // mail without it.
                    try {
                        String profileToInclude = getProfileReport();
                        if ((profileToInclude!= null) && (profileToInclude.length() > 0)) {
                            m_MessagePackager.setProfileReport(getProfileReport());
                            sentStatus = sendEmailTo(immediateSend, includeType);
                        } else {
                            sentStatus = RETURN_CODE_FAILED;
                        }
                    } catch (Exception e){
                        sentStatus = RETURN_CODE_FAILED;
                    }
                }

                if (sentStatus == RETURN_CODE_OK) { //success
                    // Time stamps are updated for the recipients sent to now, not the delayed ones.
                    m_SADeviceNode.updateTimestamps(immediateSend, m_MessagePackager.getAlertTimeStamp());
                	if ( Trace.isTracing(43) ){
                		Trace.println(43, "Emails with include value of "
                                            + SMTPAlertSetting.getInformationToIncludeStringFor(includeType)
                                            + " were sent successfully to "
                                            + m_MessagePackager.getToAddressesString(immediateSend));
                	}
                } else {
                    // retry these recipients with event data only
                	delayedAlert.addAll(immediateSend);
                	if ( Trace.isTracing(43) ){
                		Trace.println(43, "Emails with include value of "
                                            + SMTPAlertSetting.getInformationToIncludeStringFor(includeType)
                                            + " failed to include the requested information. Will attempt to send"
                                            + " again with event only to "
                                            + m_MessagePackager.getToAddressesString(immediateSend));
                	}
                }
            }
	    }

        //Send the delayedAlert as a separate notification. Eventonly data
        if (delayedAlert.size() > 0){
        	// Runs after the lock is released, as a separate SMTP session. It covers both the
        	// settings held back by their delay and those whose attachment send failed, so those
        	// recipients get the event data in a second session. A failure here is only traced.
        	sentStatus = sendEmailTo(delayedAlert, SMTPAlertSetting.INCLUDE_EVENT_ONLY);
          if (sentStatus != SMTPNotifyThread.RETURN_CODE_OK){
            if ( Trace.isTracing(43) ){
            	Trace.println(43, "Emails with include value of "
            			                                 + SMTPAlertSetting.getInformationToIncludeStringFor(SMTPAlertSetting.INCLUDE_EVENT_ONLY)
            			                                 + " failed to send to  "
            			                                 + m_MessagePackager.getToAddressesString(delayedAlert));
            }
          }
        }
    }
}
