/*
 * Builds and runs the management window around a data store, a NodeProvider and an AlertManager
 * made in main. The constructor loads help first, because the log listener takes the help broker.
 * It then makes the DeviceModel, the DeviceView, the menus and popup menus that share one
 * ActionHandlerRedirector, and the status bar, and finally restores saved bounds and selects the
 * root row. main builds the back end, shows the window on the event thread, then starts the
 * NodeProvider in a BackgroundTask; the health panel's initialization label is hidden when that
 * task finishes or fails. exit saves the window, stops the provider, alerts and log listener,
 * flushes the store and ends the process.
 */
package zaltevo.dmv;

import zaltevo.dmv.internal.DmvDataStore;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.internal.SYMbolDeviceFactory;
import zaltevo.shared.ActionHandlerRedirector;
import zaltevo.shared.DefaultHelpBrokerExtension;
import zaltevo.shared.PreferenceStore;
import zaltevo.trace.Trace;
import zaltevo.v0950api09.shared.BackgroundTask;
import zaltevo.v0950api09.shared.BackgroundTaskComplete;
import zaltevo.v0950api09.shared.BusyWindow;
import zaltevo.v0950api09.shared.DataStore;
import zaltevo.v0950api09.shared.DataStoreException;
import zaltevo.v0950api09.shared.MessageBox;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.HashMap;

import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The enterprise management window: every managed storage array in a tree and a table, the Edit,
 * View, Tools and Help menus and the popup menus that act on the selected devices, and a status
 * bar with the overall health of the arrays and the progress of automatic discovery. main starts
 * it on the data store named by -Dzaltevo.datadir.
 */
public class MainScreen extends JFrame implements MainView
{
    /**
     * Resource path handed to HelpSet.findHelpSet through this class's loader.
     */
    private static final String HELP_SET_PATH = "zaltevo/samworks/help/helpset";
    /**
     * Help ID bound to the help key on the window's root pane.
     */
    private static final String HELPTOPIC = "emw_using";

    /**
     * Package-visible so DeviceView can reach the menu's popup version directly.
     */
    EditMenu m_EditMenu;
    ToolsMenu m_ToolsMenu;
    ViewMenu m_ViewMenu;
    private StorageArrayPopupMenu m_StorageArrayPopupMenu;
    private UnidentifiedPopupMenu m_UnidentifiedPopupMenu;
    private DeviceModel m_DeviceModel;
    private DeviceView m_DeviceView;
    private DefaultHelpBrokerExtension m_HelpBroker;
    private DMVProgressBar m_ProgressBar;
    private DMVProgressLabel m_ProgressLabel;
    /**
     * Package-visible so main's background task can hide its initialization label.
     */
    OverallHealthStatusPanel m_HealthPanel;
    /**
     * Created on demand, and created again after it has been disposed.
     */
    private BusyWindow m_BusyWindow;
    private DmvDataStore m_DataStore;
    private NodeProvider m_NodeProvider;
    private AlertManager m_AlertManager;
    private MainLogListener m_LogListener;

