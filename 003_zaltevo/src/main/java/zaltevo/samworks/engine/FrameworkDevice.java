/*
 * Wraps one domain-tree node, or no node for the default instance, and sends tree actions either
 * to local dialogs or to a FrameworkService that the ServiceBroker finds through the node's device
 * coupler. The service is looked up lazily and cached, but the coupler that lookup needs is loaded
 * only inside initialize, so service-backed data, actions and checks yield null, empty or false
 * until an activated storage-array node has loaded one. activate and update drive initialize,
 * which picks a placeholder panel from the node's type and status, or replaces it with the
 * service's summary container filled with alert, link-path and out-of-band address data. Embedded
 * dialogs report opened or closed containers back through displayNewContainer, which fills or
 * empties the EmbeddedPanel stored by the last doAction.
 */
package zaltevo.samworks.engine;

import zaltevo.dmv.AlertManager;
import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.internal.NodeProviderException;
import zaltevo.dmv.internal.SADeviceNode;
import zaltevo.dmv.internal.SALinkPathImpl;
import zaltevo.dmv.internal.SANicAndLocationInfo;
import zaltevo.samworks.alerts.CombinedEmailAlertsDialog;
import zaltevo.samworks.alerts.EmbeddedAlertSnmpPanel;
import zaltevo.samworks.gui.AboutDialogPanel;
import zaltevo.samworks.gui.FrameworkEngineAddArraysDialog;
import zaltevo.samworks.gui.FrameworkEngineContactingContentPanel;
import zaltevo.samworks.gui.FrameworkEngineUnidentifiedContentPanel;
import zaltevo.samworks.gui.FrameworkEngineUnresponsiveContentPanel;
import zaltevo.samworks.gui.FrameworkEngineUtilities;
import zaltevo.samworks.gui.Resource;
import zaltevo.samworks.interfaces.StatusActionHandler;
import zaltevo.services.sa.FrameworkService;
import zaltevo.services.sa.ServiceBroker;
import zaltevo.shared.ActionConstants;
import zaltevo.shared.DeviceCoupler;
import zaltevo.shared.DialogPanelStatusEvent;
import zaltevo.shared.FrameworkActionMap;
import zaltevo.shared.FrameworkDialog;
import zaltevo.shared.FrameworkDialogPanel;
import zaltevo.shared.LinkPath;
import zaltevo.shared.NewContainerEvent;
import zaltevo.shared.NewContainerListener;
import zaltevo.shared.SALinkPath;
import zaltevo.shared.SummaryPanelInterface;
import zaltevo.shared.UpdateActionsEvent;
import zaltevo.shared.UpdateActionsListener;
import zaltevo.trace.Trace;
import zaltevo.v0950api09.sam.util.InheritSystemThemeDialogPanel;
import zaltevo.v0950api09.shared.MessageBox;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;

import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.swing.JPanel;

/**
 * This class represents a framework device node in the domain tree, from the device manager engine perspective.
 * All devices store information in the FrameworkDevice, but only supported devices will have framework services.
 **/

public class FrameworkDevice implements NewContainerListener , Comparable, StatusActionHandler, ActionConstants {
    /**
     * Values returned by getFrameworkDeviceType: a storage-array node gives 1, an unidentified
     * node gives 2, and any other node type or a missing node gives 0.
     */
    public static final int FRAMEWORKDEVICE_NODE_TYPE_DEFAULT_NODE = 0;        //Default node
    public static final int FRAMEWORKDEVICE_NODE_TYPE_SADEVICE_NODE = 1;       //Regular array node
    public static final int FRAMEWORKDEVICE_NODE_TYPE_UNIDENTIFIEDDEVICE_NODE = 2;        //Unidentified array node

    /**
     * Stays null only on the default instance, because the node constructor reads the node's name
     * at once and setDeviceNode refuses to run on the default instance.
     */
    private DomainNode m_Node = null;
    /**
     * Replaced by every doAction call; initialize and createSummaryPage validate and repaint it,
     * so it must be set before the device is activated.
     */
    private Window m_Parent = null;
    private String m_DisplayName = null;
    private NodeProvider m_NodeProvider;
    private AlertManager m_AlertManager;
    private HelpBroker m_HelpBroker = null;
    private ServiceBroker m_ServiceBroker;
    private boolean m_IsDefault = false;
    /**
     * Overwritten by each doAction and null for non-embedded actions; displayNewContainer uses it
     * without a null check, so it must hold the panel of the embedded dialog that fires the event.
     */
    private EmbeddedPanel m_Panel;

