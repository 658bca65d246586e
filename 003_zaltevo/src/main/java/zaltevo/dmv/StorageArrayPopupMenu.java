package zaltevo.dmv;

import zaltevo.dmv.internal.DmvDataStore;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.shared.ActionHandlerRedirector;
import zaltevo.shared.BaseMenu;

import java.awt.Window;
import java.util.HashMap;

import javax.help.HelpBroker;
import javax.swing.JMenuItem;

/**
 *  Class to display a Storage Array submenu. 
 */
public class StorageArrayPopupMenu extends BaseMenu
{        

    // Member data
    public JMenuItem m_ManageDeviceMenuItem; 
    public JMenuItem m_LocateDeviceMenuItem;
    public JMenuItem m_ExecuteScriptMenuItem; 
    public JMenuItem m_LoadConfigMenuItem; 
    public JMenuItem m_RemoveMenuItem; 
    public JMenuItem m_AlertDestinationMenuItem; 
    public JMenuItem m_CommentMenuItem; 
    public JMenuItem m_RenameMenuItem;
    public JMenuItem m_RefreshMenuItem;

    // Other member data 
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
    
    
    // MenuHandlers
    protected ToolsMenuHandler m_ToolsMenuHandler; 
    protected EditMenuHandler m_EditMenuHandler; 
    
    // Enable/disable logic
    protected EMWEnableDisableLogic m_EnableLogic; 
    
    /**
     * Read once per instance, so a change to the resource value only takes effect on menus built
     * afterwards. Only an exact "true", ignoring case, turns the Load Configuration item on; any
     * other value leaves it off.
     */
    private final boolean ENABLE_LOAD_CONFIGURATION = 
        SalsaResource.getString("ENABLE_LOAD_CONFIGURATION").equalsIgnoreCase("true");
    

    /**
     *  Creates and returns a new instance of <code>StorageArrayPopupMenu</code>. 
     */
    public StorageArrayPopupMenu (ActionHandlerRedirector redirector, MainView mainView, DeviceModel deviceModel,
                                  DeviceView deviceView, AlertManager alertManager, DeviceTree deviceTree,
                                  MainLogListener logListener, DeviceTable deviceTable, NodeProvider nodeProvider, 
                                  HashMap scriptEngineMap, DmvDataStore dataStore) 
    {
        // The label and mnemonic given to the base menu are placeholders, since this menu is only
        // shown as a popup. initMenus is run after all fields are set because the handlers it
        // builds read these fields.
        super(redirector, " ", ' ');

        // Set member data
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


        
        // Every member field must be assigned before this call, because initializeMenuHandlers
        // passes them to the handler constructors and createMenuItems needs those handlers.
        initMenus();
        
    }


