package zaltevo.dmv.internal;

import zaltevo.dmv.DMVLogEvent;
import zaltevo.dmv.DMVLogListener;
import zaltevo.shared.AlertInfo;
import zaltevo.shared.DeviceCoupler;
import zaltevo.trace.Trace;
import zaltevo.v0950api09.shared.DataStoreException;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.Vector;

/**
 * The managed domain: the root node and the managed storage arrays and unidentified addresses
 * under it, kept in the DMV data store. It finds arrays through its device factories, contacts
 * every managed array regularly once started, and tells its listeners what changed: the list of
 * nodes (DomainChangeEvent), a node's status or name (NodeStateChangeEvent), how many of an
 * array's paths answer (NodeLinkStateChangeEvent), an array's alerts (NodeAlertEvent), problems to
 * report (DMVLogEvent) and couplers an array ended (DeviceCouplerShutdownEvent). Listeners are
 * called on the provider's threads or the caller's, never on the event thread by design.
 */
public class NodeProvider
{
    /** The data store key of the root node (and through it of every managed node). */
    private static final String DOMAIN_KEY = "zaltevo.dmv.internal.Domain";

    /** Time between two contacts of the managed arrays. */
    private static final long POLL_INTERVAL = 2000;

    /** DMVLogEvent codes. */
    private static final int LOG_ARRAY_UNRESPONSIVE = 1;
    private static final int LOG_DATA_STORE_ERROR = 7;

    private final DmvDataStore m_DataStore;
    private DomainNode m_RootNode;
    private final EMWServiceBroker m_ServiceBroker = new EMWServiceBroker();
    /**
     * Discovery asks every factory. Polling, identifying and couplers use only the first one
     * added.
     */
    private final Vector m_DeviceFactories = new Vector();

    /**
     * Each listener vector is copied with toArray before firing, so a listener may add or remove
     * listeners during its call.
     */
    private final Vector m_DomainChangeListeners = new Vector();
    private final Vector m_NodeStateChangeListeners = new Vector();
    private final Vector m_NodeLinkStateChangeListeners = new Vector();
    private final Vector m_NodeAlertListeners = new Vector();
    private final Vector m_DMVLogListeners = new Vector();
    private final Vector m_DeviceCouplerShutdownListeners = new Vector();

    /**
     * The running poll thread. Its loop goes on only while this field still points at it.
     */
    private Thread m_PollThread = null;

    /**
     * One instance is kept so that stop can pass the same reference to removeReloadListener.
     */
    private final Runnable m_ReloadListener = new Runnable()
    {
        public void run()
        {
            takeReloadedDomain();
        }
    };

    /**
     * Reads the managed nodes from the store (a new store gets an empty root).
     *
     * @exception NodeProviderException no data store
     * @exception DataStoreException the stored domain is not one (code 3)
     */
    public NodeProvider(DmvDataStore dataStore)
        throws NodeProviderException, DataStoreException
    {
        if (dataStore == null)
        {
            throw new NodeProviderException(NodeProviderException.NOT_INITIALIZED, "No data store");
        }
        m_DataStore = dataStore;
        m_RootNode = readDomain();
        if (m_RootNode == null)
        {
            // The root's key is empty. createUnidentifiedNode refuses blank addresses, so no
            // unidentified node can share it.
            m_RootNode = new DomainNode(DomainNode.TYPE_ALL, "",
                                        InternalResource.getString("DOMAIN_ROOT_NAME"),
                                        DomainNode.STATUS_OPTIMAL);
            m_DataStore.put(DOMAIN_KEY, m_RootNode, false);
        }
        DomainNode[] nodes = getNodes();
        for (int i = 0; i < nodes.length; ++i)
        {
            // Stored nodes get this provider. Unidentified ones get status 6, and arrays stay at 0
            // (contacting) until polled.
            manage(nodes[i]);
        }
        // Registered only after the nodes are managed, so no reload is taken before that.
        m_DataStore.addReloadListener(m_ReloadListener);
    }