    /**
     * Cached result of the broker lookup; it is cleared only by clearDeviceCouplerAndService,
     * after which the next getFrameworkService call looks the service up again.
     */
    private FrameworkService m_FrameworkService = null;
    /**
     * Set for service dialogs that are FrameworkDialog instances and nulled by cancelAction; the
     * window-closed listener checks it before firing the closing event.
     */
    FrameworkDialog m_FrameworkDialog;
    private FrameworkDialogPanel m_DialogPanel;
    /**
     * Loaded by initialize for storage-array nodes; while it is null, getFrameworkService cannot
     * find a service.
     */
    private DeviceCoupler m_DeviceCoupler = null;

    /**
     * Becomes true on the first activate of a non-default device and is not reset here, so update
     * only re-runs initialize after that first activation.
     */
    private boolean m_IsActive = false;
    /**
     * Filled on a successful service lookup and by getActionData; later help requests return this
     * cached value.
     */
    private HelpSet m_HelpSet = null;

    private static final String EMPTY_STRING = "";

    /**
     * Number of broker lookups getFrameworkService makes before giving up, with a one-second pause
     * between attempts.
     */
    private static final int MAX_RETRIES = 6;

    /**
     * Kept so that a service found later can still receive the listener; the flag records whether
     * addUpdateActionsListener registered it directly.
     */
    private UpdateActionsListener m_UpdateActionsListener = null;
    private boolean m_IsUpdateActionsListenerAdded = false;

    /**
     * One-shot flag: initialize clears it when it sends the supported-actions update to the
     * listener.
     */
    private boolean m_IsFirmwareChanged = false;
    private boolean m_IsPartiallyManaged = false;

    /**
     * Link-path count last seen by initialize or by updateIfPartiallyManagedOrLinkPathChanged; a
     * different count from the node triggers a refresh.
     */
    private int m_LinkPathCount;

    private JPanel m_SummaryPanel;                    //The panel that contains whatever panel type we are showing
    /**
     * Service-built summary container; once set, no placeholder panel is added again and
     * createSummaryPage only revalidates.
     */
    private Container m_SummaryContainer = null;
    /**
     * Placeholder panels, each created at most once and only while no summary container exists.
     */
    private JPanel m_UnresponsiveContentPanel = null;
    private JPanel m_ContactingContentPanel = null;
    private JPanel m_UnidentifiedContentPanel = null;

    // Constructors
    // This constructor is used to create the default FrameworkDevice
    public FrameworkDevice(String defaultName, NodeProvider nodeProvider, HelpBroker helpBroker) {
        // The default instance gets no node, parent, service broker or alert manager, so doAction
        // accepts only the add-array and about identifiers, and activate returns at once.
        m_DisplayName = defaultName;
        m_NodeProvider = nodeProvider;
        m_HelpBroker = helpBroker;
        m_IsDefault = true;
    }

    // Constructor called when new tree node added
    public FrameworkDevice(DomainNode node, Window parent, ServiceBroker serviceBroker,
                           NodeProvider nodeProvider, AlertManager alertManager, HelpBroker helpBroker) {
        // A null node fails here on getName; the summary panel is a transparent BorderLayout
        // holder whose content initialize swaps.
        m_Node = node;
        m_Parent = parent;
        m_ServiceBroker = serviceBroker;
        m_DisplayName = m_Node.getName();
        m_NodeProvider = nodeProvider;
        m_AlertManager = alertManager;
        m_HelpBroker = helpBroker;
        m_IsDefault = false;
        m_SummaryPanel = new JPanel(new BorderLayout());
        m_SummaryPanel.setOpaque(false);
    }

    public void setHelpBroker(HelpBroker hb) {
        m_HelpBroker = hb;
    }

    public void setFirmwareChanged() {
        m_IsFirmwareChanged = true;
    }

    public DomainNode getDeviceNode() {
        return m_Node;
    }

    public void setDeviceNode(DomainNode domainNode) {
        // Ignored on the default instance; otherwise the node and display name are replaced, while
        // the cached coupler, service and panels are kept.
        if (m_IsDefault) {
            Trace.println(79, "FrameworkDevice - setDeviceNode called on default FrameworkDevice");
            return;
        }

        m_Node = domainNode;
        m_DisplayName = m_Node.getName();
    }

