/*
 * Runs EventMonitor against a temporary data folder and a one-line arrays file, both named through
 * system properties that setUp resets before every test. A test may first call manageLab to store
 * the Lab array with alert destinations, then start() builds and loads the monitor. It then checks
 * the log lines, the properties and monitor files, or the mail and traps received by local
 * servers. The logger lambda records each entry as "level message" in a synchronized list, because
 * entries can arrive from the monitor's threads. tearDown shuts the monitor down and waits for its
 * collector thread so that no test inherits it.
 */
package zaltevo.dmv.pm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import alertservers.LocalAlertServers;
import zaltevo.dmv.SMTPAlertSetting;
import zaltevo.dmv.SNMPDestination;
import zaltevo.dmv.internal.DmvDataStore;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.internal.SYMbolDeviceFactory;
import zaltevo.shared.SystemLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.Path;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The persistent monitor's jobs, run through EventMonitor on the stand-in arrays.
 */
class EventMonitorTest
{
    /**
     * World wide name of the only array in the arrays file; the collector's per-array files are
     * named after it, as in RLS.<name>.csv.
     */
    private static final String LAB = "6000A1B2C3D4E5F6000000004A1B2C5F";
    /**
     * The expected header lines end with the platform separator, so comparisons built with it
     * match on every platform.
     */
    private static final String NL = System.getProperty("line.separator");
    /**
     * One day in milliseconds (24 × 60 × 60 × 1000 = 86,400,000), used to place end dates a day
     * before and after now.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /** PMUtilities reads the data folder once per process, so every test uses the same one. */
    @TempDir
    static File s_Dir;
    private File m_Data;
    private File m_Arrays;
    /**
     * Rises by 2000 ms on every write, so each rewrite of the arrays file carries a later
     * modification time than the one before.
     */
    private long m_ArraysTime = System.currentTimeMillis();
    private final List<String> m_Log = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Records "level message", so the tests expect strings such as "6 " followed by the resource
     * text.
     */
    private final SystemLogger m_Logger = (message, level) -> m_Log.add(level + " " + message);
    private EventMonitor m_Monitor;

