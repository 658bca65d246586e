package zaltevo.dmv;

import zaltevo.dmv.internal.DmvDataStore;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.shared.ActionHandlerRedirector;
import zaltevo.shared.BaseMenu;

import java.awt.Window;
import java.util.HashMap;

import javax.help.HelpBroker;
import javax.swing.JMenuItem;

/*  UnidentifiedPopupMenu class
    UnidentifiedPopupMenu creates the device popup menu for the
    main screen for unidentified devices.

 */
public class UnidentifiedPopupMenu extends BaseMenu
{
    /**
     * Null until initMenus has called createMenuItems from the constructor.
     */
    public JMenuItem m_RemoveDeviceMenuItem;

    private Window m_Parent;
    private MainView m_MainView;
    private DeviceModel m_DeviceModel;
    private DeviceView m_DeviceView;
    private AlertManager m_AlertManager;
    private DeviceTree m_DeviceTree;
    private MainLogListener m_LogListener;
    private NodeProvider m_NodeProvider;
    private HelpBroker m_HelpBroker;
    private HashMap m_ScriptEngineMap;
    private DeviceTable m_DeviceTable;
    private DmvDataStore m_DataStore;

    protected EditMenuHandler m_EditMenuHandler;

    protected EMWEnableDisableLogic m_EnableLogic;


    /*  UnidentifiedPopupMenu method
        The Popup Menu constructor creates the UnidentifiedPopupMenu.

      Parameters
        actionHandlerRedirector - The object that is used to delegate
                                  menu events to this menu object.
        mainView -                The main view window object that this menu is attached to.
        deviceModel -             The device model.
        deviceView -              The device view object for the main screen.
        alertManager -            The alert manager for the main screen.
        deviceTree -              The device tree on the main screen.
        logListener -             The log listener that is passed to the edit menu handler.
        deviceTable -             The device table object.
        nodeProvider -            The node provider that is passed to the edit menu handler.
        scriptEngineMap -         The common map of script engines.
        dataStore -               The DMV data store.
    */
    public UnidentifiedPopupMenu( ActionHandlerRedirector actionHandlerRedirector, final MainView mainView,
                      final DeviceModel deviceModel,
                      final DeviceView deviceView,
                      final AlertManager alertManager,
                      final DeviceTree deviceTree,
                      final MainLogListener logListener,
                      final DeviceTable deviceTable,
                      final NodeProvider nodeProvider,
                      final HashMap scriptEngineMap,
                      final DmvDataStore dataStore)
    {
        // The base class is created without a title or mnemonic, as a popup menu.
        super(actionHandlerRedirector);

        // Every field must be assigned before initMenus, because initializeMenuHandlers passes
        // them on to the EditMenuHandler.
        m_Parent = mainView.getContainingWindow();
        m_MainView = mainView;
        m_HelpBroker = m_MainView.getHelpBroker();
        m_DeviceModel = deviceModel;
        m_DeviceView = deviceView;
        m_AlertManager = alertManager;
        m_DeviceTree = deviceTree;
        m_LogListener = logListener;
        m_NodeProvider = nodeProvider;
        m_ScriptEngineMap = scriptEngineMap;
        m_DeviceTable = deviceTable;
        m_DataStore = dataStore;

        // Called last so that handlers and items see the complete set of fields.
        initMenus();
    }

    public void createMenuItems()
    {
        // Uses the edit menu handler, so removal from this popup runs the same action as the Edit
        // menu.
        m_RemoveDeviceMenuItem = addMenuItem( "MENU_ITEM_REMOVE", "MENU_ITEM_REMOVE_MNEMONIC",
                                              "removeDevice", m_EditMenuHandler );
    }

    protected void enableDisableMenuItems()
    {
        // Refreshes the bit set so bit 1 matches the current selection before it is read.
        m_EnableLogic.getBitSet( null );
        m_RemoveDeviceMenuItem.setEnabled( m_EnableLogic.getBit( 1 ) );
    }

    protected void initializeMenuHandlers()
    {
        /* Create the command handler */
        m_EditMenuHandler = new EditMenuHandler(m_MainView,
                                                m_DeviceModel,
                                                m_DeviceView,
                                                m_AlertManager,
                                                m_DeviceTree,
                                                m_LogListener,
                                                m_DeviceTable,
                                                m_NodeProvider,
                                                m_ScriptEngineMap,
                                                m_DataStore);
        addMenuHandler( m_EditMenuHandler );

        // The cast requires the main view to be a MainScreen.
        m_EnableLogic = new EMWEnableDisableLogic((MainScreen)m_MainView);
    }

    protected String getString(String key)
    {
       return SalsaResource.getString(key);
    }

    protected char getChar(String key)
    {
       return SalsaResource.getChar(key);
    }

}