    public Object getActionData(String action) {
        // Three identifiers are handled and anything else returns null. Each of the three may
        // block in getFrameworkService's retry loop. The help set is fetched once and then cached.
        // The string case returns an empty string instead of null when no service is available.
        int actionIdentifier = FrameworkActionMap.getActionIdentifier(action);
        if (Trace.isTracing(55)) {
            Trace.println(55, "FrameworkDevice: action = " + action + ", actionIdentifier = " + actionIdentifier);
        }
        switch (actionIdentifier) {
            case 37: {
                if (getFrameworkService() != null) {
                    return m_FrameworkService.getFrameworkContainer(37,
                            m_Parent, m_HelpBroker, false);
                }
                break;
            }
            case 41: {
                if (m_HelpSet == null && getFrameworkService() != null) {
                    m_HelpSet = (HelpSet) m_FrameworkService.performFrameworkAction(41);
                }
                return m_HelpSet;
            }
            case 55: {
                if (getFrameworkService() != null) {
                    return (String) m_FrameworkService.performFrameworkAction(55);
                } else {
                    return EMPTY_STRING;
                }
            }
            default: {
                if (Trace.isTracing(79)) {
                    Trace.println(79, "FrameworkDevice: getActionData called with action = " + action);
                }
                break;
            }
        }
        return null;
    }

    public boolean doAction(String action, Window parent) {
        // Runs the action as a standalone window by passing no embedding panel.
        return doAction(action, null, parent);
    }

    public boolean doAction(String action, EmbeddedPanel panel, Window parent) {
        // The panel and parent are stored for later use by displayNewContainer, setHelpID and
        // initialize; passing a panel means the action is shown embedded, and the panel gets the
        // current help broker.
        m_Panel = panel;
        m_Parent = parent;
        boolean embed;
        if (panel == null) {
            embed = false;
        } else {
            embed = true;
            m_Panel.setHelpBroker(m_HelpBroker);
        }
        int actionIdentifier = FrameworkActionMap.getActionIdentifier(action);

        if (Trace.isTracing(55)) {
            Trace.println(55, "FrameworkDevice: action = " + action + ", actionIdentifier = " + actionIdentifier +
                    ", embed = " + embed);
        }

        //If the device is a default device, then only addArray or about actions are supported.
        //All other actions aren't supported and fall through to a trace
        if (m_IsDefault && actionIdentifier != 3 &&
                actionIdentifier != 1) {
            if (Trace.isTracing(79)) {
                Trace.println(79, "Attempt to perform action " + action + " on default FrameworkDevice");
            }
            return false;
        }

        // Identifiers 1, 3, 4, 5, 7 and 8 are served by local dialogs and utilities; every other
        // identifier needs the framework service. On the default instance only 1 and 3 get this
        // far.
        switch (actionIdentifier) {
            case 1: {
                m_DialogPanel = new AboutDialogPanel(embed, m_Parent, getFrameworkService());
                m_DialogPanel.showEmbedded(m_Parent, m_Panel, m_HelpBroker);
                break;
            }
            case 3: {
                FrameworkEngineAddArraysDialog addArrays;
                addArrays = new FrameworkEngineAddArraysDialog(m_Parent, m_NodeProvider, m_HelpBroker);
                addArrays.setVisible(true);
                break;
            }
            case 4: {
                FrameworkEngineUtilities.performRemove(m_Parent, m_Node, m_NodeProvider);
                break;
            }
            case 5: {
                // The refresh utility is told whether a service is currently reachable, which may
                // trigger the service lookup and its retries.
                boolean isContainer = (getFrameworkService() != null);
                FrameworkEngineUtilities.refreshArray(m_Parent, m_Node, m_NodeProvider, isContainer,m_HelpBroker);
                break;
            }
            case 7: {
                m_DialogPanel = new CombinedEmailAlertsDialog(m_Parent, m_Node,m_AlertManager, embed);
                m_DialogPanel.showEmbedded(m_Parent, m_Panel, m_HelpBroker);
                break;
            }
            case 8: {
                m_DialogPanel = EmbeddedAlertSnmpPanel.getAsDialogPanel(m_Parent,m_Node,m_AlertManager, embed);
                m_DialogPanel.showEmbedded(m_Parent, m_Panel, m_HelpBroker);
                break;
            }
            default: {
                // Returns false when no service is found or the service gives no container for
                // this identifier; the container is either a FrameworkDialog or is treated as a
                // FrameworkDialogPanel.
                FrameworkService frameworkService = getFrameworkService();
                if (frameworkService == null) {
                    Trace.println(79, "Unable to get Framework Service for action " + action);
                    return false;
                }
                Container frameworkDialog = frameworkService.getFrameworkContainer(actionIdentifier, m_Parent, m_HelpBroker,
                        embed);

                if (frameworkDialog == null) {
                    return false;
                } else if (frameworkDialog instanceof FrameworkDialog) {
                    // When embedded, the dialog's help id is published, the embedding panel hears
                    // its status, and this device receives its container events, so closing the
                    // window fires an event with no container and displayNewContainer empties the
                    // panel.
                    m_FrameworkDialog = (FrameworkDialog) frameworkDialog;
                    if (embed) {
                        setHelpID(m_FrameworkDialog.getHelpString());
                        m_FrameworkDialog.setDialogPanelStatusListener(m_Panel);

                        // register this FrameworkDevice as the listener for a NewContainerEvent fired by the
                        // frameworkDialog
                        m_FrameworkDialog.addNewContainerListener(this);

                        // when the dialog window closes, fire an empty NewContainerEvent so the embedded
                        // container is removed
                        m_FrameworkDialog.addWindowListener(new WindowAdapter() {

                            public void windowClosed(WindowEvent e) {
                                if (m_FrameworkDialog != null) {
                                    m_FrameworkDialog.fireNewContainerEvent(new NewContainerEvent(e.getSource()));
                                } // if null, we have already disposed the frameworkDialog
                            }
                        });
                    }
                    m_FrameworkDialog.setVisible(true);
                } else {
                    // Any container that is not a FrameworkDialog is cast here, so a service that
                    // returns some other Container type throws a ClassCastException.
                    m_DialogPanel = (FrameworkDialogPanel) frameworkDialog;
                    if (embed) {
                        m_DialogPanel.showEmbedded(m_Parent, m_Panel, m_HelpBroker);
                    } else {
                        m_DialogPanel.showDialog(m_Parent, true);
                    }
                }
                break;
            }
        }
        // Reports only that the action was dispatched, not how the dialog ended.
        return true;
    }

