/*
 * Exercises NodeProvider over a DmvDataStore in a temporary folder, with the arrays described by
 * an arrays file that the test rewrites. setUp points the system properties at the folder and
 * writes Finance with two controllers and Lab with one, both optimal. open builds a provider with
 * the SYMbol device factory and records it, so tearDown stops every provider made. The tests cover
 * persistence across a restart, discovery and merging by controller address, refreshing an
 * unresponsive array, state and alert events from polling, changes written by one store and read
 * back by another, and data folders that cannot be used. Events are gathered in blocking queues,
 * waited on with take or with poll and a timeout.
 */
package zaltevo.dmv.internal;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import zaltevo.dmv.AlertManager;
import zaltevo.dmv.DMVLogEvent;
import zaltevo.dmv.SMTPAlertSetting;
import zaltevo.v0950api09.shared.DataStoreException;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The managed arrays as the windows use them: NodeProvider over the DMV data store, with the
 * stand-in arrays of an arrays file.
 */
class NodeProviderTest
{
    /**
     * Written into the file as each array's world-wide name, and compared against what the nodes
     * report.
     */
    private static final String FINANCE = "6000A1B2C3D4E5F6000000004A1B2C3D";
    private static final String LAB = "6000A1B2C3D4E5F6000000004A1B2C5F";

    @TempDir
    Path m_Dir;
    private File m_ArraysFile;
    /**
     * Each write moves this forward by 2 s, so two writes never share a modification time even
     * when made within the same second.
     */
    private long m_FileTime = System.currentTimeMillis();
    /**
     * Every provider made by a test, so tearDown can stop them all.
     */
    private final List<NodeProvider> m_Providers = new ArrayList<NodeProvider>();

    @BeforeEach
    void setUp() throws Exception
    {
        System.setProperty("zaltevo.datadir", m_Dir.resolve("data").toString());
        m_ArraysFile = m_Dir.resolve("arrays.txt").toFile();
        System.setProperty("zaltevo.arrays.file", m_ArraysFile.getPath());
        // Both arrays start optimal, with no alert text.
        writeArrays("optimal", "");
    }

    @AfterEach
    void tearDown()
    {
        for (NodeProvider provider : m_Providers)
        {
            provider.stop();
        }
        // The properties are cleared so they do not carry into other tests in the same JVM.
        System.clearProperty("zaltevo.datadir");
        System.clearProperty("zaltevo.arrays.file");
    }