    /**
     *  Create the menu items and components.
     */ 
    public void createMenuItems()
    {
            // Manage Device
            m_ManageDeviceMenuItem = addMenuItem("MENU_ITEM_MANAGE", "MENU_ITEM_MANAGE_MNEMONIC", "manageDevice", m_ToolsMenuHandler);
    
            // Locate the Device
            m_LocateDeviceMenuItem = addMenuItem("MENU_ITEM_LOCATE", "MENU_ITEM_LOCATE_MNEMONIC", "locateDevice", m_ToolsMenuHandler);
            
            // Separator
            addSeparator();
            
            // Execute Script
            m_ExecuteScriptMenuItem = addMenuItem("MENU_ITEM_EXECUTE_SCRIPT", "MENU_ITEM_EXECUTE_SCRIPT_MNEMONIC",
                                        "startScriptEngine", m_ToolsMenuHandler);
    
            // Load Configuration 
            // Check if we should display until full load is available
            if (ENABLE_LOAD_CONFIGURATION)
            {
                // The item is only created when the flag is set, so m_LoadConfigMenuItem stays
                // null otherwise. Every later use must sit behind the same check.
                m_LoadConfigMenuItem = addMenuItem("MENU_ITEM_LOAD_CONFIG", "MENU_ITEM_LOAD_CONFIG_MNEMONIC",
                                         "loadConfiguration", m_ToolsMenuHandler);
            }
    
            // This separator is added whether or not Load Configuration exists, so Execute Script
            // sits alone in its group when the flag is off.
            addSeparator();
            
            // Refresh Array
            m_RefreshMenuItem = addMenuItem("MENU_ITEM_REFRESH", "MENU_ITEM_POPUP_REFRESH_MNEMONIC", "refreshArray", m_ToolsMenuHandler);
    
            // Separator
            addSeparator();
            
            // Remove Device
            m_RemoveMenuItem = addMenuItem("MENU_ITEM_REMOVE", "MENU_ITEM_REMOVE_MNEMONIC", "removeDevice", m_EditMenuHandler);
    
            // Separator
            addSeparator();
            
            // Alert Destinations
            m_AlertDestinationMenuItem = addMenuItem("MENU_ITEM_ALERT_DESTINATIONS", "MENU_ITEM_POPUP_ALERT_DESTINATIONS_MNEMONIC",
                                            "editDestAlerts", m_EditMenuHandler);
            // Separator
            addSeparator();
            
            // Rename
            m_RenameMenuItem = addMenuItem("MENU_ITEM_RENAME", "MENU_ITEM_RENAME_MNEMONIC", "editArrayName", m_EditMenuHandler);
    
            // Comment 
            m_CommentMenuItem = addMenuItem("MENU_ITEM_COMMENT", "MENU_ITEM_COMMENT_MNEMONIC", "editDeviceComment", m_EditMenuHandler);                  

    }
    
    
    /**
     *  Sets the enabled state of the menu items.
     */ 
    protected void enableDisableMenuItems() 
    {                
        // Compute the current enable/disable state
        m_EnableLogic.getBitSet(null);

        // Alert Destinations
        m_AlertDestinationMenuItem.setEnabled(m_EnableLogic.getBit(2));
                
        // Comment 
        m_CommentMenuItem.setEnabled(m_EnableLogic.getBit(3));
        
        // Manage Device  
        m_ManageDeviceMenuItem.setEnabled(m_EnableLogic.getBit(11)); 
        
        // Execute Script
        m_ExecuteScriptMenuItem.setEnabled(m_EnableLogic.getBit(12)); 
        
         // Load Configuration 
         // Check if we should display until full load is available
         if (ENABLE_LOAD_CONFIGURATION)
         {
              // The same guard as in createMenuItems is needed here, because without it the item
              // is null and this call would throw.
              m_LoadConfigMenuItem.setEnabled(m_EnableLogic.getBit(13)); 
         }
         
        // Remove Device 
        m_RemoveMenuItem.setEnabled(m_EnableLogic.getBit(1));

        // Locate, Rename and Refresh, as in the Tools and Edit menus
        m_LocateDeviceMenuItem.setEnabled(m_EnableLogic.getBit(16));
        m_RenameMenuItem.setEnabled(m_EnableLogic.getBit(17));
        m_RefreshMenuItem.setEnabled(m_EnableLogic.getBit(18));

    }


    /**
     *  Initialize the menu handlers, and enable/disable logic.
     */ 
    protected void initializeMenuHandlers()
    {
        // Tools Menu handler 
        m_ToolsMenuHandler = new ToolsMenuHandler(m_MainView, m_DeviceModel, m_ScriptEngineMap);
        // Each handler is registered with the base menu, so the action names given to addMenuItem
        // can be routed to the handler passed with them.
        addMenuHandler(m_ToolsMenuHandler);

        // Edit Menu handler 
        m_EditMenuHandler = new EditMenuHandler(m_MainView, m_DeviceModel, m_DeviceView, m_AlertManager,
                                m_DeviceTree, m_LogListener, m_DeviceTable, m_NodeProvider, m_ScriptEngineMap, m_DataStore);
        addMenuHandler(m_EditMenuHandler);

        // Enable/Disable logic 
        m_EnableLogic = new EMWEnableDisableLogic((MainScreen)m_MainView); 
    }


    /**
     *  Returns a String from the Salsa Resource based in the passed in key.
     */ 
    protected String getString(String key)
    {
        // All labels and mnemonics for this menu come from the shared resource bundle, including
        // the Load Configuration flag.
        return SalsaResource.getString(key);
    }

    /**
     *  Returns a char from the Salsa Resource based in the passed in key.
     */ 
    protected char getChar(String key)
    {
        return SalsaResource.getChar(key);
    }

}