    public void cancelAction() {
        // Closes whichever dialog or panel the last action opened and nulls the fields, so a
        // second call does nothing and a late window-closed event fires no container event.
        if (m_FrameworkDialog != null) {
            m_FrameworkDialog.setVisible(false);
            m_FrameworkDialog.dispose();
            m_FrameworkDialog = null;
        }
        if (m_DialogPanel != null) {
            m_DialogPanel.close();
            m_DialogPanel = null;
        }
    }

    public boolean isDefault() {
        return m_IsDefault;
    }

    /**
     * Checks run in order: add-array and about always pass; the default instance rejects
     * everything else; theme inheritance asks its panel class; removal and help_ actions pass for
     * every node type, and alert settings pass for all but unidentified nodes; refreshLink passes
     * only while the node is unresponsive; anything left is decided by the service, which is false
     * while no service is found.
     */
    public boolean isActionSupported(String action) {
        //Add Array and About are always supported
        if (action.equals("addArray") || action.equals("about")) {
            return true;
        }

        //All other actions need a device that is not the default device
        if (m_IsDefault) {
            return false;
        }

        if (action.equals("inheritSystemSettings")) {
            return InheritSystemThemeDialogPanel.getIsSupportedAction();
        }

        //Unidentified array node, return some framework engine actions
        if (m_Node.getNodeType() == DomainNode.TYPE_UNIDENTIFIED && (action.equals("removeArray") ||
                action.startsWith("help_"))) {
            return true;
        }

        //Take care of actions for regular array node and not default device
        if (m_Node.getNodeType() != DomainNode.TYPE_UNIDENTIFIED && (action.equals("removeArray") ||
                action.startsWith("help_") || action.equals("setEmailAlerts") ||
                action.equals("setSnmpAlerts"))) {
            return true;
        }

        if (action.equals("refreshLink")) {
            return getStatus() == DomainNode.STATUS_UNRESPONSIVE;
        }

        if (getFrameworkService() == null) {
            Trace.println(55, "FrameworkDevice - m_FrameworkService is null");
            return false;
        }
        return m_FrameworkService.isActionValid(action);
    }

    public boolean doesActionCancel(String action) {
        // Every action is reported as cancelable.
        return true;
    }

