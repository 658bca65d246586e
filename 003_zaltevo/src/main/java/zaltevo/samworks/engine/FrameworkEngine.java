package zaltevo.samworks.engine;

import zaltevo.dmv.AlertManager;
import zaltevo.dmv.MainLogListener;
import zaltevo.dmv.SalsaResource;
import zaltevo.dmv.internal.DeviceCouplerShutdownListener;
import zaltevo.dmv.internal.DmvDataStore;
import zaltevo.dmv.internal.DomainChangeEvent;
import zaltevo.dmv.internal.DomainChangeListener;
import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.internal.EMWServiceBroker;
import zaltevo.dmv.internal.NodeLinkStateChangeEvent;
import zaltevo.dmv.internal.NodeLinkStateChangeListener;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.internal.NodeProviderException;
import zaltevo.dmv.internal.NodeStateChangeEvent;
import zaltevo.dmv.internal.NodeStateChangeListener;
import zaltevo.dmv.internal.SADeviceNode;
import zaltevo.dmv.internal.SYMbolDeviceFactory;
import zaltevo.samworks.interfaces.ActionHandler;
import zaltevo.shared.BytesToHexString;
import zaltevo.shared.DefaultHelpBrokerExtension;
import zaltevo.shared.FrameworkActionMap;
import zaltevo.shared.PreferenceStore;
import zaltevo.shared.UpdateActionsEvent;
import zaltevo.shared.UpdateActionsListener;
import zaltevo.trace.Trace;
import zaltevo.v0950api09.shared.BackgroundTask;
import zaltevo.v0950api09.shared.BackgroundTaskComplete;
import zaltevo.v0950api09.shared.DataStoreException;

import java.awt.Rectangle;
import java.awt.Window;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;

import javax.help.HelpBroker;
import javax.swing.DefaultListModel;
import javax.swing.SwingUtilities;