    /** Finance has two controllers, Lab one; Finance gets the status and alert given. */
    private void writeArrays(String financeStatus, String financeAlert) throws Exception
    {
        // Written beside the file and moved over it, so a poll never reads it half written.
        File written = new File(m_ArraysFile.getPath() + ".new");
        // A comment line, then Finance with the given status and alert text, then Lab, always
        // optimal.
        Files.write(written.toPath(), Arrays.asList(
            "# test arrays",
            "127.0.0.2,127.0.0.3 | Finance | " + FINANCE + " | " + financeStatus + " | " + financeAlert,
            "127.0.0.6 | Lab | " + LAB + " | optimal |"));
        m_FileTime += 2000;
        // The time is set before the move, so the file carries it from the moment it appears.
        written.setLastModified(m_FileTime);
        Files.move(written.toPath(), m_ArraysFile.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    private NodeProvider open() throws Exception
    {
        // The store made with true; unusableDataFolders shows that the false form needs a store
        // that this kind made first.
        NodeProvider provider = new NodeProvider(new DmvDataStore(true));
        provider.addDeviceFactory(new SYMbolDeviceFactory(provider));
        m_Providers.add(provider);
        return provider;
    }

    private static DomainNode discover(NodeProvider provider, String address) throws Exception
    {
        // The first node found at that address.
        return provider.discoverDeviceNodes(InetAddress.getByName(address))[0];
    }

    @Test
    void managedArraysSurviveARestart() throws Exception
    {
        NodeProvider provider = open();
        // Discovers every array in the file and merges them; Lab ends up at index 1.
        provider.mergeDiscoveredNodes(provider.discoverAllDeviceNodes());
        provider.getNodes()[1].setSMTPAlertSettings(new SMTPAlertSetting[] { new SMTPAlertSetting("ops@example.com") });
        // flush writes the nodes and the alert setting before stop, so the restarted provider can
        // read them from the same folder.
        provider.flush();
        provider.stop();

        NodeProvider restarted = open();
        DomainNode[] nodes = restarted.getNodes();
        assertEquals(2, nodes.length);
        // The restarted provider must hold equal nodes in the same order.
        assertEquals(Arrays.asList(provider.getNodes()), Arrays.asList(nodes));
        assertEquals("Finance", nodes[0].getName());
        assertEquals(FINANCE, nodes[0].getWorldWideName());
        assertEquals("Lab", nodes[1].getName());
        assertEquals("ops@example.com", nodes[1].getAllAlertSettings()[0].getDestination());
        // Before start the status is 0; start sets it to 3.
        assertEquals(0, nodes[0].getStatus());
        restarted.start();
        assertEquals(3, nodes[0].getStatus());
        assertFalse(restarted.hasIncompletePaths());
    }

    @Test
    void addByControllerAddressesAsUnidentifiedAndRemove() throws Exception
    {
        NodeProvider provider = open();
        LinkedBlockingQueue<DomainChangeEvent> events = new LinkedBlockingQueue<DomainChangeEvent>();
        provider.addDomainChangeListener(events::add);

        // Both controllers of one array: the same array, different first controllers.
        SADeviceNode a = (SADeviceNode)discover(provider, "127.0.0.2");
        SADeviceNode b = (SADeviceNode)discover(provider, "127.0.0.3");
        assertEquals(a, b);
        assertNotEquals(a.getControllers()[0], b.getControllers()[0]);
        assertEquals(2, a.getNodeType());
        provider.mergeDiscoveredNodes(new DomainNode[] { a });
        // The first merge fires type 6 and leaves the path incomplete; merging through the other
        // controller fires type 4 and completes it, without a second node.
        assertEquals(6, events.take().getEventType());
        // Only one controller answered so far: partially managed.
        SADeviceNode managed = (SADeviceNode)provider.getNodes()[0];
        assertTrue(managed.hasIncompletePath());
        provider.mergeDiscoveredNodes(new DomainNode[] { b });
        assertEquals(4, events.take().getEventType());
        assertFalse(managed.hasIncompletePath());
        assertEquals(1, provider.getNodes().length);
        assertTrue(provider.hasAtLeastOneArray());

        // An address nothing answers at.
        NodeProviderException noAnswer =
            assertThrows(NodeProviderException.class, () -> discover(provider, "127.0.0.99"));
        // Nothing answers at this address, which fails with error code 1.
        assertEquals(1, noAnswer.getErrorCode());
        // The address is added anyway, as a node of type 3 with status 6.
        provider.createUnidentifiedNode("127.0.0.99");
        assertEquals(6, events.take().getEventType());
        DomainNode unidentified = provider.getNodes()[1];
        assertEquals(3, unidentified.getNodeType());
        assertEquals(6, unidentified.getStatus());

        Object initiator = new Object();
        // The initiator object passed in comes back on the removal event.
        provider.removeNode(managed, initiator);
        DomainChangeEvent removed = events.take();
        assertEquals(5, removed.getEventType());
        assertEquals(initiator, removed.getInitiator());
        assertEquals(managed, removed.getRemovedNodePairs()[0].getNode());
        // A new provider over the same folder sees only the unidentified node, so the removal was
        // stored.
        assertArrayEquals(new DomainNode[] { unidentified }, open().getNodes());
    }

    @Test
    void refreshingAnUnresponsiveArray() throws Exception
    {
        NodeProvider provider = open();
        provider.mergeDiscoveredNodes(new DomainNode[] { discover(provider, "127.0.0.2") });
        SADeviceNode node = (SADeviceNode)provider.getNodes()[0];
        LinkedBlockingQueue<DMVLogEvent> log = new LinkedBlockingQueue<DMVLogEvent>();
        provider.addDMVLogListener(log::add);

        // Offline: refreshArray sets status 4, logs error code 1, and loading the device coupler
        // throws.
        writeArrays("offline", "");
        provider.refreshArray(node);
        assertEquals(4, node.getStatus());
        assertEquals(1, log.take().getErrorCode());
        assertThrows(NodeProviderException.class, () -> node.loadDeviceCoupler(false, false, false));

        // Back to optimal, the refresh sets status 3 and the coupler loads again.
        writeArrays("optimal", "");
        provider.refreshArray(node);
        assertEquals(3, node.getStatus());
        assertNotNull(node.loadDeviceCoupler(false, false, false));
    }

    @Test
    void statusChangesAndAlertsReachTheListeners() throws Exception
    {
        NodeProvider provider = open();
        provider.mergeDiscoveredNodes(provider.discoverAllDeviceNodes());
        LinkedBlockingQueue<NodeStateChangeEvent> states = new LinkedBlockingQueue<NodeStateChangeEvent>();
        LinkedBlockingQueue<NodeAlertEvent> alerts = new LinkedBlockingQueue<NodeAlertEvent>();
        provider.addNodeStateChangeListener(states::add);
        provider.addNodeAlertListener(alerts::add);
        // Polling starts only after both listeners are registered, so no event can come before
        // them.
        provider.start();

        // The alert text begins with 2801, and the event's error code is expected as 0x2801, the
        // hex reading of those digits.
        writeArrays("needs-attention", "2801 Drive failed. Component type: Drive Component location: Tray 1");
        // Up to 20 s for the poll to see the rewritten file.
        NodeStateChangeEvent state = states.poll(20, TimeUnit.SECONDS);
        assertNotNull(state);
        assertEquals(2, state.getEventType());
        assertEquals(FINANCE, ((DomainNode)state.getSource()).getWorldWideName());
        assertEquals(2, ((DomainNode)state.getSource()).getStatus());
        NodeAlertEvent alert = alerts.poll(20, TimeUnit.SECONDS);
        assertNotNull(alert);
        assertEquals(0x2801, alert.getAlertInfo().getErrorCode());
        assertTrue(alert.getAlertInfo().getASCIIDescription().startsWith("Drive failed."));
        // An alert is passed on once.
        assertEquals(null, alerts.poll(3, TimeUnit.SECONDS));
    }

    @Test
    void anotherProgramsChangesAreReadBack() throws Exception
    {
        // One store made as a window (true) and one as a monitor (false), in the same folder; only
        // the window provider can discover.
        DmvDataStore windowStore = new DmvDataStore(true);
        NodeProvider window = new NodeProvider(windowStore);
        window.addDeviceFactory(new SYMbolDeviceFactory(window));
        m_Providers.add(window);
        DmvDataStore monitorStore = new DmvDataStore(false);
        NodeProvider monitor = new NodeProvider(monitorStore);
        m_Providers.add(monitor);
        LinkedBlockingQueue<DomainChangeEvent> events = new LinkedBlockingQueue<DomainChangeEvent>();
        monitor.addDomainChangeListener(events::add);
        AlertManager alertManager = new AlertManager(monitorStore, monitor);
        // The monitor store watches for changes written by the window store.
        monitorStore.startChangeDetection();

        // Written by the window side, then expected to be read through the monitor's AlertManager.
        windowStore.put("SMTPSenderKey", "storage@example.com", false);
        window.mergeDiscoveredNodes(new DomainNode[] { discover(window, "127.0.0.6") });
        DomainChangeEvent event = events.poll(20, TimeUnit.SECONDS);
        // Stopped right after the wait, before any assertion can end the test.
        monitorStore.stopChangeDetection();
        assertNotNull(event);
        assertEquals(2, event.getEventType());
        assertEquals(LAB, monitor.getNodes()[0].getWorldWideName());
        assertEquals("storage@example.com", alertManager.getMailSenderAddr());
        alertManager.stop();
        // Resets the static sender address, so the value does not carry into other tests in the
        // same JVM.
        AlertManager.setMailSenderAddr(null, false);
    }

    @Test
    void unusableDataFolders() throws Exception
    {
        System.clearProperty("zaltevo.datadir");
        // Without the data-folder property, creation fails with error code 15.
        assertEquals(15, assertThrows(DataStoreException.class, () -> new DmvDataStore(true)).getErrorCode());

        File notAFolder = m_Dir.resolve("file").toFile();
        Files.write(notAFolder.toPath(), new byte[] { 1 });
        System.setProperty("zaltevo.datadir", notAFolder.getPath());
        // A path that names a file rather than a folder fails with the same code.
        assertEquals(15, assertThrows(DataStoreException.class, () -> new DmvDataStore(true)).getErrorCode());

        // The persistent monitor needs the store a window made.
        System.setProperty("zaltevo.datadir", m_Dir.toString());
        // The temporary root holds only the data subfolder and the arrays file, with no store of
        // its own, so opening it as a monitor fails with error code 13.
        assertEquals(13, assertThrows(DataStoreException.class, () -> new DmvDataStore(false)).getErrorCode());
    }
}
