/*
 * Drives the alert dialogs on the Swing event thread and checks the settings they save and the
 * mails and traps that alerts produce. A mail server and a trap receiver capture messages for each
 * test. The setup runs in a fixed order: once per class, the data directory is set and the servers
 * start. Before each test, the store files are deleted, the store, provider and alert manager are
 * rebuilt, and captured messages are cleared. After each test, the provider stops and every window
 * is disposed. Assertions go through onEdt for Swing work and through waitUntil or waitForDialog
 * for results that arrive on other threads.
 */
package zaltevo.dmv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import alertservers.LocalAlertServers;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import javax.help.DefaultHelpBroker;
import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.snmp4j.PDUv1;
import org.snmp4j.smi.VariableBinding;
import org.subethamail.smtp.RejectException;
import org.subethamail.smtp.server.SMTPServer;
import zaltevo.dmv.internal.AlertSetting;
import zaltevo.dmv.internal.DmvDataStore;
import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.internal.NodeAlertEvent;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.internal.SYMbolDeviceFactory;
import zaltevo.samworks.alerts.CombinedEmailAlertsDialog;
import zaltevo.shared.AlertInfo;
import zaltevo.trace.Trace;

/**
 * The alert jobs through the alert dialogs, AlertManager and MainLogListener, against the local mail
 * server and trap receiver on a loopback address (ports 25 and 162: run as root).
 */
class AlertsTest
{
    // A loopback address of its own each run, so runs side by side do not share the fixed ports.
    static final int RUN = new java.util.Random().nextInt(64000);
    /**
     * RUN is 0..63999, so RUN / 250 is 0..255 and 1 + RUN % 250 is 1..250, both valid octets; for
     * example RUN = 1234 gives 127.25.4.235. The three addresses differ only in the second octet,
     * and only SERVER gets the shared servers.
     */
    static final String SERVER = "127.25." + (RUN / 250) + "." + (1 + RUN % 250);
    /**
     * No server in this class is bound here, so mail sent to this address finds nothing listening.
     */
    static final String NOTHING_THERE = "127.26." + (RUN / 250) + "." + (1 + RUN % 250);
    /**
     * Only the refusing-server test binds a server here, one that rejects every message.
     */
    static final String REFUSING = "127.27." + (RUN / 250) + "." + (1 + RUN % 250);

    /**
     * Static, so one directory serves every test in the class, both as the data directory and as
     * the support bundle directory.
     */
    @TempDir
    static File s_Dir;
    /**
     * Shared by all tests and cleared before each one, so waitForMails and waitForTraps count only
     * the current test's messages.
     */
    static LocalAlertServers s_Servers;
    DmvDataStore m_Store;
    NodeProvider m_Provider;
    AlertManager m_AlertManager;

    @BeforeAll
    static void startServers() throws Exception
    {
        System.setProperty("zaltevo.datadir", s_Dir.getPath());
        SMTPNotifyThread.SUPPORT_BUNDLE_DIRECTORY = s_Dir.getPath();    // read at class load, maybe by an earlier test
        s_Servers = new LocalAlertServers(InetAddress.getByName(SERVER), false);
        s_Servers.start();
    }

    @BeforeEach
    void emptyStore() throws Exception
    {
        // The temp directory outlives each test, so the store and its backup are deleted before
        // the rebuild to stop one test's settings leaking into the next.
        new File(DmvDataStore.getFileName()).delete();
        new File(DmvDataStore.getBackupFileName()).delete();
        restart();
        s_Servers.clear();
    }

    @AfterEach
    void closeWindows() throws Exception
    {
        // One test starts the provider, so it is stopped here. Disposing every window clears
        // leftover dialogs and message boxes, so a later waitForDialog cannot match a stale box
        // with the same title.
        m_Provider.stop();
        onEdt(() -> { for (Window w : Window.getWindows()) w.dispose(); return null; });
    }

    /** The program as it starts: store, provider, alert manager. */
    void restart() throws Exception
    {
        // Called after a save so that the assertions that follow read the values through a fresh
        // store, provider and alert manager rather than the objects the dialog wrote through.
        m_Store = new DmvDataStore(true);
        m_Provider = new NodeProvider(m_Store);
        m_AlertManager = new AlertManager(m_Store, m_Provider);
    }