    public String getName() {
        return m_DisplayName;
    }

    //This gets called when framework device becomes selected in the tree.
    public void activate() {
        if (Trace.isTracing(55)) {
            Trace.println(55, "FrameworkDevice: Activate called on " + getName());
        }
        if (isDefault()) {
            return; //default device is invisible
        }
        m_IsActive = true;
        checkPartiallyManaged();
        initialize();
    }

    public void addUpdateActionsListener(UpdateActionsListener listener) {
        // The listener is stored even without a service so a later lookup can register it;
        // AbstractMethodError is caught for service implementations that lack the method.
        m_UpdateActionsListener = listener;
        if (getFrameworkService() != null) {
            try {
                m_FrameworkService.addUpdateActionsListener(listener);
                m_IsUpdateActionsListenerAdded = true;
            } catch (AbstractMethodError ame) {
                Trace.println(55, "FrameworkDevice addUpdateActionsListener not supported on this client version");
            }
        }
    }

    public void removeUpdateActionsListener() {
        // Asks the service, if one can be found, to drop its listener; the stored listener field
        // is left as it is.
        if (getFrameworkService() != null) {
            try {
                m_FrameworkService.removeUpdateActionsListener();
            } catch (AbstractMethodError ame) {
                Trace.println(55, "FrameworkDevice removeUpdateActionsListener not supported on this client version");
            }
        }
    }

    public JPanel getSummaryPanel() {
        return m_SummaryPanel;
    }

    public String toString()
    {
        return m_DisplayName;
    }
    
    public int getStatus() {
        // Without a node the status is reported as unidentified.
        if (m_Node != null) {
            return m_Node.getStatus();
        }
        return DomainNode.STATUS_UNIDENTIFIED;
    }

    public int getFrameworkDeviceType() {
        if (m_Node != null ) {
            if (m_Node.getNodeType() == DomainNode.TYPE_STORAGE_ARRAY) {
                return FRAMEWORKDEVICE_NODE_TYPE_SADEVICE_NODE;
            } else if (m_Node.getNodeType() == DomainNode.TYPE_UNIDENTIFIED) {
                return FRAMEWORKDEVICE_NODE_TYPE_UNIDENTIFIEDDEVICE_NODE;
            }
        }
        return FRAMEWORKDEVICE_NODE_TYPE_DEFAULT_NODE;
    }

    public void clearDeviceCouplerAndService() {
        // After this, the next initialize reloads the coupler and the next getFrameworkService
        // repeats the broker lookup; the existing summary container is kept, so createSummaryPage
        // will not rebuild it.
        m_DeviceCoupler = null;
        m_FrameworkService = null;
    }

    public void displayNewContainer(NewContainerEvent nce) {
        // A null container means the embedded dialog closed, so the panel is emptied, hidden, its
        // action and card names cleared and its help removed; otherwise the container is added,
        // the card named by the event title or an empty string, and the panel shown.
        Container c = nce.getContainer();
        if (c == null) {
            m_Panel.removeContainer();
            m_Panel.setVisible(false);
            m_Panel.setActionName("");
            m_Panel.setCardName("");
            setHelpID(EMPTY_STRING); // clear Help button and menu item when closing panel
            Trace.println(55, "FrameworkDevice: displayNewContainer - remove container");
        } else {
            Trace.println(55, "FrameworkDevice: displayNewContainer - add container");
            m_Panel.addContainer(c);
            if (nce.getTitle() != null) {
                m_Panel.setCardName(nce.getTitle());
            } else {
                m_Panel.setCardName(EMPTY_STRING);
            }
            if (!m_Panel.isVisible()) {
                m_Panel.setVisible(true);
            }
        }
    }

    public int compareTo(Object o) {
        // Compares lowercased display names, so "Array2" and "array2" compare equal and "array10"
        // sorts before "array2" because '1' precedes '2'; a non-FrameworkDevice argument throws
        // ClassCastException.
        String name = getName().toLowerCase();
        String otherName = ((FrameworkDevice) o).getName().toLowerCase();
        return name.compareTo(otherName);
    }