/**
* The framework engine sets up the device list.
*
* It is responsible for getting the collection of FrameworkDevices into the
* data model. It is also the listener for state changes and domain change
* events. Finally, it manages the shutdown and cleanup of the SALSA framework.
*/
public class FrameworkEngine
                extends DefaultListModel
                implements DomainChangeListener,
                           NodeStateChangeListener,
                           NodeLinkStateChangeListener,
                           UpdateActionsListener,
                           BackgroundTaskComplete
{
    //..helpbroker
    private HelpBroker m_HelpBroker;

    //..default name to display if list is empty
    private String m_DefaultName = "";

    //..working data
    private DmvDataStore m_DmvDataStore;

    private MainLogListener m_LogListener = null;

    //..saved preferences
    private PreferenceStore m_Preferences = null;

    //..managers
    private AlertManager m_AlertManager = null;
    private EMWServiceBroker m_EmwServiceBroker = null;

    //..engine & reference for thread-safe context
    NodeProvider m_NodeProvider;
    private FrameworkDevice m_FrameworkDevice;

    private Window m_Parent;

    private boolean m_IsStandaloneMode = true;

    /**
    * Framework engine constructor for loading a Salsa engine.
    *
    * This constructor is used to allow the framework engine to be loaded
    * stand-alone in Salsa as a process. The node provider is started in a
    * background task.
    *
    * @param parent The parent of this engine (likely the MainScreen)
    * @param helpBroker The help broker being used by this engine
    * @param defaultName The default name to be used in cases where the list is empty
    * @param deviceCouplerShutdownListener Listener registered with the node provider
    * @exception FrameworkEngineException An engine exception wrapping numerous other exceptions
    */
    public FrameworkEngine(Window parent,
                           DefaultHelpBrokerExtension helpBroker,
                           String defaultName,
                           DeviceCouplerShutdownListener deviceCouplerShutdownListener)
                    throws FrameworkEngineException {
        // The order here matters. The data store must exist before the node provider and
        // preferences can use it, and processCommonConstruction reads m_Preferences,
        // m_NodeProvider and the service broker. If loadDataStore returns after a code 2 error
        // without throwing, m_DmvDataStore stays null and the next line fails.
        loadDataStore();
        m_DmvDataStore.startChangeDetection();
        loadNodeProvider(m_DmvDataStore);
        m_Preferences = PreferenceStore.getInstance(m_DmvDataStore.getDataStore());
        m_NodeProvider.addDeviceCouplerShutdownListener(deviceCouplerShutdownListener);
        processCommonConstruction(parent, helpBroker, defaultName);
        // The alert manager and log listener are created after the common setup, so they pick up
        // the help broker that was just assigned.
        m_AlertManager = new AlertManager(m_DmvDataStore, m_NodeProvider);
        m_LogListener = new MainLogListener(parent, m_NodeProvider, m_AlertManager, m_HelpBroker);
        // The factory and the first list build come before the provider starts. Nodes found later
        // arrive through domainChanged.
        m_NodeProvider.addDeviceFactory(new SYMbolDeviceFactory(m_NodeProvider));
        buildListModelElements();

        //..now start the node provider in a background task
        BackgroundTask bt = new BackgroundTask(this) {
                // This runs off the calling thread. Exceptions go to handleException, and done()
                // is called afterwards.
                public void performOp() {
                    m_NodeProvider.start();
                }
            };

        //..fire it up
        bt.start();
    }

    /**
     * Framework engine constructor for loading an embedded engine.
     *
     * This constructor is used to allow the framework engine, when used with a
     * device context viewer to display a specific sub array in a Salsa session.
     * Hosts will *not* automatically be preloaded.
     *
     * @param parent The parent of this engine (likely the sub array view)
     * @param helpBroker The help broker being used
     * @param defaultName The string (if needed) to use as a default name just in case
     * @exception FrameworkEngineException An engine exception wrapping numerous other exceptions
     */
    public FrameworkEngine(Window parent,
                           DefaultHelpBrokerExtension helpBroker,
                           String defaultName,
                           NodeProvider nodeProvider,
                           SADeviceNode saDeviceNode)
                    throws FrameworkEngineException {
        // Cleared before processCommonConstruction runs, so the missing preference store is not
        // traced as a configuration failure in embedded mode.
        m_IsStandaloneMode = false;
        m_NodeProvider = nodeProvider;
        processCommonConstruction(parent, helpBroker, defaultName);
        // Embedded mode always holds the default entry at index 0, followed by the one device
        // passed in; the list is never rebuilt from domain events here.
        addElement(new FrameworkDevice(m_DefaultName, m_NodeProvider, m_HelpBroker));
        FrameworkDevice frameworkDevice = new FrameworkDevice(saDeviceNode,
                                                              parent,
                                                              m_NodeProvider.getServiceBroker(),
                                                              m_NodeProvider,
                                                              null,
                                                              helpBroker);
        frameworkDevice.addUpdateActionsListener(this);
        addElement(frameworkDevice);
    }

    /**
     * Handles any common construction tasks.
     *
     * @param parent the parent window
     * @param helpBroker the help broker
     * @param defaultName the default name shown when the list is empty
     */
    private void processCommonConstruction(Window parent,
                                          DefaultHelpBrokerExtension helpBroker,
                                          String defaultName) {
        //..assign values
        m_Parent = parent;
        m_HelpBroker = helpBroker;
        m_DefaultName = defaultName;

        //..get the service broker
        m_EmwServiceBroker = m_NodeProvider.getServiceBroker();

        //..handle help broker preference loading and registration
        if (m_Preferences != null) {
            if (helpBroker != null) {
                helpBroker.setPreferenceStore(m_Preferences);
                helpBroker.restorePreferences();
            }
        } else {
            //..embedded mode has no preferences, so only report in standalone mode
            if (m_IsStandaloneMode) {
                Trace.println(79,
                "FrameworkEngine unable to config help broker.");
            }
        }

        //..register for events
        m_NodeProvider.addDomainChangeListener(this);
        m_NodeProvider.addNodeStateChangeListener(this);
        m_NodeProvider.addNodeLinkStateChangeListener(this);
    }

    /**
     * Handles an exception on the background task thread.
     *
     * Required by the BackgroundTaskComplete interface and will not output
     * anything unless tracing is active.
     *
     * @param ex the exception to trace
     */
    public void handleException(Exception ex) {
        if (Trace.isTracing(79)) {
            Trace.println(79, "FrameworkEngine - handleException called");
            Trace.printStackTrace(79, ex);
        }
    }

    /**
     * When the background task completes.
     *
     * Required by the BackgroundTaskComplete interface and does nothing.
     */
    public void done() {
    }

    /**
     * Query to find all actions registered with the FrameworkActionMap.
     * @return the full actions set
     */
    public Set getAllActions() {
        return FrameworkActionMap.getAllActions();
    }

    /*--------------
    Window Support
    --------------*/

    /**
     * Queries the preferences store for a the saved main screen bounds.
     * @return the saved bounds, or null if unavailable
     */
    public Rectangle getSavedBounds() {
        if (m_Preferences != null) {
            return (Rectangle)m_Preferences.get("zaltevo.dmv.MainScreen_Bounds");
        }

        return null;
    }

    /**
     * Save the bounds via the preference store mechanism.
     *
     * @param bounds the bounds to save
     */
    public void saveBounds(Rectangle bounds) {
        if (m_Preferences != null) {
            m_Preferences.put("zaltevo.dmv.MainScreen_Bounds", bounds);
        }
    }

    /**
     * Queries the preferences store for the saved window state.
     * @return the saved window state, or null if unavailable
     */
    public Integer getSavedWindowState() {
        if (m_Preferences != null) {
            return (Integer)m_Preferences.get("zaltevo.dmv.MainScreen_State");
        }

        return null;
    }

    /**
     * Save the window state via the preference store mechanism.
     * @param state the window state to save
     */
    public void saveWindowState(int state) {
        if (m_Preferences != null) {
            m_Preferences.put("zaltevo.dmv.MainScreen_State", Integer.valueOf(state));
        }
    }

    /**
     * Obtain the item previously saved in the array manager sidebar.
     * @return the saved selected item
     */
    public ActionHandler getSavedItem() {
        if (m_Preferences != null) {
            String wwn = (String)m_Preferences.get("zaltevo.samworks.engine.Saved_WWN");
            if (wwn != null) {
                // Returns null if no device in the list has this WWN, for example after the array
                // was removed.
                return getFrameworkDeviceWithWorldWideName(wwn);
            }
        }

        return null;
    }

    /**
     * Save the item selected in the array manager sidebar.
     * @param item the last selected item from initial page generation
     */
    public void saveItem(ActionHandler item) {
        // The default device has no device node, so an empty WWN is stored. On restore, the empty
        // string matches no device with a node, so getSavedItem returns null.
        String wwn = "";
        FrameworkDevice savedFrameworkDevice = null;
        if (m_Preferences != null) {
            // The item must be a FrameworkDevice, otherwise a ClassCastException is thrown. A null
            // item throws on the following line.
            savedFrameworkDevice = (FrameworkDevice)item;

            //..retrieve the WWN, if this is not default
            if (savedFrameworkDevice.getDeviceNode() != null) {
                wwn = savedFrameworkDevice.getDeviceNode().getWorldWideName();
            }

            m_Preferences.put("zaltevo.samworks.engine.Saved_WWN", wwn);
        }
    }

    /*---------------------------
    SALSA Domain/Events Handling
    ---------------------------*/

    /**
     * Gets called whenever a domain change event fires.
     *
     * This method will intercept several specific event types.  The event types
     * will drive a list model update which fires changes to the list if
     * additions or subtractions are identified.  Nodes will also be updated if
     * appropriate.
     * @param domainChanged The domainChange event
     */
    public void domainChanged(DomainChangeEvent domainChanged) {
        if (Trace.isTracing(55)) {
            Trace.println(55, "Received domainChanged event "
                                       + domainChanged.getEventType());
        }

        // Event types 1, 2, 5 and 6 may add or remove devices, so the list is rebuilt. This is
        // done only in standalone mode, because the embedded list shows a fixed device.
        if (domainChanged.getEventType() == 1 ||
            domainChanged.getEventType() == DomainChangeEvent.NODES_DISCOVERED ||
            domainChanged.getEventType() == DomainChangeEvent.NODES_ADDED ||
            domainChanged.getEventType() == DomainChangeEvent.NODES_REMOVED) {
            if (m_IsStandaloneMode) {
                updateListModelElements();
            }
        }

        // Types 1 and 6 also reach this branch, so one event can both rebuild the list and then
        // refresh every device. Both run on the event thread after the rebuild has queued its
        // changes.
        if (domainChanged.getEventType() == DomainChangeEvent.LINK_PATHS_CHANGED ||
            domainChanged.getEventType() == 1 ||
            domainChanged.getEventType() == DomainChangeEvent.NODES_ADDED) {
            //..run the device updates on the swing event thread
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // The devices are copied at once, since the provider's threads change the
                    // list while this runs.
                    Object[] devices = toArray();
                    for (int i=0; i < devices.length; i++) {
                        ((FrameworkDevice)devices[i]).updateIfPartiallyManagedOrLinkPathChanged();
                    }
                }
            });
        }
    }

    /**
     * Gets called by the event provider when a node changes state.
     * @param state the node state changed event
     */
    public void nodeStateChanged(NodeStateChangeEvent state) {
        if (Trace.isTracing(55)) {
            Trace.println(55, "Received nodeStateChanged event, node "
                      + ((DomainNode)state.getSource()).getName() + ", event "
                      + state.getEventType() + ", state "
                      + ((DomainNode)state.getSource()).getStatus());
        }

        // The node from the event replaces the stored node in updateElement, so the list holds the
        // latest node state.
        updateElement((DomainNode)state.getSource());
    }

    /**
     * Gets called by the event provider when a node's link state changes.
     * @param state the node link state change event
     */
    public synchronized void linkStateChanged(NodeLinkStateChangeEvent state) {
        if (Trace.isTracing(55)) {
            Trace.println(55, "Received linkStateChanged event, node "
                      + ((DomainNode)state.getSource()).getName() + ", event type "
                      + state.getEventType() + ", state "
                      + state.getNodeLinkStatus());
        }

        DomainNode devNode = (DomainNode)state.getSource();

        //..find the framework device to update
        for (int i=0; i < size(); i++) {
            final FrameworkDevice framDev = (FrameworkDevice)get(i);
            if (devNode.equals(framDev.getDeviceNode())) {
                //..each update keeps its own device for the swing thread
                SwingUtilities.invokeLater(new Runnable() {
                                               public void run() {
                                                   framDev.update();
                                               }
                                           });
                // Only the first matching element is updated; each node is expected to appear at
                // most once in the list.
                break;
            }
        }
    }

    /**
     * Gets called by the supported actions object when a new set of actions
     * is available on a per-device basis.
     * @param event the update actions event
     */
    public void updateSupportedActions(UpdateActionsEvent event) {

        if (Trace.isTracing(55)) {
            Trace.println(55, "Received UpdateActions event, wwn "
                          + event.getWorldWideName());
        }

        //..find the framework devices to update
        FrameworkDevice frameworkDevice =
              getFrameworkDeviceWithWorldWideName(event.getWorldWideName());

        if (frameworkDevice != null) {
            // The device node is looked up by WWN, so a device with no node is never passed on.
            updateElement(frameworkDevice.getDeviceNode());
        }
    }

    public boolean isArrayWWNManaged(byte[] wwn) {
        // The hex form must use the same format as getWorldWideName for the comparison to match.
        String hexStr = BytesToHexString.getHexString(wwn);
        for (Enumeration e = elements(); e.hasMoreElements();) {
            FrameworkDevice dev = (FrameworkDevice)e.nextElement();
            // The default entry is skipped because it has no device node to compare.
            if (!dev.isDefault() &&
                hexStr.equals(dev.getDeviceNode().getWorldWideName())) {
                return true;
            }
        }

        return false;
    }

    /*----------------------------------
    Cleanup, start, order dependent code
    ----------------------------------*/

    /**
     * Cleans up after the MainScreen is destroyed.
     *
     * It will flush the datastore and call stop on the node provider.
     */
    public void cleanup() {
        // The flush is attempted in both modes. m_DmvDataStore is set only in standalone mode, so
        // embedded cleanup skips the flush.
        try {
            if (m_DmvDataStore != null) {
                //commit any changes to the datastore
                m_DmvDataStore.flush();
            }
        } catch (DataStoreException exc) {
            //..unable to flush data store
            Trace.println(79, "DataStore exception while flushing datastore");
            Trace.printStackTrace(79, exc);
        }

        // Only standalone mode owns the provider and the alert manager. In embedded mode the node
        // provider belongs to the caller and is left running.
        if (m_IsStandaloneMode) {
            //..this is where we stop the engine.
            m_NodeProvider.stop();
            m_AlertManager.stop();
            if (m_LogListener != null) {
                m_LogListener.shutdown();
                // Set to null so that a second cleanup call does not shut down the listener again.
                m_LogListener = null;
            }
        }
    }

    private void loadDataStore()
                    throws FrameworkEngineException {
        // Load the central DMV data store.
        try {
            m_DmvDataStore = new DmvDataStore(true);
        } catch (DataStoreException dsExc) {
            // The DMV data store could not be loaded for some reason.
            // Double check to see it some specific error was encountered.
            handleDataStoreException(dsExc);
        }
    }

    private void loadNodeProvider(DmvDataStore dmvDataStore)
                    throws FrameworkEngineException {
        String errMessage = "";
        try {
            // Start the SAM domain manager.
            m_NodeProvider = new NodeProvider(dmvDataStore);
        } catch (NodeProviderException npExc) {
            // The manager could not be loaded for some reason.
            switch (npExc.getErrorCode()) {
                // Codes 1 to 4 all map to the network error message.
                case 1:
                case 2:
                case 3:
                case 4:
                    errMessage = SalsaResource.
                                    getString("MESSAGE_NODE_PROVIDER_NET_ERROR");
                    break;
                case 7:
                    errMessage = SalsaResource.getString("UNKNOWN_HOST");
                    break;
                default:
                    errMessage = SalsaResource.
                                    getString("MESSAGE_NODE_PROVIDER_INIT_ERROR");
            }

            // The original exception is kept as the cause, so the trace still shows the underlying
            // failure.
            throw new FrameworkEngineException(errMessage, npExc);
        } catch (DataStoreException dsExc) {
            // The DMV data store could not be loaded for some reason.
            // Double check to see it some specific error was encountered.
            handleDataStoreException(dsExc);
        } catch (Exception ex) {
            // treat all other exceptions the same
            throw new FrameworkEngineException(ex.toString(), ex);
        }
    }

    private void handleDataStoreException(DataStoreException dsExc)
                    throws FrameworkEngineException {
        Trace.println(79, "Exception occurred while starting DMV");
        String errMessage = "";
        switch (dsExc.getErrorCode()) {
            case 1:
            case 4:
            case 10:
            case 14:
                // There was a permission problem accessing the
                // data store, so notify the user.
                String messageArgs[] =
                {
                    DmvDataStore.getFileName(), DmvDataStore.getBackupFileName()
                };
                errMessage = MessageFormat.format(SalsaResource.
                                                  getString("MESSAGE_DATASTORE_PERMISSION_ERROR"),
                                                  messageArgs);
                break;

            // No message of its own: the unknown-error message is shown, since the caller
            // cannot carry on without the store.
            case 2:
                errMessage = SalsaResource.
                             getString("MESSAGE_UNKNOWN_DATASTORE_ERROR");
                break;

            case 6:
            case 7:
            case 8:
            case 9:
                // The data store must have gotten corrupted.  Put up
                // a message indicating this and tell the user where
                // the old and new data store files are.
                String messageArgs2[] =
                {
                    DmvDataStore.getFileName(), DmvDataStore.getBackupFileName()
                };

                errMessage = MessageFormat.format(SalsaResource.
                                                  getString("MESSAGE_DATASTORE_CORRUPTED"),
                                                  messageArgs2);
                break;

            case 3:
                errMessage = SalsaResource.
                             getString("MESSAGE_DATASTORE_GRAPH_ERROR");
                break;

            // The message names the configured data directory when the property is set and
            // non-empty; otherwise a generic message says no directory is configured.
            case 15:
                String prop = System.getProperty("zaltevo.datadir");
                if (prop != null && prop.length() != 0) {
                    String messageArgs3[] =
                    {prop};
                    errMessage = MessageFormat.format(SalsaResource.
                                                      getString("MESSAGE_BAD_DATASTORE_DIR"),
                                                      messageArgs3);
                } else {
                    errMessage = SalsaResource.
                                 getString("MESSAGE_NO_DATASTORE_DIR");
                }
                break;

            default:
                errMessage = SalsaResource.
                             getString("MESSAGE_UNKNOWN_DATASTORE_ERROR");
                break;

        } //end case
        throw new FrameworkEngineException(errMessage, dsExc);
    }

    /*--------------------------------------
    List Model Management & Access Utilities
    ---------------------------------------*/

    /**
     * Only called once at load from an external source.
     *
     * In this case a simple population of the list model is performed, sorting
     * if necessary and using a default framework device.
     */
    private void buildListModelElements() {
        DomainNode nodes[] = m_NodeProvider.getNodes();
        // Only node types 2 and 3 are shown in the list. All other types are ignored.
        List devices = new ArrayList(nodes.length);
        for (int i=0; i < nodes.length; i++) {
            if ((nodes[i].getNodeType() == DomainNode.TYPE_STORAGE_ARRAY) ||
                (nodes[i].getNodeType() == DomainNode.TYPE_UNIDENTIFIED)) {
                FrameworkDevice frameworkDevice =
                                new FrameworkDevice(nodes[i], m_Parent,
                                                    m_EmwServiceBroker,
                                                    m_NodeProvider,
                                                    m_AlertManager,
                                                    m_HelpBroker);
                frameworkDevice.addUpdateActionsListener(this);
                devices.add(frameworkDevice);
            }
        }
        // The list is cleared and refilled with no synchronization, unlike the update methods.
        // This is called only from the constructor, before the provider starts.
        clear();
        if (devices.size() > 0) {
            Object elements[] = devices.toArray();
            // Sorting uses FrameworkDevice's natural order, the same order insertToSort keeps
            // later.
            Arrays.sort(elements);
            for(int i=0; i < elements.length; i++) {
                addElement(elements[i]);
            }
        } else {
            //..degenerate case
            addElement(new FrameworkDevice(m_DefaultName,
                                    m_NodeProvider, m_HelpBroker));
        }
    }

    /**
     * Called by domain change and may add/remove devices.
     *
     * In this case the devices are updated per the contents of the domain
     * change. Devices no longer present are removed with removeElement.
     * While processing devices to be added, insertToSort is called.
     */
    private synchronized void updateListModelElements() {
        List toAdd = new ArrayList();
        // toRemove starts as a copy of every element. Matched nodes are taken out of it, so what
        // remains has left the domain, including the default entry.
        List toRemove = new ArrayList(size());
        for (Enumeration e=elements(); e.hasMoreElements();) {
            toRemove.add(e.nextElement());
        }
        DomainNode nodes[] = m_NodeProvider.getNodes();
        for (int i=0; i < nodes.length; i++) {
            if ((nodes[i].getNodeType() == DomainNode.TYPE_STORAGE_ARRAY) ||
                (nodes[i].getNodeType() == DomainNode.TYPE_UNIDENTIFIED)) {
                //..determine if the node corresponds to an item we need to
                //  remove from the toRemove list
                int toRemoveSize = toRemove.size();
                int j;
                for (j=0; j < toRemoveSize; j++) {
                    FrameworkDevice framDev = (FrameworkDevice)toRemove.get(j);
                    if (nodes[i].equals(framDev.getDeviceNode())) {
                        // Removing element j and then breaking leaves j below toRemoveSize, which
                        // marks the node as found.
                        toRemove.remove(j);
                        break;
                    }
                }

                // j reaches toRemoveSize only when no element matched, so the node is new.
                if (j == toRemoveSize) {
                    //..did not find a match in elements to remove so add to
                    //  the ones to be added
                    FrameworkDevice frameworkDevice =
                                        new FrameworkDevice(nodes[i], m_Parent,
                                                            m_EmwServiceBroker,
                                                            m_NodeProvider,
                                                            m_AlertManager,
                                                            m_HelpBroker);
                    toAdd.add(frameworkDevice);
                }
            }
        }

        //..now we have all elements we are supposed to remove.
        for (int i=0; i < toRemove.size(); i++) {
            FrameworkDevice device = (FrameworkDevice)toRemove.get(i);
            //..keep the default device if nothing is added, otherwise remove it
            if (device.isDefault() && (toAdd.size() == 0)) {
                //..take no action. leave the default device
            } else {
                // Listeners are detached before removal, so a removed device sends no more update
                // events back here.
                device.removeUpdateActionsListener();
                removeElement(device);
            }
        }

        //..now for any new nodes, just add them
        for (int i=0; i < toAdd.size(); i++) {
            //..just add the new items
            ((FrameworkDevice)toAdd.get(i)).addUpdateActionsListener(this);
            // Each new device is inserted in sorted order instead of re-sorting the whole list.
            // This relies on the list already being sorted.
            insertToSort((FrameworkDevice)toAdd.get(i));
        }

        //..finally, if we end up with no elements at all we have to display
        //  the default
        if (size() == 0) {
            addElement(new FrameworkDevice(m_DefaultName,
                                    m_NodeProvider, m_HelpBroker));
        }
    }

    /**
     * Inserts the framework device in an appropriate slot in the list.
     * @param frameworkDevice The new framework device to add
     */
    private synchronized void insertToSort(FrameworkDevice frameworkDevice) {
        int idx = 0;
        for (Enumeration e=elements(); e.hasMoreElements();) {
            Object o = e.nextElement();
            // The device goes before the first element that is equal or greater, so an equal
            // device is placed ahead of an existing one. For example, inserting B into [A, C]
            // places it at index 1.
            if (frameworkDevice.compareTo(o) <= 0) {
                insertElementAt(frameworkDevice, idx);
                return;
            }
            idx++;
        }

        //..if we get here, it has to be appended to the end
        addElement(frameworkDevice);
    }

    /**
      * Notifies UI the a framework device has been updated.
      * @param devNode The devnode which changed state
      */
    //..fire updates for list elements model (synchronized to avoid concurrency issues)
    private synchronized void updateElement(DomainNode devNode) {
        for (int i=0; i < size(); i++) {
            final FrameworkDevice framDev = (FrameworkDevice)get(i);
            if (devNode.equals(framDev.getDeviceNode())) {
                // The existing element is equal to the event's node by equals(), and is replaced
                // so the element holds the newest instance.
                framDev.setDeviceNode(devNode);
                //..each update keeps its own device for the swing thread
                SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                        framDev.update();
                    }
                });
                //..fire list change event
                this.fireContentsChanged(this, i, i);
                Trace.println(55, "Firing Content changed, node index "
                              + i + ": " + framDev.getName());
                return;
            }
        }

        //..the node we are looking for wasn't found so log it
        Trace.println(55,
                      "FrameworkEngine: element to update not found - node "
                      + devNode.getName());
    }

    /**
     * Query to obtain a device from the default array list.
     * @param worldWideName the WWN of the device to return
     * @return the array/dev
     */
    private FrameworkDevice getFrameworkDeviceWithWorldWideName(final String worldWideName) {
        FrameworkDevice frameworkDevice = null;
        for (Enumeration e = this.elements(); e.hasMoreElements();) {
            FrameworkDevice frameworkDev = (FrameworkDevice)e.nextElement();
            // The default entry has a null node and is skipped. A null WWN from a real node would
            // throw here.
            if (frameworkDev.getDeviceNode() != null &&
                frameworkDev.getDeviceNode().getWorldWideName().equals(worldWideName)) {
                frameworkDevice = frameworkDev;
                break;
            }
        }

        return frameworkDevice;
    }
}