    @Test
    void alertDialogSavesMailServerRecipientsAndTrapDestinations() throws Exception
    {
        AlertUIDialog dialog = openDialog();
        onEdt(() -> {
            dialog.m_MailServerPanel.m_MailServerTextField.setText(SERVER);
            dialog.m_MailServerPanel.m_MailSenderTextField.setText("array@example.com");
            dialog.m_MailServerPanel.m_SenderContactInformation.setText("Lab 2");
            AlertUIEmailPanel email = find(dialog, AlertUIEmailPanel.class, null);
            for (String address : new String[] { "no-at-sign", "old@example.com", "gone@example.com" })
                type(email.m_EmailAddressTextField, address, KeyEvent.VK_ENTER);
            select(find(email, JTable.class, null), 0);
            // A last key other than Enter leaves the address in the field without adding it, for
            // the Replace button to take.
            type(email.m_EmailAddressTextField, "ops@example.com", KeyEvent.VK_S);
            email.m_EmailReplaceButton.doClick();
            select(find(email, JTable.class, null), 1);
            email.m_EmailDeleteButton.doClick();
            AlertUISNMPPanel snmp = find(dialog, AlertUISNMPPanel.class, null);
            addTrapDestination(snmp, "public", "127.0.0.27");
            addTrapDestination(snmp, "lab", SERVER);
            select(snmp.m_SNMPTable, 0);
            snmp.m_SNMPDestinationTextField.setText("127.0.0.28");
            snmp.m_SNMPReplaceButton.doClick();
            select(snmp.m_SNMPTable, 1);
            snmp.m_SNMPDeleteButton.doClick();
            return null;
        });
        waitForDialog(SalsaResource.getString("ALERT_EMAIL_VALID_TITLE"));
        onEdt(() -> { find(dialog, AbstractButton.class, "OK").doClick(); return null; });

        // The dialog going away is not enough: the save finishes only when the thread named
        // SetAlertEntryThread ends, and restart must not read the store before then.
        waitUntil(() -> !dialog.isDisplayable()
            && Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("SetAlertEntryThread")));
        restart();
        // The three values are joined into one string so that a failure shows all of them at once.
        assertEquals(SERVER + " array@example.com Lab 2", m_AlertManager.getMailServerName() + " "
            + m_AlertManager.getMailSenderAddr() + " " + m_AlertManager.getMailSenderContact());
        assertEquals(Arrays.asList("ops@example.com", SERVER + " (lab)"),
            Arrays.stream(m_Provider.getRootNode().getAlertSettings()).map(AlertSetting::toString).toList());