    public void updateIfPartiallyManagedOrLinkPathChanged() {

        // Only storage-array nodes are checked. A partially managed device whose paths are now
        // complete is cleared and refreshed once. Otherwise a changed path count, say a stored 2
        // against 3 now reported, stores 3 and refreshes.
        if (m_Node != null && m_Node.getNodeType() == DomainNode.TYPE_STORAGE_ARRAY) {
            if (m_IsPartiallyManaged && !((SADeviceNode) m_Node).hasIncompletePath()) {
                m_IsPartiallyManaged = false;
                update();
                return;
            }
            if (m_LinkPathCount != m_Node.getLinkPaths().length) {
                m_LinkPathCount = m_Node.getLinkPaths().length;
                update();
            }
        }
    }

    public void update() {
        // Does nothing until activate has run once, so inactive devices do not build panels.
        if (m_IsActive) {
            initialize();
        }
    }

    private void initialize() {
        ArrayList<LinkPath> processedLinkPaths = new ArrayList<LinkPath>();
        //nothing to show without a node or while the node has one of these statuses
        if (m_Node == null || m_Node.getStatus() == DomainNode.STATUS_FIRMWARE_UNSUPPORTED || m_Node.getStatus() == DomainNode.STATUS_SOFTWARE_UNSUPPORTED) {
            if (Trace.isTracing(55)) {
                Trace.println(55, "Framework Device: Do not initialize, node " + getName() + " status " + getStatus());
            }
            return;
        }

        // Unidentified nodes get the placeholder only if no summary container exists; the parent
        // is still revalidated and repainted every time.
        if (m_Node.getNodeType() == DomainNode.TYPE_UNIDENTIFIED) { //Show Unidentified.
            if (m_SummaryContainer == null && m_UnidentifiedContentPanel == null) {
                m_UnidentifiedContentPanel = new FrameworkEngineUnidentifiedContentPanel(true);
                m_SummaryPanel.add(m_UnidentifiedContentPanel,BorderLayout.NORTH);
            }
            m_Parent.validate();
            m_Parent.repaint();
            return;
        }

        if (m_Node.getStatus() == 0) { //Here to show contacting Array Panel
            if (m_SummaryContainer == null && m_ContactingContentPanel == null) {
                m_ContactingContentPanel = new FrameworkEngineContactingContentPanel(true);
                m_SummaryPanel.add(m_ContactingContentPanel,BorderLayout.NORTH);
            }
            m_Parent.validate();
            m_Parent.repaint();
            return;
        }
        if (m_Node.getStatus() == DomainNode.STATUS_UNRESPONSIVE) {     //Here to Show Unresponsive Array Panel
            // Only storage-array nodes get this panel, built from their link path list; earlier
            // content such as another placeholder is removed first so the unresponsive view stands
            // alone.
            if (m_SummaryContainer == null && m_UnresponsiveContentPanel == null && m_Node.getNodeType() == DomainNode.TYPE_STORAGE_ARRAY) {
                SALinkPathImpl[] linkPaths = ((SADeviceNode) m_Node).getLinkPathList();
                m_UnresponsiveContentPanel = new FrameworkEngineUnresponsiveContentPanel(m_HelpBroker, linkPaths, true);
                if(m_SummaryPanel.countComponents() > 0)
                {
                    m_SummaryPanel.removeAll();
                }
                m_SummaryPanel.add(m_UnresponsiveContentPanel, BorderLayout.NORTH);                
            }
            m_Parent.validate();
            m_Parent.repaint();
            return;
        }
        //updating actions supported
        if (m_IsFirmwareChanged && m_UpdateActionsListener != null) {
            m_IsFirmwareChanged = false;
            m_UpdateActionsListener.updateSupportedActions(new UpdateActionsEvent(this, m_Node.getWorldWideName()));
        }

        // A failed coupler load is only traced and leaves the field null, so the next initialize
        // tries again and getFrameworkService keeps returning null meanwhile.
        if (m_DeviceCoupler == null && m_Node.getNodeType() == DomainNode.TYPE_STORAGE_ARRAY) {
            if (Trace.isTracing(55)) {
                Trace.println(55, "Framework Device - Loading device coupler for node " + getName() + ", status " + getStatus());
            }
            try {
                m_DeviceCoupler = ((SADeviceNode) m_Node).loadDeviceCoupler(false, false, true);
                Trace.println(55, "Device coupler loaded");
            } catch (NodeProviderException npe) {
                if (Trace.isTracing(79)) {
                    Trace.println(79, "FrameworkDevice - loadDeviceCoupler: node " + getName() + ", error code: " + npe.getErrorCode());
                }
            }
        }

        // Create the framework summary page.
        createSummaryPage();

        if (m_SummaryContainer != null) {
            SummaryPanelInterface frameworkSummary = (SummaryPanelInterface) m_SummaryContainer;
            // Alerts count as set when the node returns at least one alert setting; a null array
            // counts as none.
            boolean isMailOrSNMPSet = m_Node.getAllAlertSettings() != null && m_Node.getAllAlertSettings().length > 0;
            frameworkSummary.setMonitoredByAlerts(isMailOrSNMPSet);

            // Only server links are passed to the summary, but the stored count is the full path
            // count, matching what updateIfPartiallyManagedOrLinkPathChanged compares against.
            LinkPath[] linkPaths = m_Node.getLinkPaths();
            m_LinkPathCount = linkPaths.length;
            for (int i = 0; i < m_LinkPathCount; i++) {
                if(((SALinkPath)linkPaths[i]).isServerLink()){
                    processedLinkPaths.add(linkPaths[i]);
                }
            }
            frameworkSummary.setLinkPaths(processedLinkPaths.toArray(new LinkPath[processedLinkPaths.size()]));
            
            // Filled in step by generateIPList so that index i of both lists describes the same
            // NIC.
            ArrayList<InetAddress> nicArrayList = new ArrayList<InetAddress>();
            ArrayList<Integer> slotArrayList = new ArrayList<Integer>();
            generateIPList(nicArrayList, slotArrayList);
            frameworkSummary.setOutOfBandInfo(nicArrayList, slotArrayList);

            if (m_Node instanceof SADeviceNode) {
                SADeviceNode devNode = (SADeviceNode) m_Node;
                if (devNode != null) {
                    m_IsPartiallyManaged = devNode.hasIncompletePath();
                    frameworkSummary.setPartiallyManaged(m_IsPartiallyManaged);
                }
            }
        }
        Trace.println(55, "End of initialize - node " + getName());
    }

