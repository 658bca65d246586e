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
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import javax.help.DefaultHelpBroker;
import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.snmp4j.smi.VariableBinding;
import zaltevo.dmv.internal.AlertSetting;
import zaltevo.dmv.internal.DmvDataStore;
import zaltevo.dmv.internal.NodeAlertEvent;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.samworks.alerts.CombinedEmailAlertsDialog;
import zaltevo.shared.AlertInfo;

/**
 * The alert jobs through the alert dialog, AlertManager and MainLogListener, against the local mail
 * server and trap receiver on a loopback address (ports 25 and 162: run as root).
 */
class AlertsTest
{
    static final String SERVER = "127.0.0.25";
    static final String NOTHING_THERE = "127.0.0.26";

    @TempDir
    static File s_Dir;
    static LocalAlertServers s_Servers;
    DmvDataStore m_Store;
    NodeProvider m_Provider;
    AlertManager m_AlertManager;

    @BeforeAll
    static void startServers() throws Exception
    {
        System.setProperty("zaltevo.datadir", s_Dir.getPath());
        s_Servers = new LocalAlertServers(InetAddress.getByName(SERVER), false);
        s_Servers.start();
    }

    @AfterAll
    static void stopServers() throws Exception
    {
        s_Servers.stop();
    }

    @BeforeEach
    void emptyStore() throws Exception
    {
        new File(DmvDataStore.getFileName()).delete();
        new File(DmvDataStore.getBackupFileName()).delete();
        restart();
        s_Servers.clear();
    }

    @AfterEach
    void closeWindows() throws Exception
    {
        onEdt(() -> { for (Window w : Window.getWindows()) w.dispose(); return null; });
    }