    @BeforeEach
    void setUp() throws Exception
    {
        m_Data = new File(s_Dir, "data");
        if (m_Data.exists())
        {
            // Deletes deepest paths first: in reverse sorted order a folder's entries come before
            // the folder, so each folder is empty when it is deleted.
            Files.walk(m_Data.toPath()).sorted(Collections.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
        m_Data.mkdir();
        // The path stays the same in every test, because the folder is read only once per process;
        // only its contents are renewed.
        System.setProperty("zaltevo.datadir", m_Data.getPath());
        m_Arrays = new File(s_Dir, "arrays.txt");
        System.setProperty("zaltevo.arrays.file", m_Arrays.getPath());
        // Each test starts with the Lab array optimal and no alert in the file.
        writeArrays("");
    }

    @AfterEach
    void tearDown() throws Exception
    {
        if (m_Monitor != null)
        {
            m_Monitor.shutDownMonitor();
            // Found by thread name, because the monitor does not hand out its collector thread.
            Thread collector = collector();
            if (collector != null)
            {
                // Waits at most 5 s, so a collector that does not stop cannot hang the run.
                collector.join(5000);
            }
        }
        System.clearProperty("zaltevo.datadir");
        System.clearProperty("zaltevo.arrays.file");
    }

    /**
     * Writes the single Lab line as "address | label | name | state | alert"; an empty alert
     * reports none.
     */
    private void writeArrays(String alert) throws Exception
    {
        // Written beside the file and moved over it, so a poll never reads it half written.
        File written = new File(m_Arrays.getPath() + ".new");
        Files.writeString(written.toPath(), "127.0.0.6 | Lab | " + LAB + " | optimal | " + alert + "\n");
        // Without a new time a poller that keys on the modification time could miss a rewrite that
        // lands within the same second.
        m_ArraysTime += 2000;
        written.setLastModified(m_ArraysTime);
        Files.move(written.toPath(), m_Arrays.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    /** The store the windows leave: the Lab array managed, alerting a mail recipient and a trap destination. */
    private void manageLab() throws Exception
    {
        // Builds the store as the windows would: the provider discovers the array at the Lab
        // address, the root node gets one mail recipient and one trap destination, the mail server
        // and sender go into the store, and flush followed by stop writes it all out before the
        // monitor reads it.
        DmvDataStore store = new DmvDataStore(true);
        NodeProvider provider = new NodeProvider(store);
        provider.addDeviceFactory(new SYMbolDeviceFactory(provider));
        provider.mergeDiscoveredNodes(provider.discoverDeviceNodes(InetAddress.getByName("127.0.0.6")));
        provider.getRootNode().setSMTPAlertSettings(new SMTPAlertSetting[] { new SMTPAlertSetting("admin@example.com") });
        provider.getRootNode().setSNMPAlertSettings(new SNMPDestination[] { new SNMPDestination("127.0.0.25", "public") });
        store.put("SMTPServerKey", "127.0.0.25", false);
        store.put("SMTPSenderKey", "monitor@example.com", false);
        provider.flush();
        provider.stop();
    }

    private void start() throws Exception
    {
        // Each call makes a fresh monitor, so tearDown shuts down only the last one.
        m_Monitor = new EventMonitor(m_Logger);
        m_Monitor.loadMonitor();
    }

    private static Thread collector()
    {
        // Returns null when no live thread has that name, and the callers check for that.
        for (Thread thread : Thread.getAllStackTraces().keySet())
        {
            if (thread.getName().equals("DATA_COLLECTOR_THREAD") && thread.isAlive())
            {
                return thread;
            }
        }
        return null;
    }

    @Test
    void startLoadsAndWritesTheCaptureHours_aBadDataFolderLogsTheDataStoreError() throws Exception
    {
        // A plain file in place of the data folder makes the store fail, so the only entry logged
        // is the data store error at level 3.
        System.setProperty("zaltevo.datadir", m_Arrays.getPath());
        start();
        assertEquals(List.of("3 " + PMResource.getString("PM_DATASTORE_DIR_ERROR")), m_Log);

        m_Log.clear();
        System.setProperty("zaltevo.datadir", m_Data.getPath());
        manageLab();
        start();
        // After a good load the log holds exactly one entry, the level 6 loaded message.
        assertEquals(List.of("6 " + PMResource.getString("PM_LOADED")), m_Log);
        Properties hours = new Properties();
        hours.load(new FileInputStream(new File(m_Data, "PMServer.properties")));
        // No properties file existed before this start, so these are the hours the monitor wrote
        // itself: 23 for RLS and 22 for SAS.
        assertEquals("23", hours.getProperty("RLS_capture_start_time"));
        assertEquals("22", hours.getProperty("SAS_capture_start_time"));
    }

    @Test
    void anAlertOfAnArrayIsMailedAndTrappedWhileTheMonitorRuns() throws Exception
    {
        LocalAlertServers servers = new LocalAlertServers(InetAddress.getByName("127.0.0.25"), false);
        servers.start();
        try
        {
            manageLab();
            start();
            // The monitor sees the new alert only by polling the arrays file; then one mail and
            // one trap are each awaited for up to 20 s.
            writeArrays("2801 Drive failed. Component type: Drive Component location: Tray 1, slot 4");
            List<LocalAlertServers.Mail> mails = servers.waitForMails(1, 20000);
            List<LocalAlertServers.Trap> traps = servers.waitForTraps(1, 20000);
            assertEquals("admin@example.com", mails.get(0).to);
            assertTrue(mails.get(0).data.contains("Drive failed"), mails.get(0).data);
            assertEquals("public", traps.get(0).community);
        }
        finally
        {
            servers.stop();
        }
    }

    @Test
    void dataCollectionAtTheCaptureHourAppendsToTheArrayFilesAndRotatesExpiredOnes() throws Exception
    {
        manageLab();
        Properties hours = new Properties();
        // Capture hours of 0 for both kinds; the wait below expects collection within 20 s of
        // start.
        hours.setProperty("RLS_capture_start_time", "0");
        hours.setProperty("SAS_capture_start_time", "0");
        hours.store(new FileOutputStream(new File(m_Data, "PMServer.properties")), null);
        File monitor = new File(m_Data, "monitor");
        monitor.mkdir();
        DateFormat format = DateFormat.getDateInstance(DateFormat.SHORT);
        long now = System.currentTimeMillis();
        // The RLS file's range ends yesterday, so it has expired; the SAS file's range ends
        // tomorrow, so it is still current.
        String expired = "Data collected from: x through: " + format.format(new Date(now - DAY)) + "," + NL;
        String current = "Data collected from: x through: " + format.format(new Date(now + DAY)) + "," + NL;
        File rls = new File(monitor, "RLS." + LAB + ".csv");
        File sas = new File(monitor, "SAS." + LAB + ".csv");
        // A SAS file named after no managed array; the last assertion expects it to be gone after
        // collection.
        File otherSas = new File(monitor, "SAS.0000.csv");
        Files.writeString(rls.toPath(), expired);
        Files.writeString(sas.toPath(), current);
        Files.writeString(otherSas.toPath(), expired);

        start();
        String header = "World Wide Name: " + LAB + "," + NL + "User Array Label: Lab," + NL;
        long end = System.currentTimeMillis() + 20000;
        // Polls until the SAS file holds the header followed by data, or until 20 s have passed; a
        // missing file reads as "".
        while (!(read(sas).contains(header) && read(sas).length() > read(sas).indexOf(header) + header.length())
               && System.currentTimeMillis() < end)
        {
            Thread.sleep(100);
        }

        String today = format.format(new Date());
        // The expired RLS file is kept unchanged under a ".bak" name.
        assertEquals(expired, read(new File(monitor, rls.getName() + ".bak")));
        String rlsText = read(rls);
        // The new RLS file has a fresh range from today through 13 days after now: with now at day
        // N, its end date is the short format of N + 13 × 86,400,000 ms.
        assertTrue(rlsText.startsWith("Data collected from: " + today + " through: "
                                      + format.format(new Date(now + 13 * DAY)) + "," + NL + header), rlsText);
        assertTrue(rlsText.length() > rlsText.indexOf(header) + header.length(), rlsText);
        // The current SAS file is appended to rather than replaced: its old line stays first, then
        // a start line for today without an end, then the header.
        assertTrue(read(sas).startsWith(current + "Data collected from: " + today + "," + NL + header), read(sas));
        assertFalse(otherSas.exists());
    }

    private static String read(File file) throws Exception
    {
        // Read as ISO-8859-1; a file not yet written reads as "".
        return file.exists() ? Files.readString(file.toPath(), StandardCharsets.ISO_8859_1) : "";
    }

    @Test
    void stopEndsTheDataCollectorAndLogsTheShutdown() throws Exception
    {
        manageLab();
        start();
        Thread collector = collector();
        // The collector must be running after start, or the stop below would prove nothing.
        assertTrue(collector != null);

        m_Monitor.shutDownMonitor();
        collector.join(5000);
        assertFalse(collector.isAlive());
        // The shutdown message is the last entry logged, at level 6.
        assertEquals("6 " + PMResource.getString("PM_SHUTDOWN"), m_Log.get(m_Log.size() - 1));
    }
}