    private void generateIPList(ArrayList<InetAddress> nicArrayList, ArrayList<Integer> slotArrayList) {

        // The node info is cast to an SANicAndLocationInfo array, so this requires a node whose
        // info has that type. Unique slots are collected and sorted, then entries are emitted slot
        // by slot in their original order. For example slots 2, 1, 2 give the sorted list 1, 2 and
        // output order entry1, entry0, entry2.
        SANicAndLocationInfo[] sanli = (SANicAndLocationInfo[]) m_Node.getNodeInfo();

        ArrayList<SANicAndLocationInfo> slotArray = new ArrayList<SANicAndLocationInfo>();
        ArrayList<Integer> slotIndexArray = new ArrayList<Integer>();

        //Now loop through all slots and insert slot only when it does not exist already
        if (sanli != null && sanli.length != 0) {
            for (int ii = 0; ii < sanli.length; ii++) {
                int currentSlot = sanli[ii].getSlot();
                boolean isFound = false;
                //Search slotIndexArray for the current slot
                for (int jj = 0; jj < slotIndexArray.size(); jj++) {
                    if (currentSlot == slotIndexArray.get(jj).intValue()) {
                        isFound = true;
                    }
                }
                if (!isFound) {//did not find it, add it
                    slotIndexArray.add(Integer.valueOf(currentSlot));
                }
            }
            //sort the slot index array
            Collections.sort(slotIndexArray);

            for (int ii = 0; ii < slotIndexArray.size(); ii++) {
                slotArray.clear();
                for (int p = 0; p < sanli.length; p++) {
                    if (sanli[p].getSlot() == slotIndexArray.get(ii).intValue()) {
                        slotArray.add(sanli[p]);
                    }
                }
                if (slotArray.size() > 0) {
                    for (int qq = 0; qq < slotArray.size(); qq++) {
                        SANicAndLocationInfo nliTemp = slotArray.get(qq);
                        InetAddress nicInfoTemp = null;
                        try {
                            // getByAddress pairs the host name with the raw address without any
                            // lookup and throws only for an illegal address length; such an entry
                            // is skipped in both lists so they stay aligned.
                            nicInfoTemp = InetAddress.getByAddress(nliTemp.getHostName(), nliTemp.getNicIp().getAddress());
                        } catch (UnknownHostException e) {
                            Trace.println(79, "FrameworkDevice: The hostname or ip-address for the current array is in an invalid format");
                            continue;
                        }
                        nicArrayList.add(nicInfoTemp);
                        slotArrayList.add(Integer.valueOf(nliTemp.getSlot()));
                    }
                }
            }// not null
        }
    }