    private DomainNode readDomain()
        throws DataStoreException
    {
        Object stored = m_DataStore.get(DOMAIN_KEY);
        // A null read means no domain is stored yet. An object of any other class is format error
        // 3.
        if (stored != null && !(stored instanceof DomainNode))
        {
            throw new DataStoreException(3, "Not a domain: " + stored.getClass().getName(), null);
        }
        return (DomainNode)stored;
    }

    /**
     * A node taken under management starts contacting (unidentified nodes stay unidentified).
     */
    private void manage(DomainNode node)
    {
        node.m_NodeProvider = this;
        node.setStatus(node.getNodeType() == DomainNode.TYPE_UNIDENTIFIED
                       ? DomainNode.STATUS_UNIDENTIFIED : node.getStatus());
    }

    public EMWServiceBroker getServiceBroker()
    {
        return m_ServiceBroker;
    }

    public void addDeviceFactory(SYMbolDeviceFactory factory)
    {
        m_DeviceFactories.add(factory);
    }

    /**
     * The root of the domain (type 0); the managed nodes are its getFromNodes().
     */
    public DomainNode getRootNode()
    {
        return m_RootNode;
    }

    /**
     * The managed nodes: arrays (type 2) and unidentified addresses (type 3).
     */
    public DomainNode[] getNodes()
    {
        DomainNode[] nodes = m_RootNode.getFromNodes();
        // Never null: a root without children gives an empty array.
        return nodes == null ? new DomainNode[0] : nodes;
    }