    public MainScreen(DmvDataStore dataStore, NodeProvider nodeProvider, AlertManager alertManager)
    {
        super(SalsaResource.getString("PRODUCT_SANTRICITY"));
        m_DataStore = dataStore;
        m_NodeProvider = nodeProvider;
        m_AlertManager = alertManager;
        // Must come before MainLogListener, which is handed m_HelpBroker; if loading help fails,
        // the broker may stay null.
        initHelp();
        m_LogListener = new MainLogListener(this, nodeProvider, alertManager, m_HelpBroker);

        m_DeviceModel = new DeviceModel(nodeProvider);
        // One map shared by the Tools, Edit and both popup menus, so all of them see the same open
        // script engines.
        HashMap scriptEngineMap = m_DeviceModel.getOpenScriptEngineMap();
        // Every menu, both popup menus and the About item register with this one redirector.
        ActionHandlerRedirector redirector = new ActionHandlerRedirector();
        m_ToolsMenu = new ToolsMenu(redirector);
        // The Tools menu is made before DeviceView, which passes it to the table.
        m_ToolsMenu.init(this, m_DeviceModel, scriptEngineMap);
        m_DeviceView = new DeviceView(this, m_DeviceModel, m_ToolsMenu);
        DeviceTree tree = m_DeviceView.getDeviceTree();
        DeviceTable table = m_DeviceView.getDeviceTable();
        m_EditMenu = new EditMenu(redirector);
        // The Edit menu needs the tree and table, so it is made after DeviceView.
        m_EditMenu.init(this, m_DeviceModel, m_DeviceView, alertManager, tree, m_LogListener, table, nodeProvider,
                        scriptEngineMap, dataStore);
        m_ViewMenu = new ViewMenu(redirector);
        // The View menu is given the Edit menu's handler, so the Edit menu is initialized first.
        m_ViewMenu.init(this, table, nodeProvider, dataStore, m_EditMenu.getMenuHandler());
        m_StorageArrayPopupMenu = new StorageArrayPopupMenu(redirector, this, m_DeviceModel, m_DeviceView, alertManager,
            tree, m_LogListener, table, nodeProvider, scriptEngineMap, dataStore);
        m_UnidentifiedPopupMenu = new UnidentifiedPopupMenu(redirector, this, m_DeviceModel, m_DeviceView, alertManager,
            tree, m_LogListener, table, nodeProvider, scriptEngineMap, dataStore);

        // The Help menu holds just the About item, registered with the redirector under
        // HELP_ABOUT.
        JMenu helpMenu = new JMenu(SalsaResource.getString("MENU_HELP"));
        helpMenu.setMnemonic(SalsaResource.getChar("MENU_HELP_MNEMONIC"));
        JMenuItem aboutItem = new JMenuItem(SalsaResource.getString("MENU_ITEM_ABOUT"));
        aboutItem.setMnemonic(SalsaResource.getChar("MENU_ITEM_ABOUT_MNEMONIC"));
        aboutItem.setActionCommand(HelpMenuHandler.HELP_ABOUT);
        redirector.registerMenuItem(aboutItem, new HelpMenuHandler(this));
        helpMenu.add(aboutItem);
        JMenuBar menuBar = new JMenuBar();
        menuBar.add(m_EditMenu);
        menuBar.add(m_ViewMenu);
        menuBar.add(m_ToolsMenu);
        menuBar.add(helpMenu);
        setJMenuBar(menuBar);

        m_HealthPanel = new OverallHealthStatusPanel(this, nodeProvider);
        m_ProgressLabel = new DMVProgressLabel();
        // The progress bar is fixed at 150 by 16 pixels.
        m_ProgressBar = new DMVProgressBar(new Dimension(150, 16));
        JPanel statusBar = new JPanel(new BorderLayout(6, 0));
        statusBar.add(m_HealthPanel, BorderLayout.WEST);
        statusBar.add(m_ProgressLabel, BorderLayout.CENTER);
        statusBar.add(m_ProgressBar, BorderLayout.EAST);
        // The device view fills the center and the status bar runs along the bottom.
        getContentPane().add(m_DeviceView, BorderLayout.CENTER);
        getContentPane().add(statusBar, BorderLayout.SOUTH);

        // Closing the window does nothing by itself; the listener routes it to exitEMW so the
        // state is saved before the process ends.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent event)
            {
                m_EditMenu.getMenuHandler().exitEMW();
            }
        });
        PreferenceStore preferences = PreferenceStore.getInstance();
        // Bounds and state saved by an earlier exit, when present.
        Rectangle bounds = (Rectangle)preferences.get(PreferenceStore.EMW_WINDOW_BOUNDS_KEY);
        Integer state = (Integer)preferences.get(PreferenceStore.EMW_WINDOW_STATE_KEY);
        if (bounds != null)
            setBounds(bounds);
        else
        {
            // Without saved bounds: 800 by 560, centered on the screen.
            setSize(800, 560);
            setLocationRelativeTo(null);
        }
        // Applied after the bounds; exit stores only the MAXIMIZED_BOTH bits, so an iconified
        // state is never restored.
        if (state != null)
            setExtendedState(state.intValue());
        // Selecting the root row runs DeviceView's selection listener, which points the table at
        // the root and sets the menu keys.
        tree.setSelectionRow(0);
    }

    private void initHelp()
    {
        try
        {
            ClassLoader classLoader = MainScreen.class.getClassLoader();
            URL url = HelpSet.findHelpSet(classLoader, HELP_SET_PATH);
            HelpSet helpSet = new HelpSet(classLoader, url);
            // Makes JavaHelp create its broker as DefaultHelpBrokerExtension, so the cast on the
            // next line holds.
            helpSet.setKeyData(HelpSet.implRegistry, "helpBroker/class", DefaultHelpBrokerExtension.class.getName());
            m_HelpBroker = (DefaultHelpBrokerExtension)helpSet.createHelpBroker();
            m_HelpBroker.setPreferenceStore(PreferenceStore.getInstance());
            // The help window's preferences come from the PreferenceStore set just before.
            m_HelpBroker.restorePreferences();
            m_HelpBroker.enableHelpKey(getRootPane(), HELPTOPIC, null);
        }
        catch (Exception e)
        {
            // A help failure doesn't stop startup: it is traced, the user is warned, and the
            // window is still built.
            Trace.println(79, "MainScreen - no help set");
            Trace.printStackTrace(79, e);
            new MessageBox(this, SalsaResource.getString("TITLE_HELPSET_EXCEPTION"),
                           SalsaResource.getString("MESSAGE_HELPSET_EXCEPTION"), MessageBox.WARNING, MessageBox.OK,
                           MessageBox.DEFAULT_FIRST).setVisible(true);
        }
    }

    /**
     * Shows the window and the task assistant, unless it is switched off.
     */
    public void start()
    {
        setVisible(true);
        // A missing preference counts as false, so the assistant opens unless it was switched off.
        Boolean hideAssistant = (Boolean)PreferenceStore.getInstance().get(PreferenceStore.EMW_TALP_CHECKBOX_KEY);
        if (hideAssistant == null || !hideAssistant.booleanValue())
            m_ViewMenu.getViewMenuHandler().taskAssistant();
    }

    /**
     * Saves the window's bounds and state, stops managing the arrays, writes the data store and
     * ends the program.
     */
    void exit()
    {
        PreferenceStore preferences = PreferenceStore.getInstance();
        // Only the maximized bits are kept; for example, a window that is both iconified and
        // maximized stores MAXIMIZED_BOTH.
        preferences.put(PreferenceStore.EMW_WINDOW_STATE_KEY, Integer.valueOf(getExtendedState() & Frame.MAXIMIZED_BOTH));
        // Bounds are saved only when the window is not maximized in either direction, so a
        // maximized window keeps the earlier normal bounds.
        if ((getExtendedState() & Frame.MAXIMIZED_BOTH) == 0)
            preferences.put(PreferenceStore.EMW_WINDOW_BOUNDS_KEY, getBounds());
        // Background work stops before the store is flushed.
        m_NodeProvider.stop();
        m_AlertManager.stop();
        m_LogListener.shutdown();
        try
        {
            // A failed flush is only traced; exit goes on.
            m_DataStore.flush();
        }
        catch (Exception e)
        {
            Trace.printStackTrace(79, e);
        }
        dispose();
        // Ends the JVM with status 0.
        System.exit(0);
    }

    public HelpBroker getHelpBroker()
    {
        return m_HelpBroker;
    }

    public DeviceView getDeviceView()
    {
        return m_DeviceView;
    }

    public DeviceModel getDeviceModel()
    {
        return m_DeviceModel;
    }

    ToolsMenuHandler getToolsMenuHandler()
    {
        return m_ToolsMenu.getMenuHandler();
    }

    StorageArrayPopupMenu getStorageArrayPopupMenu()
    {
        return m_StorageArrayPopupMenu;
    }

    UnidentifiedPopupMenu getUnidentifiedPopupMenu()
    {
        return m_UnidentifiedPopupMenu;
    }

    /**
     * Sets the Insert, Delete, Enter and Space keys for the selected devices.
     */
    void enableKeyboardCommands()
    {
        m_EditMenu.enableKeyboardCommands();
        m_ToolsMenu.enableKeyboardCommands();
    }

    public void displayBusyWindow(boolean state)
    {
        if (state)
        {
            // A disposed busy window is replaced by a new one.
            if (m_BusyWindow == null || m_BusyWindow.isDisposed())
                m_BusyWindow = new BusyWindow(this);
            m_BusyWindow.setVisible(true);
        }
        else if (m_BusyWindow != null)
        {
            // Hiding disposes the window; the next show creates another.
            m_BusyWindow.dispose();
        }
    }

    public Window getContainingWindow()
    {
        return this;
    }

    public DMVProgressBar getProgressBar()
    {
        return m_ProgressBar;
    }

    public DMVProgressLabel getProgressLabel()
    {
        return m_ProgressLabel;
    }

    public void enableDisableButtons()
    {
        enableKeyboardCommands();
    }

    /**
     * Completing an operation runs the key enabling again.
     */
    public void operationComplete()
    {
        enableDisableButtons();
    }

    /**
     * Starts the management window on the data store of -Dzaltevo.datadir, as the framework
     * engine starts the framework window: the store, the node provider with the device factory,
     * the alert manager; the arrays are contacted in the background.
     */
    public static void main(String[] args)
    {
        final DmvDataStore dataStore;
        final NodeProvider nodeProvider;
        final AlertManager alertManager;
        try
        {
            // The store is opened first; the NodeProvider, PreferenceStore and AlertManager are
            // all built on it.
            dataStore = new DmvDataStore(true);
            dataStore.startChangeDetection();
            nodeProvider = new NodeProvider(dataStore);
            // Binds the shared PreferenceStore to the store's data before MainScreen reads it
            // through getInstance().
            PreferenceStore.getInstance(dataStore.getDataStore());
            alertManager = new AlertManager(dataStore, nodeProvider);
            // The device factory is added here, before the provider is started later in the
            // background task.
            nodeProvider.addDeviceFactory(new SYMbolDeviceFactory(nodeProvider));
        }
        catch (Exception e)
        {
            Trace.printStackTrace(79, e);
            // A missing data directory gets its own message; any other failure shows the generic
            // one with the exception's text appended.
            String message = (e instanceof DataStoreException && ((DataStoreException)e).getErrorCode() == DataStore.ERROR_DATA_DIRECTORY)
                ? SalsaResource.getString("MESSAGE_NO_DATASTORE_DIR")
                : SalsaResource.getString("MESSAGE_NODE_PROVIDER_INIT_ERROR") + " " + e.getLocalizedMessage();
            System.err.println(message);
            // The parent is null because no window exists yet.
            MessageBox box = new MessageBox(null, SalsaResource.getString("PRODUCT_SANTRICITY"), message, MessageBox.ERROR,
                                            MessageBox.OK, MessageBox.DEFAULT_FIRST);
            box.addWindowListener(new WindowAdapter()
            {
                public void windowClosed(WindowEvent event)
                {
                    // The process ends with status 1 only after the user closes the box.
                    System.exit(1);
                }
            });
            box.setVisible(true);
            // Returns without building the window; the open box keeps the event thread running
            // until it is closed.
            return;
        }
        // The window is built and shown on the event thread.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                final MainScreen mainScreen = new MainScreen(dataStore, nodeProvider, alertManager);
                mainScreen.start();
                // The provider is started in a BackgroundTask so the window stays responsive; done
                // and handleException both hide the label.
                new BackgroundTask(new BackgroundTaskComplete()
                {
                    public void done()
                    {
                        mainScreen.m_HealthPanel.showInitializationLabel(false);
                    }

                    public void handleException(Exception e)
                    {
                        Trace.printStackTrace(79, e);
                        mainScreen.m_HealthPanel.showInitializationLabel(false);
                    }
                })
                {
                    public void performOp()
                    {
                        // Starts the provider, which contacts the managed arrays.
                        nodeProvider.start();
                    }
                }.start();
            }
        });
    }
}
