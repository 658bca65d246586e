package alertservers;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDUv1;
import org.snmp4j.Snmp;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultUdpTransportMapping;
import org.subethamail.smtp.helper.SimpleMessageListener;
import org.subethamail.smtp.server.SMTPServer;

/**
 * Stands in for the outside mail server and SNMP trap receiver that the program's alerts go to:
 * a SubEthaSMTP mail server on port 25 and an snmp4j trap receiver on UDP port 162 (the ports
 * the program uses), both bound to one loopback address only. Every mail and trap that arrives
 * is kept and printed.
 *
 * Run: java -cp ... alertservers.LocalAlertServers [loopback address, default 127.0.0.1]
 * (as root, for the ports below 1024), then give that address to the alert dialogs as the mail
 * server and as the trap destination.
 */
public class LocalAlertServers
{
    public static final int SMTP_PORT = 25;
    public static final int SNMP_TRAP_PORT = 162;

    /** One mail as one recipient got it: envelope sender, that recipient and the DATA text. */
    public static class Mail
    {
        public final String from;
        public final String to;
        public final String data;

        Mail(String from, String to, String data)
        {
            this.from = from;
            this.to = to;
            this.data = data;
        }

        public String toString()
        {
            return "MAIL FROM " + from + " TO " + to + "\n" + data;
        }
    }

    /** One trap as the receiver took it: its community and its SNMPv1 trap PDU. */
    public static class Trap
    {
        public final String community;
        public final PDUv1 pdu;

        Trap(String community, PDUv1 pdu)
        {
            this.community = community;
            this.pdu = pdu;
        }

        public String toString()
        {
            return "TRAP community=" + community + " " + pdu;
        }
    }

    private final InetAddress m_Address;
    private final List<Mail> m_Mails = new ArrayList<Mail>();
    private final List<Trap> m_Traps = new ArrayList<Trap>();
    private final boolean m_Print;
    private SMTPServer m_SmtpServer;
    private Snmp m_Snmp;

    public LocalAlertServers(InetAddress address, boolean print)
    {
        if (!address.isLoopbackAddress())
        {
            throw new IllegalArgumentException("only a loopback address: " + address);
        }
        m_Address = address;
        m_Print = print;
    }

    public void start() throws IOException
    {
        m_SmtpServer = SMTPServer.port(SMTP_PORT).bindAddress(m_Address)
            .simpleMessageListener(new SimpleMessageListener()
            {
                public boolean accept(String from, String to)
                {
                    return true;
                }

                public void deliver(String from, String to, InputStream data) throws IOException
                {
                    received(m_Mails, new Mail(from, to, new String(data.readAllBytes(), StandardCharsets.UTF_8)));
                }
            })
            .build();
        m_SmtpServer.start();

        m_Snmp = new Snmp(new DefaultUdpTransportMapping(new UdpAddress(m_Address, SNMP_TRAP_PORT)));
        m_Snmp.addCommandResponder(new CommandResponder()
        {
            public <A extends Address> void processPdu(CommandResponderEvent<A> event)
            {
                if (event.getPDU() instanceof PDUv1)
                {
                    received(m_Traps, new Trap(new String(event.getSecurityName(), StandardCharsets.ISO_8859_1),
                        (PDUv1)event.getPDU()));
                }
            }
        });
        m_Snmp.listen();
    }

    public void stop() throws IOException
    {
        if (m_SmtpServer != null)
        {
            m_SmtpServer.stop();
        }
        if (m_Snmp != null)
        {
            m_Snmp.close();
        }
    }

    private <T> void received(List<T> list, T item)
    {
        synchronized (this)
        {
            list.add(item);
            notifyAll();
        }
        if (m_Print)
        {
            System.out.println(item);
        }
    }

    /** Forgets the mails and traps taken so far. */
    public synchronized void clear()
    {
        m_Mails.clear();
        m_Traps.clear();
    }

    /** The mails taken so far, after waiting up to timeoutMillis for at least count of them. */
    public synchronized List<Mail> waitForMails(int count, long timeoutMillis) throws InterruptedException
    {
        waitFor(m_Mails, count, timeoutMillis);
        return new ArrayList<Mail>(m_Mails);
    }

    /** The traps taken so far, after waiting up to timeoutMillis for at least count of them. */
    public synchronized List<Trap> waitForTraps(int count, long timeoutMillis) throws InterruptedException
    {
        waitFor(m_Traps, count, timeoutMillis);
        return new ArrayList<Trap>(m_Traps);
    }

    private void waitFor(List<?> list, int count, long timeoutMillis) throws InterruptedException
    {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (list.size() < count && System.currentTimeMillis() < end)
        {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
    }

    public static void main(String[] args) throws Exception
    {
        LocalAlertServers servers = new LocalAlertServers(InetAddress.getByName(args.length > 0 ? args[0] : "127.0.0.1"), true);
        servers.start();
        System.out.println("mail server on " + servers.m_Address.getHostAddress() + ":" + SMTP_PORT
            + ", trap receiver on " + servers.m_Address.getHostAddress() + ":" + SNMP_TRAP_PORT + " (Ctrl-C ends)");
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try
            {
                servers.stop();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }));
        Thread.currentThread().join();
    }
}