    private FrameworkService getFrameworkService() {
        // Lookup is skipped for the default instance and whenever a cached service exists. Without
        // a coupler it returns null at once without retrying.
        if (m_FrameworkService == null && !m_IsDefault) {
            if (m_DeviceCoupler == null) {
                //no device coupler, so no service can be looked up
                Trace.println(55, "FrameworkDevice: getFrameworkService() called, but deviceCoupler not set");
                return null;
            }
            // Up to six lookups with a one-second sleep between attempts, so a failing lookup
            // blocks the calling thread for about five seconds; an interrupted sleep just moves on
            // to the next attempt.
            for (int ii = 0; ii < MAX_RETRIES; ii++) {
                m_FrameworkService = (FrameworkService) m_ServiceBroker.getServiceForDevice("FrameworkService", m_DeviceCoupler);
                if (m_FrameworkService != null) {
                    // On success the help set is fetched and a stored update listener is
                    // registered if addUpdateActionsListener could not register it earlier.
                    m_HelpSet = (HelpSet) m_FrameworkService.performFrameworkAction(41);
                    if (m_UpdateActionsListener != null && !m_IsUpdateActionsListenerAdded) {
                        try {
                            m_FrameworkService.addUpdateActionsListener(m_UpdateActionsListener);
                        } catch (AbstractMethodError e) {
                            Trace.println(55, "FrameworkDevice addUpdateActionsListener not supported on this client version");
                        }
                    }
                    return m_FrameworkService;
                }
                Trace.println(55, "FrameworkEngine - Unable to get FrameworkService");
                if (ii < MAX_RETRIES - 1) {
                    if (Trace.isTracing(55)) {
                        Trace.println(55, "Sleeping 1 second, i=" + ii);
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ioe) {
                        //ignore sleep interrupt
                    }
                }
            }
            Trace.println(79, "Framework service not created");
            // All attempts failed, so null is returned and the next call repeats the full retry
            // cycle.
            return m_FrameworkService;
        }
        return m_FrameworkService;
    }

    private void createSummaryPage() {

        //Create summary panel if not already created.
        if (m_SummaryContainer != null) {
            m_Parent.validate();
            m_Parent.repaint();
            return;
        }

        FrameworkService frameworkService = getFrameworkService();
        if (frameworkService == null) {
            Trace.println(79, "Unable to get Framework Dialog for createSummaryPage");
            return;
        }
        // The container is requested in embedded form and replaces every placeholder that was in
        // the summary panel.
        m_SummaryContainer = frameworkService.getFrameworkContainer(36, m_Parent,
                m_HelpBroker, true);
        //Any panel shown before is removed before the Framework Summary panel is added.
        m_SummaryPanel.removeAll();
        m_SummaryPanel.add(m_SummaryContainer, BorderLayout.CENTER);
        m_Parent.validate();
        m_Parent.repaint();
        // After the summary is installed, the action data mapped to OpenInitialSetupPanel is
        // requested from the service.
        getActionData("OpenInitialSetupPanel");
    }

    private void setHelpID(String id) {
        // A non-empty id sends a HELP_ID event and a null or empty id sends NO_HELP; with no
        // embedding panel nothing happens.
        if (m_Panel != null) {
            DialogPanelStatusEvent event;
            if (id != null && id.length() > 0) {
                event = new DialogPanelStatusEvent(this, DialogPanelStatusEvent.HELP_ID, id);
            } else {
                event = new DialogPanelStatusEvent(this, DialogPanelStatusEvent.NO_HELP);
            }
            m_Panel.panelStatusChanged(event);
        }
    }


    private void checkPartiallyManaged() {
        // A null node or a node that is not a storage-array node fails the instanceof test and
        // shows nothing; otherwise the message appears whenever the node has an incomplete path.
        if (m_Node instanceof SADeviceNode) {
            SADeviceNode devNode = (SADeviceNode) m_Node;
            if (devNode != null && devNode.hasIncompletePath()) {
                MessageBox message = new MessageBox(m_Parent, Resource.getString("PARTIALLY_MANAGED_TITLE"),
                        Resource.getString("PARTIALLY_MANAGED_TEXT"),
                        MessageBox.INFORMATION, MessageBox.OK, MessageBox.RESPONSE_OK);
                message.setVisible(true);
            }
        }
    }
}