    public boolean hasAtLeastOneArray()
    {
        DomainNode[] nodes = getNodes();
        for (int i = 0; i < nodes.length; ++i)
        {
            if (nodes[i].getNodeType() == DomainNode.TYPE_STORAGE_ARRAY)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether some managed array is managed through fewer controllers than it has.
     */
    public boolean hasIncompletePaths()
    {
        DomainNode[] nodes = getNodes();
        for (int i = 0; i < nodes.length; ++i)
        {
            if (nodes[i] instanceof SADeviceNode && ((SADeviceNode)nodes[i]).hasIncompletePath())
            {
                return true;
            }
        }
        return false;
    }

    /*--------------------
    Starting and stopping
    --------------------*/

    /**
     * Contacts every managed array once (this blocks until each has answered or not), then keeps
     * contacting them regularly.
     */
    public void start()
    {
        // The first pass runs on the caller's thread, so listeners fire there and start returns
        // only after every node has had one contact.
        pollAll();
        startPolling();
    }

    /**
     * Starts contacting the managed arrays regularly without waiting for the first contacts.
     */
    public void fastStart()
    {
        startPolling();
    }

    private synchronized void startPolling()
    {
        // A second start or fastStart keeps the thread that is already running.
        if (m_PollThread != null)
        {
            return;
        }
        m_PollThread = new Thread("NodeProvider polling")
        {
            public void run()
            {
                // Compared with this thread, not with null, so a stop followed by a new start
                // still ends the old loop.
                while (m_PollThread == this)
                {
                    pollAll();
                    try
                    {
                        Thread.sleep(POLL_INTERVAL);
                    }
                    catch (InterruptedException e)
                    {
                        // An interrupt during the sleep ends the thread. An interrupt during
                        // pollAll is seen at the next sleep.
                        return;
                    }
                }
            }
        };
        // Daemon, so it does not keep the virtual machine alive.
        m_PollThread.setDaemon(true);
        m_PollThread.start();
    }

    /**
     * Stops contacting the arrays and ends the couplers handed out with shutdown notification.
     */
    public void stop()
    {
        synchronized (this)
        {
            if (m_PollThread != null)
            {
                // The interrupt wakes the sleep. Clearing the field ends the loop even if the
                // thread is inside pollAll at that moment.
                m_PollThread.interrupt();
                m_PollThread = null;
            }
        }
        // After stop, changes another program makes to the store are no longer taken.
        m_DataStore.removeReloadListener(m_ReloadListener);
        DomainNode[] nodes = getNodes();
        for (int i = 0; i < nodes.length; ++i)
        {
            if (nodes[i] instanceof SADeviceNode)
            {
                DeviceCoupler[] couplers = ((SADeviceNode)nodes[i]).takeNotifiedCouplers();
                for (int j = 0; j < couplers.length; ++j)
                {
                    // The nodes stay managed and stored; only these couplers end.
                    couplers[j].shutdown();
                }
            }
        }
    }

    /**
     * Writes the managed nodes (with their alert settings) to the data store.
     */
    public void flush()
        throws DataStoreException
    {
        // Under the provider lock, so no merge, removal, poll or reload changes the tree while it
        // is written.
        synchronized (this)
        {
            m_DataStore.put(DOMAIN_KEY, m_RootNode, true);
        }
    }

    /**
     * Flushes; a failure is reported to the DMV log listeners.
     */
    private void flushAndReport()
    {
        // Used after each change. A store failure goes to the log listeners and does not stop the
        // events that follow.
        try
        {
            flush();
        }
        catch (DataStoreException e)
        {
            Trace.printStackTrace(79, e);
            // The message gets the store's file name as argument 0 and the backup file name as
            // argument 1.
            fireDMVLogEvent(new DMVLogEvent(this,
                MessageFormat.format(InternalResource.getString("DATA_STORE_ERROR"),
                                     new Object[] { DmvDataStore.getFileName(),
                                                    DmvDataStore.getBackupFileName() }),
                LOG_DATA_STORE_ERROR));
        }
    }

    /*----------------------------
    Finding, adding and removing
    ----------------------------*/

    /**
     * Contacts the address: the array that answers there, as a node that is not yet managed (its
     * path is this address; its controllers list the contacted one first). Nothing is added: see
     * mergeDiscoveredNodes.
     *
     * @exception NodeProviderException nothing answers there (1), or no device factory (10)
     */
    public DomainNode[] discoverDeviceNodes(InetAddress address)
        throws NodeProviderException
    {
        // With no factory this default is thrown. Otherwise the last factory's failure replaces
        // it.
        NodeProviderException failure =
            new NodeProviderException(NodeProviderException.NOT_INITIALIZED, "No device factory");
        Object[] factories = m_DeviceFactories.toArray();
        for (int i = 0; i < factories.length; ++i)
        {
            try
            {
                // The first factory that finds an array wins, and later ones are not asked.
                return new DomainNode[] { ((SYMbolDeviceFactory)factories[i]).discoverArray(address) };
            }
            catch (NodeProviderException e)
            {
                failure = e;
            }
        }
        throw failure;
    }

    /**
     * Automatic discovery: every array the device factories can reach on the network, each as a
     * node that is not yet managed, with a path to each of its controllers. Nothing is added: see
     * mergeDiscoveredNodes.
     */
    public DomainNode[] discoverAllDeviceNodes()
    {
        Vector found = new Vector();
        Object[] factories = m_DeviceFactories.toArray();
        for (int i = 0; i < factories.length; ++i)
        {
            // Results of all factories are joined without removing duplicates.
            // mergeDiscoveredNodes folds equal keys into one node.
            SADeviceNode[] arrays = ((SYMbolDeviceFactory)factories[i]).discoverAllArrays();
            for (int j = 0; j < arrays.length; ++j)
            {
                found.add(arrays[j]);
            }
        }
        DomainNode[] nodes = new DomainNode[found.size()];
        found.copyInto(nodes);
        return nodes;
    }

    /**
     * Takes discovered arrays under management: an array already managed gets the new paths, any
     * other is added. The store is written, and the listeners get a type 6 event with the added
     * nodes and a type 4 event when paths were added.
     */
    public void mergeDiscoveredNodes(DomainNode[] nodes)
    {
        Vector added = new Vector();
        boolean pathsAdded = false;
        synchronized (this)
        {
            for (int i = 0; nodes != null && i < nodes.length; ++i)
            {
                // Only arrays are merged; any other node in the input is skipped.
                if (!(nodes[i] instanceof SADeviceNode))
                {
                    continue;
                }
                SADeviceNode discovered = (SADeviceNode)nodes[i];
                // Matched by key. A managed array takes the discovered paths instead of getting a
                // second node. A managed node with the same key that is not an array is left
                // alone, and the array is not added.
                DomainNode managed = findNode(discovered);
                if (managed instanceof SADeviceNode)
                {
                    SALinkPathImpl[] paths = discovered.getLinkPathList();
                    for (int j = 0; j < paths.length; ++j)
                    {
                        // pathsAdded stays true once any call returns true.
                        pathsAdded |= ((SADeviceNode)managed).addLinkPath(paths[j]);
                    }
                }
                else if (managed == null)
                {
                    addNode(discovered);
                    added.add(new DomainNodeFamilyPair(discovered, m_RootNode));
                }
            }
        }
        // Written and announced outside the lock, so listeners can call back into the provider.
        // The store is written even when nothing changed.
        flushAndReport();
        if (added.size() > 0)
        {
            fireDomainChanged(DomainChangeEvent.NODES_ADDED, added, null, null);
        }
        if (pathsAdded)
        {
            fireDomainChanged(DomainChangeEvent.LINK_PATHS_CHANGED, null, null, null);
        }
    }

    /**
     * Manages an address that does not answer as an unidentified node (type 3, status 6); it
     * becomes an array once something answers there. The store is written and the listeners get a
     * type 6 event.
     */
    public void createUnidentifiedNode(String address)
    {
        // Surrounding spaces are trimmed off, and the trimmed text is both the key and the name.
        if (address == null || address.trim().length() == 0)
        {
            throw new IllegalArgumentException("No address");
        }
        DomainNode node = new DomainNode(DomainNode.TYPE_UNIDENTIFIED, address.trim(),
                                         address.trim(), DomainNode.STATUS_UNIDENTIFIED);
        synchronized (this)
        {
            // An address already managed is ignored: nothing is written and no event is sent.
            if (findNode(node) != null)
            {
                return;
            }
            addNode(node);
        }
        flushAndReport();
        Vector added = new Vector();
        added.add(new DomainNodeFamilyPair(node, m_RootNode));
        fireDomainChanged(DomainChangeEvent.NODES_ADDED, added, null, null);
    }

    /**
     * Removes one node; see removeNodes.
     */
    public void removeNode(DomainNode node, Object initiator)
    {
        // The pair's parent is the root, whatever node the caller has in mind.
        removeNodes(new DomainNodeFamilyPair[] { new DomainNodeFamilyPair(node, m_RootNode) },
                    initiator);
    }

    /**
     * Stops managing the nodes of the pairs. The store is written and the listeners get a type 5
     * event with the pairs removed and the initiator.
     */
    public void removeNodes(DomainNodeFamilyPair[] pairs, Object initiator)
    {
        Vector removed = new Vector();
        synchronized (this)
        {
            for (int i = 0; pairs != null && i < pairs.length; ++i)
            {
                // Looked up by key, so the caller's node may be a copy. The managed instance is
                // what gets removed and reported.
                DomainNode node = findNode(pairs[i].getNode());
                // Nodes that are not managed are skipped. So is a node named twice, because
                // findNode no longer finds it the second time.
                if (node != null && m_RootNode.removeChild(node))
                {
                    node.m_NodeProvider = null;
                    removed.add(new DomainNodeFamilyPair(node, m_RootNode));
                }
            }
        }
        // When nothing was removed, nothing is written and no event is sent.
        if (removed.size() == 0)
        {
            return;
        }
        flushAndReport();
        for (int i = 0; i < removed.size(); ++i)
        {
            DomainNode node = ((DomainNodeFamilyPair)removed.get(i)).getNode();
            if (node instanceof SADeviceNode)
            {
                // Couplers end after the write and before the event, outside the lock.
                DeviceCoupler[] couplers = ((SADeviceNode)node).takeNotifiedCouplers();
                for (int j = 0; j < couplers.length; ++j)
                {
                    couplers[j].shutdown();
                }
            }
        }
        fireDomainChanged(DomainChangeEvent.NODES_REMOVED, null, removed, initiator);
    }

    /**
     * The managed node equal to this one, or null.
     */
    private synchronized DomainNode findNode(DomainNode node)
    {
        // Synchronized and reentrant from the callers that already hold the lock. Matching uses
        // key equality.
        DomainNode[] nodes = getNodes();
        for (int i = 0; i < nodes.length; ++i)
        {
            if (nodes[i].equals(node))
            {
                return nodes[i];
            }
        }
        return null;
    }

    private void addNode(DomainNode node)
    {
        // The provider and status are set before the node appears under the root.
        manage(node);
        m_RootNode.addChild(node);
    }

    /*-------------------------
    Contacting managed arrays
    -------------------------*/

    /**
     * Contacts the array now (blocking) and brings its node up to date; an array that does not
     * answer stays (or becomes) unresponsive, status 4.
     */
    public void refreshArray(SADeviceNode node)
    {
        // Runs on the caller's thread, and any events fire there.
        pollArray(node);
    }

    private void pollAll()
    {
        DomainNode[] nodes = getNodes();
        for (int i = 0; i < nodes.length; ++i)
        {
            // A RuntimeException from one node is traced, and the loop goes on with the next node.
            try
            {
                if (nodes[i] instanceof SADeviceNode)
                {
                    pollArray((SADeviceNode)nodes[i]);
                }
                else if (nodes[i].getNodeType() == DomainNode.TYPE_UNIDENTIFIED)
                {
                    // Unidentified addresses are tried again on every pass.
                    identify(nodes[i]);
                }
            }
            catch (RuntimeException e)
            {
                Trace.println(79, "NodeProvider: contacting " + nodes[i].getName() + " failed");
                Trace.printStackTrace(79, e);
            }
        }
    }

    private SYMbolDeviceFactory getDeviceFactory()
    {
        // Only the first factory added is used.
        return m_DeviceFactories.isEmpty() ? null : (SYMbolDeviceFactory)m_DeviceFactories.get(0);
    }

    private void pollArray(SADeviceNode node)
    {
        SYMbolDeviceFactory factory = getDeviceFactory();
        if (factory == null)
        {
            // With no factory the node is left unchanged and no events are sent.
            return;
        }
        SADeviceNode current = null;
        try
        {
            // Contacted outside the lock, so a slow array does not hold up other callers.
            current = factory.contactArray(node);
        }
        catch (NodeProviderException e)
        {
            Trace.println(35, "NodeProvider: " + node.getName() + " does not answer: " + e.getMessage());
        }

        int oldStatus;
        int newStatus;
        int oldAnswering;
        int answering;
        boolean isChanged = false;
        synchronized (this)
        {
            // Skips a node that was removed, or replaced by an equal one, while it was being
            // contacted. Identity is checked, not equals.
            if (findNode(node) != node)
            {
                return;
            }
            oldStatus = node.getStatus();
            oldAnswering = node.m_AnsweringPathCount;
            if (current == null)
            {
                newStatus = DomainNode.STATUS_UNRESPONSIVE;
                // An array that does not answer counts as zero answering paths.
                answering = 0;
            }
            else
            {
                newStatus = current.getStatus();
                // The contacted copy's path count is taken as the number answering. The managed
                // node's own list gives the total below.
                answering = current.getLinkPathList().length;
                // String.valueOf keeps a null label from throwing here.
                if (!String.valueOf(current.getLabel()).equals(node.getLabel()))
                {
                    node.setName(current.getLabel());
                    // Only a name change is written and announced as a property change.
                    // Controllers, ports and the support flag are updated without an event.
                    isChanged = true;
                }
                node.setControllers(current.getControllers());
                node.setNicInfo((SANicAndLocationInfo[])current.getNodeInfo());
                node.setSupportBundleAllowed(current.doAllArraysAllowSupportBundleCollection());
            }
            node.setStatus(newStatus);
            node.m_AnsweringPathCount = answering;
        }

        if (isChanged)
        {
            // Written and announced after the lock is released.
            flushAndReport();
            fireNodeStateChanged(node, NodeStateChangeEvent.PROPERTIES_CHANGED);
        }
        // The first poll of an array read from the store usually changes its status, for example
        // from 0 (contacting) to 3 (optimal), and so fires an event.
        if (newStatus != oldStatus)
        {
            fireNodeStateChanged(node, NodeStateChangeEvent.STATUS_CHANGED);
            if (newStatus == DomainNode.STATUS_UNRESPONSIVE)
            {
                // Logged once when the status turns to 4, not on every failed poll.
                fireDMVLogEvent(new DMVLogEvent(this,
                    MessageFormat.format(InternalResource.getString("LOG_ARRAY_UNRESPONSIVE"),
                                         new Object[] { node.getName() }),
                    LOG_ARRAY_UNRESPONSIVE));
            }
            else if (newStatus == DomainNode.STATUS_FIRMWARE_UNSUPPORTED
                     || newStatus == DomainNode.STATUS_SOFTWARE_UNSUPPORTED)
            {
                // The array no longer takes this program's management connections.
                DeviceCoupler[] couplers = node.takeNotifiedCouplers();
                for (int i = 0; i < couplers.length; ++i)
                {
                    // The listeners get the couplers. shutdown() is not called on them here.
                    fireDeviceCouplerShutdown(new DeviceCouplerShutdownEvent(node, couplers[i], false));
                }
            }
        }
        // A count of -1 gives no event. Every count set here is 0 or more.
        if (oldAnswering != -1 && answering != oldAnswering)
        {
            // Example with 2 paths: 0 answering gives 2, 1 gives 1, 2 gives 0.
            int total = node.getLinkPathList().length;
            fireNodeLinkStateChanged(node, answering == 0 ? NodeLinkStateChangeEvent.ALL_PATHS_DOWN
                                     : answering < total ? NodeLinkStateChangeEvent.SOME_PATHS_DOWN
                                     : NodeLinkStateChangeEvent.ALL_PATHS_UP);
        }
        if (current != null)
        {
            // Alerts are fetched only when the array answered in this poll.
            AlertInfo[] alerts = factory.getPendingAlerts(node);
            for (int i = 0; i < alerts.length; ++i)
            {
                fireNodeAlert(node, alerts[i]);
            }
        }
    }

    /**
     * An unidentified address that now answers becomes the array found there: the unidentified
     * node is removed (type 5) and the array added (type 2), or given the path if it is managed
     * already.
     */
    private void identify(DomainNode unidentified)
    {
        SYMbolDeviceFactory factory = getDeviceFactory();
        if (factory == null)
        {
            return;
        }
        SADeviceNode array;
        try
        {
            // The unidentified node's key is its address, resolved by name. A name that does not
            // resolve, or an address that does not answer, leaves the node as it is until the next
            // pass.
            array = factory.discoverArray(InetAddress.getByName(unidentified.getWorldWideName()));
        }
        catch (UnknownHostException e)
        {
            return;
        }
        catch (NodeProviderException e)
        {
            return;
        }
        Vector removed = new Vector();
        Vector added = new Vector();
        synchronized (this)
        {
            // Stops if the node was removed meanwhile.
            if (!m_RootNode.removeChild(unidentified))
            {
                return;
            }
            unidentified.m_NodeProvider = null;
            removed.add(new DomainNodeFamilyPair(unidentified, m_RootNode));
            DomainNode managed = findNode(array);
            // The path taken is the first of the discovered array, the address just contacted. The
            // unidentified node is removed even when the managed node with that key is not an
            // array.
            if (managed instanceof SADeviceNode)
            {
                ((SADeviceNode)managed).addLinkPath(array.getLinkPathList()[0]);
            }
            else if (managed == null)
            {
                addNode(array);
                added.add(new DomainNodeFamilyPair(array, m_RootNode));
            }
        }
        flushAndReport();
        // The removal always fires, with this provider as initiator. A type 2 event follows only
        // when an array was added; a merged path sends no further event here.
        fireDomainChanged(DomainChangeEvent.NODES_REMOVED, null, removed, this);
        if (added.size() > 0)
        {
            fireDomainChanged(DomainChangeEvent.NODES_DISCOVERED, added, null, null);
        }
    }

    /**
     * A new management connection to the array, from the device factory.
     */
    DeviceCoupler createDeviceCoupler(SADeviceNode node)
        throws NodeProviderException
    {
        SYMbolDeviceFactory factory = getDeviceFactory();
        if (factory == null)
        {
            throw new NodeProviderException(NodeProviderException.NOT_INITIALIZED, "No device factory");
        }
        return factory.createDeviceCoupler(node);
    }

    /**
     * Another program changed the data store: its nodes are taken (added ones with a type 2
     * event, removed ones with a type 5 event; the names, paths and alert settings of the others).
     */
    private void takeReloadedDomain()
    {
        DomainNode stored;
        try
        {
            stored = readDomain();
        }
        catch (DataStoreException e)
        {
            Trace.printStackTrace(79, e);
            // An unreadable store is treated as no stored domain: no nodes change, but the current
            // domain is still written back below.
            stored = null;
        }
        Vector added = new Vector();
        Vector removed = new Vector();
        synchronized (this)
        {
            if (stored != null)
            {
                // Only the stored root's alert settings are taken; its name and comment stay.
                m_RootNode.copyAlertSettings(stored);
                DomainNode[] storedNodes = stored.getFromNodes();
                for (int i = 0; storedNodes != null && i < storedNodes.length; ++i)
                {
                    DomainNode managed = findNode(storedNodes[i]);
                    if (managed == null)
                    {
                        // A stored node not yet managed is added as stored. manage() gives it
                        // status 0, or 6 if unidentified.
                        addNode(storedNodes[i]);
                        added.add(new DomainNodeFamilyPair(storedNodes[i], m_RootNode));
                    }
                    else
                    {
                        managed.copyAlertSettings(storedNodes[i]);
                        // getLabel, not getName, so the "unnamed" text never becomes a stored
                        // name.
                        managed.setName(storedNodes[i].getLabel());
                        managed.setComment(storedNodes[i].getComment());
                        if (managed instanceof SADeviceNode)
                        {
                            ((SADeviceNode)managed).setLinkPaths(
                                ((SADeviceNode)storedNodes[i]).getLinkPathList());
                        }
                    }
                }
                // Second pass: a managed node missing from the stored list is dropped. If the
                // stored root has no children, every node is removed.
                DomainNode[] nodes = getNodes();
                for (int i = 0; i < nodes.length; ++i)
                {
                    if (!contains(storedNodes, nodes[i]))
                    {
                        m_RootNode.removeChild(nodes[i]);
                        nodes[i].m_NodeProvider = null;
                        removed.add(new DomainNodeFamilyPair(nodes[i], m_RootNode));
                    }
                }
            }
            try
            {
                // The merged domain is written back with false, as at construction, even when the
                // read failed.
                m_DataStore.put(DOMAIN_KEY, m_RootNode, false);
            }
            catch (DataStoreException e)
            {
                Trace.printStackTrace(79, e);
            }
        }
        // Removals are announced before additions, with this provider as initiator.
        if (removed.size() > 0)
        {
            fireDomainChanged(DomainChangeEvent.NODES_REMOVED, null, removed, this);
        }
        if (added.size() > 0)
        {
            fireDomainChanged(DomainChangeEvent.NODES_DISCOVERED, added, null, null);
        }
    }

    private static boolean contains(DomainNode[] nodes, DomainNode node)
    {
        for (int i = 0; nodes != null && i < nodes.length; ++i)
        {
            if (nodes[i].equals(node))
            {
                return true;
            }
        }
        return false;
    }

    /*---------
    Listeners
    ---------*/

    public void addDomainChangeListener(DomainChangeListener listener)
    {
        m_DomainChangeListeners.add(listener);
    }

    public void removeDomainChangeListener(DomainChangeListener listener)
    {
        m_DomainChangeListeners.remove(listener);
    }

    public void addNodeStateChangeListener(NodeStateChangeListener listener)
    {
        m_NodeStateChangeListeners.add(listener);
    }

    public void removeNodeStateChangeListener(NodeStateChangeListener listener)
    {
        m_NodeStateChangeListeners.remove(listener);
    }

    public void addNodeLinkStateChangeListener(NodeLinkStateChangeListener listener)
    {
        m_NodeLinkStateChangeListeners.add(listener);
    }

    public void addNodeAlertListener(NodeAlertListener listener)
    {
        m_NodeAlertListeners.add(listener);
    }

    public void removeNodeAlertListener(NodeAlertListener listener)
    {
        m_NodeAlertListeners.remove(listener);
    }

    public void addDMVLogListener(DMVLogListener listener)
    {
        m_DMVLogListeners.add(listener);
    }

    public void removeDMVLogListener(DMVLogListener listener)
    {
        m_DMVLogListeners.remove(listener);
    }

    public void addDeviceCouplerShutdownListener(DeviceCouplerShutdownListener listener)
    {
        m_DeviceCouplerShutdownListeners.add(listener);
    }

    private void fireDomainChanged(int eventType, Vector discovered, Vector removed,
                                   Object initiator)
    {
        DomainChangeEvent event = new DomainChangeEvent(this, eventType, toPairs(discovered),
                                                        toPairs(removed), initiator);
        // A listener that throws stops the remaining listeners for this event.
        Object[] listeners = m_DomainChangeListeners.toArray();
        for (int i = 0; i < listeners.length; ++i)
        {
            ((DomainChangeListener)listeners[i]).domainChanged(event);
        }
    }

    private static DomainNodeFamilyPair[] toPairs(Vector pairs)
    {
        // Null stays null, so event types without pairs carry null, not an empty array.
        if (pairs == null)
        {
            return null;
        }
        DomainNodeFamilyPair[] array = new DomainNodeFamilyPair[pairs.size()];
        pairs.copyInto(array);
        return array;
    }

    private void fireNodeStateChanged(DomainNode node, int eventType)
    {
        NodeStateChangeEvent event = new NodeStateChangeEvent(node, eventType);
        Object[] listeners = m_NodeStateChangeListeners.toArray();
        for (int i = 0; i < listeners.length; ++i)
        {
            ((NodeStateChangeListener)listeners[i]).nodeStateChanged(event);
        }
    }

    private void fireNodeLinkStateChanged(DomainNode node, int linkStatus)
    {
        NodeLinkStateChangeEvent event =
            new NodeLinkStateChangeEvent(node, NodeLinkStateChangeEvent.LINK_STATE_CHANGED, linkStatus);
        Object[] listeners = m_NodeLinkStateChangeListeners.toArray();
        for (int i = 0; i < listeners.length; ++i)
        {
            ((NodeLinkStateChangeListener)listeners[i]).linkStateChanged(event);
        }
    }

    private void fireNodeAlert(DomainNode node, AlertInfo alertInfo)
    {
        NodeAlertEvent event = new NodeAlertEvent(node, alertInfo);
        Object[] listeners = m_NodeAlertListeners.toArray();
        for (int i = 0; i < listeners.length; ++i)
        {
            ((NodeAlertListener)listeners[i]).nodeAlerted(event);
        }
    }

    private void fireDMVLogEvent(DMVLogEvent event)
    {
        Object[] listeners = m_DMVLogListeners.toArray();
        for (int i = 0; i < listeners.length; ++i)
        {
            ((DMVLogListener)listeners[i]).doDMVLog(event);
        }
    }

    private void fireDeviceCouplerShutdown(DeviceCouplerShutdownEvent event)
    {
        Object[] listeners = m_DeviceCouplerShutdownListeners.toArray();
        for (int i = 0; i < listeners.length; ++i)
        {
            ((DeviceCouplerShutdownListener)listeners[i]).deviceCouplerShutdown(event);
        }
    }
}