    /** The program as it starts: store, provider, alert manager. */
    void restart() throws Exception
    {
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
            AlertUIEmailPanel email = find(dialog, AlertUIEmailPanel.class);
            for (String address : new String[] { "no-at-sign", "old@example.com", "gone@example.com" })
                type(email.m_EmailAddressTextField, address, KeyEvent.VK_ENTER);
            select(find(email, JTable.class), 0);
            type(email.m_EmailAddressTextField, "ops@example.com", KeyEvent.VK_S);
            email.m_EmailReplaceButton.doClick();
            select(find(email, JTable.class), 1);
            email.m_EmailDeleteButton.doClick();
            AlertUISNMPPanel snmp = find(dialog, AlertUISNMPPanel.class);
            snmp.m_SNMPDestinationTextField.setText(SERVER);
            snmp.m_SNMPAddButton.doClick();
            return null;
        });
        waitForDialog(SalsaResource.getString("ALERT_EMAIL_VALID_TITLE"));
        onEdt(() -> { find(dialog, "OK").doClick(); return null; });

        waitUntil(() -> !dialog.isDisplayable()
            && Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("SetAlertEntryThread")));
        restart();
        assertEquals(SERVER, m_AlertManager.getMailServerName());
        assertEquals("array@example.com", m_AlertManager.getMailSenderAddr());
        assertEquals("Lab 2", m_AlertManager.getMailSenderContact());
        assertEquals(Arrays.asList("ops@example.com", SERVER + " (public)"), settings());

        // An unknown mail server is refused and Cancel keeps the saved one.
        AlertUIDialog again = openDialog();
        onEdt(() -> { again.m_MailServerPanel.m_MailServerTextField.setText("no-such-host.invalid");
                      find(again, "OK").doClick(); return null; });
        waitForDialog(SalsaResource.getString("ALERT_GLOBAL_SETTINGS_TITLE"));
        onEdt(() -> { find(again, "Cancel").doClick(); return null; });
        assertEquals(SERVER, m_AlertManager.getMailServerName());
    }

    @Test
    void combinedEmailAlertsDialogSavesTheSender() throws Exception
    {
        CombinedEmailAlertsDialog dialog = onEdt(() -> {
            CombinedEmailAlertsDialog d = new CombinedEmailAlertsDialog(null, m_Provider.getRootNode(), m_AlertManager, false);
            d.showDialog(null, false);
            return d;
        });
        onEdt(() -> {
            AlertUIMailServerPanel sender = find(dialog, AlertUIMailServerPanel.class);
            sender.m_MailServerTextField.setText(SERVER);
            sender.m_MailSenderTextField.setText("array@example.com");
            sender.m_IncludeSenderInfo.setSelected(false);
            find(dialog, "Save").doClick();
            return null;
        });
        waitUntil(() -> { try { return SERVER.equals(new DmvDataStore(false).get("SMTPServerKey")); }
                          catch (Exception e) { return false; } });
        restart();
        assertEquals("array@example.com false", m_AlertManager.getMailSenderAddr() + " " + m_AlertManager.getIncludeSenderInformation());
    }

    @Test
    void testMailAndTestTrapReachTheLocalServers() throws Exception
    {
        AlertUIDialog dialog = openDialog();
        onEdt(() -> {
            dialog.m_MailServerPanel.m_MailServerTextField.setText(SERVER);
            dialog.m_MailServerPanel.m_MailSenderTextField.setText("array@example.com");
            AlertUIEmailPanel email = find(dialog, AlertUIEmailPanel.class);
            type(email.m_EmailAddressTextField, "ops@example.com", KeyEvent.VK_ENTER);
            select(find(email, JTable.class), 0);
            email.m_EmailValidateButton.doClick();
            AlertUISNMPPanel snmp = find(dialog, AlertUISNMPPanel.class);
            snmp.m_SNMPCommunityTextField.setText("lab");
            snmp.m_SNMPDestinationTextField.setText(SERVER);
            snmp.m_SNMPAddButton.doClick();
            select(snmp.m_SNMPTable, 0);
            snmp.m_SNMPValidateButton.doClick();
            return null;
        });
        String testText = SalsaResource.getString("ALERT_TEST_MESSAGE");
        LocalAlertServers.Mail mail = s_Servers.waitForMails(1, 10000).get(0);
        assertEquals("array@example.com ops@example.com", mail.from + " " + mail.to);
        assertTrue(mail.data.contains("\r\nSubject: Test alert: All storage arrays\r\n") && mail.data.contains(testText), mail.data);
        LocalAlertServers.Trap trap = s_Servers.waitForTraps(1, 10000).get(0);
        assertEquals("lab 6 0", trap.community + " " + trap.pdu.getGenericTrap() + " " + trap.pdu.getSpecificTrap());
        assertTrue(trap.pdu.getVariableBindings().stream().map(VariableBinding::toValueString).anyMatch(testText::equals));

        // A mail server that does not answer gives the test's error box.
        onEdt(() -> { dialog.m_MailServerPanel.m_MailServerTextField.setText(NOTHING_THERE);
                      find(dialog, AlertUIEmailPanel.class).m_EmailValidateButton.doClick(); return null; });
        waitForDialog(SalsaResource.getString("OPERATION_ALERT_VALIDATION"));
    }

    @Test
    void alertingErrorsReachTheErrorBoxes() throws Exception
    {
        MainLogListener listener = new MainLogListener(null, m_Provider, m_AlertManager, null);
        AlertManager.setMailServerName(NOTHING_THERE, true);
        AlertManager.setMailSenderAddr("array@example.com", true);
        m_Provider.getRootNode().setSMTPAlertSettings(new SMTPAlertSetting[] { new SMTPAlertSetting("ops@example.com") });
        m_Provider.getRootNode().setSNMPAlertSettings(new SNMPDestination[] { new SNMPDestination("no-such-host.invalid", "public") });
        m_AlertManager.nodeAlerted(new NodeAlertEvent(m_Provider.getRootNode(),
            new AlertInfo(0x10, 1000, "Drive failed Component type: Drive Component location: Tray 1", "")));
        onEdt(() -> { find(waitForDialog(SalsaResource.getString("TITLE_LOG_SNMP_ERROR")), "OK").doClick(); return null; });
        waitForDialog(SalsaResource.getString("TITLE_LOG_EMAIL_ERROR"));
        listener.shutdown();
    }

    AlertUIDialog openDialog() throws Exception
    {
        return onEdt(() -> {
            AlertUIDialog d = new AlertUIDialog(new DefaultHelpBroker(), null, m_Provider.getRootNode(), m_AlertManager);
            d.setVisible(true);
            return d;
        });
    }

    /** The root node's alert settings as text. */
    List<String> settings()
    {
        return Arrays.stream(m_Provider.getRootNode().getAlertSettings()).map(AlertSetting::toString).toList();
    }

    static void type(JTextField field, String text, int lastKey)
    {
        field.setText(text);
        for (KeyListener listener : field.getKeyListeners())
            listener.keyReleased(new KeyEvent(field, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, lastKey, KeyEvent.CHAR_UNDEFINED));
    }

    static void select(JTable table, int row)
    {
        table.setRowSelectionInterval(row, row);
    }

    static <T extends Component> T find(Container container, Class<T> type)
    {
        for (Component c : container.getComponents())
        {
            if (type.isInstance(c))
                return type.cast(c);
            T inside = (c instanceof Container) ? find((Container)c, type) : null;
            if (inside != null)
                return inside;
        }
        return null;
    }

    static AbstractButton find(Container container, String text)
    {
        for (Component c : container.getComponents())
        {
            if (c instanceof AbstractButton && text.equals(((AbstractButton)c).getText()))
                return (AbstractButton)c;
            AbstractButton inside = (c instanceof Container) ? find((Container)c, text) : null;
            if (inside != null)
                return inside;
        }
        return null;
    }

    static Dialog waitForDialog(String title) throws Exception
    {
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
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
            Thread.sleep(100);
        assertTrue(condition.getAsBoolean());
    }

    static <T> T onEdt(Callable<T> work) throws Exception
    {
        FutureTask<T> task = new FutureTask<>(work);
        SwingUtilities.invokeLater(task);
        return task.get(10, TimeUnit.SECONDS);
    }
}