        // An unknown mail server is refused, and Cancel keeps the saved one.
        AlertUIDialog again = openDialog();
        // The .invalid top-level domain is reserved and never resolves, so the OK press must be
        // refused with the global settings box.
        onEdt(() -> { again.m_MailServerPanel.m_MailServerTextField.setText("no-such-host.invalid");
                      find(again, AbstractButton.class, "OK").doClick(); return null; });
        waitForDialog(SalsaResource.getString("ALERT_GLOBAL_SETTINGS_TITLE"));
        // Cancel after the refusal must leave the mail server that was saved earlier.
        onEdt(() -> { find(again, AbstractButton.class, "Cancel").doClick(); return null; });
        assertEquals(SERVER, m_AlertManager.getMailServerName());
    }

    @Test
    void replaceTakesNoMalformedOrListedAddress() throws Exception
    {
        AlertUIDialog dialog = openDialog();
        // The component tree is searched on the event thread, and the panel found is reused in the
        // later tasks.
        AlertUIEmailPanel email = onEdt(() -> find(dialog, AlertUIEmailPanel.class, null));
        onEdt(() -> {
            type(email.m_EmailAddressTextField, "ops@example.com", KeyEvent.VK_ENTER);
            type(email.m_EmailAddressTextField, "lab@example.com", KeyEvent.VK_ENTER);
            for (String address : new String[] { "no-at-sign", "LAB@example.com" }) {
                select(find(email, JTable.class, null), 0);
                type(email.m_EmailAddressTextField, address, KeyEvent.VK_S);
                email.m_EmailReplaceButton.doClick();
            }
            return null;
        });
        // Only the malformed address is expected to raise this box.
        waitForDialog(SalsaResource.getString("ALERT_EMAIL_VALID_TITLE"));
        assertEquals("ops@example.com", onEdt(() -> find(email, JTable.class, null).getValueAt(0, 0)));
    }

    @Test
    void combinedEmailAlertsDialogSavesTheSender() throws Exception
    {
        onEdt(() -> {
            CombinedEmailAlertsDialog dialog = new CombinedEmailAlertsDialog(null, m_Provider.getRootNode(), m_AlertManager, false);
            dialog.showDialog(null, false);
            AlertUIMailServerPanel sender = find(dialog, AlertUIMailServerPanel.class, null);
            sender.m_MailServerTextField.setText(SERVER);
            sender.m_MailSenderTextField.setText("array@example.com");
            sender.m_IncludeSenderInfo.setSelected(false);
            find(dialog, AbstractButton.class, "Save").doClick();
            return null;
        });
        // Polls a newly opened store until the server key holds SERVER; a read that throws counts
        // as not saved yet.
        waitUntil(() -> { try { return SERVER.equals(new DmvDataStore(false).get("SMTPServerKey")); }
                          catch (Exception e) { return false; } });
        restart();
        // The unchecked box must come back as false after the rebuild.
        assertEquals("array@example.com false", m_AlertManager.getMailSenderAddr() + " " + m_AlertManager.getIncludeSenderInformation());
    }

    @Test
    void testMailAndTestTrapReachTheLocalServers() throws Exception
    {
        AlertUIDialog dialog = openDialog();
        onEdt(() -> {
            dialog.m_MailServerPanel.m_MailServerTextField.setText(SERVER);
            dialog.m_MailServerPanel.m_MailSenderTextField.setText("array@example.com");
            AlertUIEmailPanel email = find(dialog, AlertUIEmailPanel.class, null);
            type(email.m_EmailAddressTextField, "ops@example.com", KeyEvent.VK_ENTER);
            select(find(email, JTable.class, null), 0);
            // With row 0 selected, Validate sends a test mail to that recipient; the SNMP Validate
            // button likewise sends a test trap to the selected destination.
            email.m_EmailValidateButton.doClick();
            AlertUISNMPPanel snmp = find(dialog, AlertUISNMPPanel.class, null);
            addTrapDestination(snmp, "lab", SERVER);
            select(snmp.m_SNMPTable, 0);
            snmp.m_SNMPValidateButton.doClick();
            return null;
        });
        String testText = SalsaResource.getString("ALERT_TEST_MESSAGE");
        // Waits up to 10000 ms for one mail and takes it.
        LocalAlertServers.Mail mail = s_Servers.waitForMails(1, 10000).get(0);
        assertEquals("array@example.com ops@example.com", mail.from + " " + mail.to);
        // The second argument is the failure message, so a failure prints the whole mail. The
        // subject names all storage arrays because the dialog was opened for the root node.
        assertTrue(mail.data.contains("\r\nSubject: Test alert: All storage arrays\r\n") && mail.data.contains(testText), mail.data);
        LocalAlertServers.Trap trap = s_Servers.waitForTraps(1, 10000).get(0);
        // Generic trap 6 is the SNMPv1 enterprise-specific type, here with specific code 0.
        assertEquals("lab 6 0", trap.community + " " + trap.pdu.getGenericTrap() + " " + trap.pdu.getSpecificTrap());
        assertTrue(values(trap.pdu).contains(testText));

        // A mail server that does not answer gives the test's error box.
        onEdt(() -> {
            dialog.m_MailServerPanel.m_MailServerTextField.setText(NOTHING_THERE);
            AlertUIEmailPanel email = find(dialog, AlertUIEmailPanel.class, null);
            find(email, JTable.class, null).clearSelection();    // the row is chosen again, as after editing the server
            select(find(email, JTable.class, null), 0);
            email.m_EmailValidateButton.doClick();
            return null;
        });
        // Nothing answers at NOTHING_THERE, so the test mail fails with the validation box.
        waitForDialog(SalsaResource.getString("OPERATION_ALERT_VALIDATION"));
    }

    @Test
    void anArrayAlertMailsWhatEachRecipientAskedForAndTrapsEachDestination() throws Exception
    {
        // Each field is separated by " | ": address, name, identifier, status and event text.
        // After the factory is added, discovery yields this one array as node 0.
        File arrays = new File(s_Dir, "arrays.txt");
        Files.writeString(arrays.toPath(), "127.0.0.2 | Finance | 6000A1B2C3D4E5F6000000004A1B2C3D | needs-attention | "
            + "2801 Drive failed. Component type: Drive Component location: Tray 1, slot 4\n");
        System.setProperty("zaltevo.arrays.file", arrays.getPath());
        m_Provider.addDeviceFactory(new SYMbolDeviceFactory(m_Provider));
        m_Provider.mergeDiscoveredNodes(m_Provider.discoverAllDeviceNodes());
        DomainNode array = m_Provider.getNodes()[0];
        // Through recipient, each setting gets an include value (100, 101 or 102) and a frequency
        // in hours (0 or 2). The assertions below show 100 gets the event alone, 101 adds the Name
        // line, and 102 attaches SupportBundle.zip.
        array.setSMTPAlertSettings(new SMTPAlertSetting[] { recipient("event@x.org", 100, 0), recipient("profile@x.org", 101, 0),
                                                            recipient("bundle@x.org", 102, 0), recipient("hourly@x.org", 101, 2) });
        array.setSNMPAlertSettings(new SNMPDestination[] { new SNMPDestination(SERVER, "public") });
        AlertManager.setMailServerName(SERVER, true);
        AlertManager.setMailSenderAddr("array@example.com", true);

        m_Provider.start();    // the first contact passes the array's alert on
        // Four mails are expected, one per recipient.
        List<LocalAlertServers.Mail> mails = s_Servers.waitForMails(4, 10000);
        assertTrue(mail(mails, "event@x.org").contains("\r\nSubject: Storage array alert: Finance\r\n"));
        assertTrue(mail(mails, "event@x.org").contains("Event error code: 2801\r\n"));
        assertTrue(!mail(mails, "event@x.org").contains("Name: Finance") && mail(mails, "profile@x.org").contains("Name: Finance"));
        assertTrue(mail(mails, "bundle@x.org").contains("Content-Disposition: attachment; filename=\"SupportBundle.zip\""));
        assertTrue(mail(mails, "hourly@x.org").contains("Name: Finance"));
        PDUv1 trap = s_Servers.waitForTraps(1, 10000).get(0).pdu;
        // The default packager sets its enterprise OID with specific trap 1.
        assertEquals(SNMPMsgPackager.ENTERPRISE_OID + " 1", trap.getEnterprise() + " " + trap.getSpecificTrap());
        assertTrue(values(trap).contains("Tray 1, slot 4"));

        // An hour later the hourly recipient gets the event only; the other trap format is asked for.
        long now = System.currentTimeMillis() / 1000;
        // The property is set only around this one alert, and the trap must then carry the other
        // packager's enterprise OID. It is cleared right after so that later alerts use the
        // default format again.
        System.setProperty("storageManager", "6");
        s_Servers.clear();
        // Times here are in seconds: now + 3600 is one hour on, still inside the 2-hour frequency,
        // so the hourly recipient gets no Name line.
        m_AlertManager.nodeAlerted(new NodeAlertEvent(array, new AlertInfo(0x2801, now + 3600, "Fan failed", "Name: Finance")));
        System.clearProperty("storageManager");
        assertTrue(!mail(s_Servers.waitForMails(4, 10000), "hourly@x.org").contains("Name: Finance"));
        assertEquals(SNMPMsgPackagerDell.ENTERPRISE_OID, s_Servers.waitForTraps(1, 10000).get(0).pdu.getEnterprise());
        // Two hours after its last profile it gets the profile again.
        s_Servers.clear();
        // now + 7300 is 100 s past 2 × 3600 = 7200, so the profile is due again.
        m_AlertManager.nodeAlerted(new NodeAlertEvent(array, new AlertInfo(0x2801, now + 7300, "Fan failed", "Name: Finance")));
        assertTrue(mail(s_Servers.waitForMails(4, 10000), "hourly@x.org").contains("Name: Finance"));
    }

    @Test
    void anAlertWithoutALocationOrTracedForANodeThatIsNoArrayIsMailed() throws Exception
    {
        // The alert text has a component type but no location, and the root node is not an array;
        // the mail must still go out.
        m_AlertManager.nodeAlerted(new NodeAlertEvent(mailRootAlertsThrough(SERVER), new AlertInfo(0x10, 1000, "Fan failed. Component type: Fan", "")));
        assertTrue(mail(s_Servers.waitForMails(1, 10000), "ops@example.com").contains("Event message: Fan failed. Component type: Fan"));
        // The try and finally make sure tracing is switched off even if the alert throws, so later
        // tests run without it.
        Trace.getTrace().enableComponents(new int[] { 43 }, new File(s_Dir, "trace.txt").getPath());
        try { m_AlertManager.nodeAlerted(new NodeAlertEvent(m_Provider.getRootNode(), new AlertInfo(0x10, 1000, "Fan failed", ""))); }
        finally { Trace.getTrace().disableAll(); }
        // Captured mails were not cleared in between, so two means the traced alert was mailed as
        // well.
        assertEquals(2, s_Servers.waitForMails(2, 10000).size());
    }

    @Test
    void aMailTheServerRefusesAfterItsTextReachesTheErrorBox() throws Exception
    {
        // Binds on the same SMTP port but at the REFUSING address; the handler receives the mail
        // text and then rejects it with 554.
        SMTPServer refusing = SMTPServer.port(LocalAlertServers.SMTP_PORT).bindAddress(InetAddress.getByName(REFUSING))
            .messageHandler((context, from, to, data) -> { throw new RejectException(554, "Refused"); }).build();
        refusing.start();
        // With the listener in place, alert errors appear as message boxes titled TITLE_LOG_...,
        // which answer reads.
        MainLogListener listener = new MainLogListener(null, m_Provider, m_AlertManager, null);
        try {
            m_AlertManager.nodeAlerted(new NodeAlertEvent(mailRootAlertsThrough(REFUSING), new AlertInfo(0x10, 1000, "Fan failed", "")));
            assertEquals(SalsaResource.getString("SMTP_TRANSPORT_ERROR"), answer("TITLE_LOG_EMAIL_ERROR"));
            // The test mail to the same server gives the test's error box.
            AlertUIDialog dialog = openDialog();
            onEdt(() -> { AlertUIEmailPanel email = find(dialog, AlertUIEmailPanel.class, null);
                          select(find(email, JTable.class, null), 0);
                          email.m_EmailValidateButton.doClick(); return null; });
            waitForDialog(SalsaResource.getString("OPERATION_ALERT_VALIDATION"));
        }
        finally { listener.shutdown(); refusing.stop(); }
    }

    @Test
    void alertingErrorsReachTheErrorBoxes() throws Exception
    {
        MainLogListener listener = new MainLogListener(null, m_Provider, m_AlertManager, null);
        // Nothing listens at NOTHING_THERE, so the mail fails with the socket error; the trap
        // destination cannot be resolved, so it fails with the unknown-host error.
        AlertManager.setMailServerName(NOTHING_THERE, true);
        AlertManager.setMailSenderAddr("array@example.com", true);
        DomainNode root = m_Provider.getRootNode();
        root.setSMTPAlertSettings(new SMTPAlertSetting[] { new SMTPAlertSetting("ops@example.com") });
        root.setSNMPAlertSettings(new SNMPDestination[] { new SNMPDestination("no-such-host.invalid", "public") });
        NodeAlertEvent alert = new NodeAlertEvent(root, new AlertInfo(0x10, 1000, "Drive failed Component type: Drive Component location: Tray 1", ""));
        m_AlertManager.nodeAlerted(alert);
        assertEquals(SalsaResource.getString("SNMP_UNKNOWNHOST_ERROR"), answer("TITLE_LOG_SNMP_ERROR"));
        assertEquals(SalsaResource.getString("SMTP_SOCKET_ERROR"), answer("TITLE_LOG_EMAIL_ERROR"));

        // A program that starts with a stored mail server that cannot be found sends no mail.
        root.setSNMPAlertSettings(null);
        m_Store.put("SMTPServerKey", "no-such-host.invalid", false);
        m_Store.put("SMTPSenderKey", "array@example.com", false);
        // m_MailServerIP is static, so without this it would carry over from the manager above;
        // clearing it makes the new manager work only from the stored values.
        AlertManager.m_MailServerIP = null;
        new AlertManager(m_Store, m_Provider).nodeAlerted(alert);
        assertEquals(SalsaResource.getString("MAIL_SERVER_NOTFOUND"), answer("TITLE_LOG_EMAIL_ERROR"));
        listener.shutdown();
    }

    /** The text of the error box with the title (a key), which is then answered. */
    static String answer(String titleKey) throws Exception
    {
        Dialog box = waitForDialog(SalsaResource.getString(titleKey));
        // The same event-thread task presses OK and reads the text area. Because waitForDialog
        // matches only showing boxes, a later call with the same title then waits for a new box.
        return onEdt(() -> { find(box, AbstractButton.class, "OK").doClick(); return find(box, JTextArea.class, null).getText(); });
    }

    /** The root node, whose alerts are mailed to ops@example.com through the mail server at the address. */
    DomainNode mailRootAlertsThrough(String server) throws Exception
    {
        AlertManager.setMailServerName(server, true);
        AlertManager.setMailSenderAddr("array@example.com", true);
        DomainNode root = m_Provider.getRootNode();
        // Replaces any recipients on the root with this single address.
        root.setSMTPAlertSettings(new SMTPAlertSetting[] { new SMTPAlertSetting("ops@example.com") });
        return root;
    }

    AlertUIDialog openDialog() throws Exception
    {
        return onEdt(() -> {
            AlertUIDialog d = new AlertUIDialog(new DefaultHelpBroker(), null, m_Provider.getRootNode(), m_AlertManager);
            d.setVisible(true);
            return d;
        });
    }

    /**
     * Fills in both fields and presses Add; it touches Swing components, so callers run it inside
     * onEdt.
     */
    static void addTrapDestination(AlertUISNMPPanel snmp, String community, String destination)
    {
        snmp.m_SNMPCommunityTextField.setText(community);
        snmp.m_SNMPDestinationTextField.setText(destination);
        snmp.m_SNMPAddButton.doClick();
    }

    static SMTPAlertSetting recipient(String address, int include, int hours)
    {
        // The include value and frequency are passed through unchanged.
        SMTPAlertSetting setting = new SMTPAlertSetting(address);
        setting.setInformationToInclude(include);
        setting.setNotificationFrequency(hours);
        return setting;
    }

    static String mail(List<LocalAlertServers.Mail> mails, String to)
    {
        // Returns the first mail sent to the address, or "" if there is none, so contains-checks
        // fail cleanly rather than throwing.
        return mails.stream().filter(m -> m.to.equals(to)).map(m -> m.data).findFirst().orElse("");
    }

    static List<String> values(PDUv1 trap)
    {
        return trap.getVariableBindings().stream().map(VariableBinding::toValueString).toList();
    }

    /** Text typed into a field: its key listeners hear the last key released. */
    static void type(JTextField field, String text, int lastKey)
    {
        // Only keyReleased is called, directly and with a synthetic event (time 0, no modifiers,
        // the given key code, no character). Listeners that act on press or typed events see
        // nothing.
        field.setText(text);
        for (KeyListener listener : field.getKeyListeners())
            listener.keyReleased(new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, 0, lastKey, KeyEvent.CHAR_UNDEFINED));
    }

    static void select(JTable table, int row)
    {
        // Selects exactly one row, replacing any earlier selection.
        table.setRowSelectionInterval(row, row);
    }

    /** The first component of the type inside the container (a button: with that text). */
    static <T extends Component> T find(Container container, Class<T> type, String text)
    {
        for (Component c : container.getComponents())
        {
            // Depth-first search: a matching component wins before its children. The cast to
            // AbstractButton happens only when text is given, so callers pass text only when
            // searching for buttons.
            if (type.isInstance(c) && (text == null || text.equals(((AbstractButton)c).getText())))
                return type.cast(c);
            T inside = (c instanceof Container) ? find((Container)c, type, text) : null;
            if (inside != null)
                return inside;
        }
        // Null means nothing matched anywhere in the tree.
        return null;
    }

    static Dialog waitForDialog(String title) throws Exception
    {
        // A one-element array lets the lambda record its result. Later matches overwrite earlier
        // ones, so with several showing boxes of the same title, the last in Window.getWindows
        // order is returned.
        Dialog[] found = new Dialog[1];
        waitUntil(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof Dialog && w.isShowing() && title.equals(((Dialog)w).getTitle()))
                    found[0] = (Dialog)w;
            return found[0] != null;
        });
        return found[0];
    }

    static void waitUntil(BooleanSupplier condition) throws Exception
    {
        // Up to 100 polls 100 ms apart, about 10 s. The final assertTrue tests the condition once
        // more and fails the test if it still does not hold.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
            Thread.sleep(100);
        assertTrue(condition.getAsBoolean());
    }

    static <T> T onEdt(Callable<T> work) throws Exception
    {
        // The work runs as a task queued on the event thread. get waits up to 10 s and rethrows a
        // failure from the work wrapped in an ExecutionException. Calling this from the event
        // thread itself would block the thread the task needs, and so time out.
        FutureTask<T> task = new FutureTask<>(work);
        SwingUtilities.invokeLater(task);
        return task.get(10, TimeUnit.SECONDS);
    }
}
