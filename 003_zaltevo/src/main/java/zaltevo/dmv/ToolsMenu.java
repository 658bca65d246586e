/*
 * Builds the Tools menu of the main menu bar and keeps its items and keyboard shortcuts in step
 * with an EMWEnableDisableLogic bit set. The constructor sets the title and mnemonic, and init
 * stores the main view, device model and script engine map before calling initMenus.
 * initializeMenuHandlers creates the single ToolsMenuHandler that every item reports to, together
 * with the enable logic. enableDisableMenuItems maps one bit to each item. enableKeyboardCommands
 * uses the Manage bit to add or remove Enter and Space bindings on the device table and tree.
 */
package zaltevo.dmv;

import zaltevo.shared.ActionHandlerRedirector;
import zaltevo.shared.BaseMenu;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.HashMap;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/*  ToolsMenu class
    ToolsMenu creates and displays the Tools menu for the main menu bar.

*/

public class ToolsMenu extends BaseMenu
{
    /**
     * The public item fields stay null until createMenuItems runs.
     */
    public JMenuItem m_AutoDiscoveryMenuItem;
    public JMenuItem m_RescanMenuItem;
    public JMenuItem m_ManageMenuItem;
    public JMenuItem m_ExecuteScriptMenuItem;
    /**
     * Stays null whenever ENABLE_LOAD_CONFIGURATION is false, because createMenuItems then never
     * creates the item.
     */
    public JMenuItem m_LoadConfigMenuItem;

    public JMenuItem m_LocateMenuItem;
    public JMenuItem m_RefreshMenuItem;

    private Window m_Parent;
    private MainView m_MainView;
    private DeviceModel m_DeviceModel;
    /**
     * Not used here except to be passed to the ToolsMenuHandler constructor.
     */
    private HashMap m_ScriptEngineMap;

    /**
     * Receives the action commands of every item in this menu and of the Enter and Space bindings.
     */
    protected ToolsMenuHandler m_MenuHandler;

    protected EMWEnableDisableLogic m_EnableLogic;

    /**
     * Read once per instance. Only the text "true", in any letter case, turns it on; any other
     * value leaves the Load Configuration item out.
     */
    private final boolean ENABLE_LOAD_CONFIGURATION =
        SalsaResource.getString("ENABLE_LOAD_CONFIGURATION").equalsIgnoreCase("true");

    /*  ToolsMenu method
        The ToolsMenu constructor creates the Tools menu.

      Parameters
        actionHandlerRedirector - The object that is used to delegate
                                  menu events to this menu object.
    */
    public ToolsMenu( ActionHandlerRedirector actionHandlerRedirector )
      {
         // Only sets up the menu title and mnemonic; no items or handler exist until init is
         // called.
         super( actionHandlerRedirector, SalsaResource.getString("MENU_TOOLS"), SalsaResource.getChar("MENU_TOOLS_MNEMONIC") );
      }

    /*  init method
        Initialize the object.

      Parameters
        mainView -      The main view window object that this menu is attached to.
        deviceModel -   The device model.
        scriptEngineMap - The map of script engines.
    */
    public void init(final MainView mainView,
                     final DeviceModel deviceModel,
                     final HashMap scriptEngineMap)
    {
       // These fields must be set before initMenus, because initializeMenuHandlers passes them to
       // the new handler and the enable logic.
       m_Parent = mainView.getContainingWindow();
       m_MainView = mainView;
       m_DeviceModel = deviceModel;
       m_ScriptEngineMap = scriptEngineMap;

       initMenus();
    }

    public void createMenuItems()
    {
       // Each item is wired to m_MenuHandler, so the handler must already exist when this runs;
       // otherwise null is passed for every item.
       m_AutoDiscoveryMenuItem = addMenuItem( "MENU_ITEM_AUTO_DISCOVER", "MENU_ITEM_POPUP_AUTO_DISCOVER_MNEMONIC",
                                              "autoDiscover", m_MenuHandler );
       m_RescanMenuItem = addMenuItem( "MENU_ITEM_RESCAN", "MENU_ITEM_POPUP_RESCAN_MNEMONIC",
                                              "rescanDevice", m_MenuHandler );
       m_RefreshMenuItem = addMenuItem( "MENU_ITEM_REFRESH", "MENU_ITEM_POPUP_REFRESH_MNEMONIC",
                                              "refreshArray", m_MenuHandler );
       addSeparator();
       m_ManageMenuItem = addMenuItem( "MENU_ITEM_MANAGE", "MENU_ITEM_MANAGE_MNEMONIC",
                                              "manageDevice", m_MenuHandler );
       m_LocateMenuItem = addMenuItem( "MENU_ITEM_LOCATE", "MENU_ITEM_LOCATE_MNEMONIC",
                                              "locateDevice", m_MenuHandler );
       addSeparator();
       m_ExecuteScriptMenuItem = addMenuItem( "MENU_ITEM_EXECUTE_SCRIPT", "MENU_ITEM_EXECUTE_SCRIPT_MNEMONIC",
                                              "startScriptEngine", m_MenuHandler );
       // The same flag guards the only use of m_LoadConfigMenuItem in enableDisableMenuItems,
       // which keeps that call from hitting a null item.
       if (ENABLE_LOAD_CONFIGURATION)
       {
          m_LoadConfigMenuItem = addMenuItem( "MENU_ITEM_LOAD_CONFIG", "MENU_ITEM_LOAD_CONFIG_MNEMONIC",
                                              "loadConfiguration", m_MenuHandler );
       }
     }

    public ToolsMenuHandler getMenuHandler()
    {
       return m_MenuHandler;
    }

    public void enableKeyboardCommands()
    {
       m_EnableLogic.getBitSet( null );
       // Throws ClassCastException if the main view is not a MainScreen; initializeMenuHandlers
       // makes the same cast.
       MainScreen ms = (MainScreen)m_MainView;

       // Bit 11 is the bit that also enables the Manage item in enableDisableMenuItems, so the
       // keys work exactly when that item can be chosen.
       if (m_EnableLogic.getBit( 11 ))
       {
          // The flag makes repeated calls idempotent: bindings are added once, and removed only if
          // they were added.
          if (!m_EnterKeyListenerRegistered)
          {  // if the manage menu item is enabled, add the Enter and Space key
             // listeners to the device table and device tree so
             // that these keys are equivalent to selecting
             // Manage from the menu or popup menu.
             DeviceTable dt = ms.getDeviceView().getDeviceTable();
             // With WHEN_ANCESTOR_OF_FOCUSED_COMPONENT the table binding also fires while focus is
             // on a component inside the table. The tree binding below uses WHEN_FOCUSED and fires
             // only while the tree itself has focus.
             dt.registerKeyboardAction(
                    m_MenuHandler,
                    "manageDevice",
                    KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false),
                    JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT );
             DeviceTree dtree = ms.getDeviceView().getDeviceTree();
             dtree.registerKeyboardAction(
                    m_MenuHandler,
                    "manageDevice",
                    KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false),
                    JComponent.WHEN_FOCUSED );
             DeviceTable dts = ms.getDeviceView().getDeviceTable();
             dts.registerKeyboardAction(
                    m_MenuHandler,
                    "manageDevice",
                    KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0, false),
                    JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT );
             DeviceTree dtrees = ms.getDeviceView().getDeviceTree();
             dtrees.registerKeyboardAction(
                    m_MenuHandler,
                    "manageDevice",
                    KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0, false),
                    JComponent.WHEN_FOCUSED );
             // Set only after all four bindings exist, so the removal branch always finds a full
             // set.
             m_EnterKeyListenerRegistered = true;
          }
       } else if (m_EnterKeyListenerRegistered)
       {  // if the manage menu item is disabled, remove the Enter and Space key
          // listeners from the device table and device tree.
          ms.getDeviceView().getDeviceTable().unregisterKeyboardAction( KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false) );
          // Bindings are removed by keystroke alone, so any other binding for Enter or Space on
          // these components is removed as well.
          ms.getDeviceView().getDeviceTree().unregisterKeyboardAction( KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false) );
          ms.getDeviceView().getDeviceTable().unregisterKeyboardAction( KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0, false) );
          ms.getDeviceView().getDeviceTree().unregisterKeyboardAction( KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0, false) );
          m_EnterKeyListenerRegistered = false;
       }
    }

    protected void enableDisableMenuItems()
    {
       m_EnableLogic.getBitSet( null );
       // Each item reads its own bit. Bits 9, 10, 18, 11, 16, 12 and 13 map to Auto Discover,
       // Rescan, Refresh, Manage, Locate, Execute Script and Load Config.
       m_AutoDiscoveryMenuItem.setEnabled( m_EnableLogic.getBit( 9 ) );
       m_RescanMenuItem.setEnabled( m_EnableLogic.getBit( 10 ) );
       m_RefreshMenuItem.setEnabled( m_EnableLogic.getBit( 18 ) );
       m_ManageMenuItem.setEnabled( m_EnableLogic.getBit( 11 ) );
       m_LocateMenuItem.setEnabled( m_EnableLogic.getBit( 16 ) );

       m_ExecuteScriptMenuItem.setEnabled( m_EnableLogic.getBit( 12 ) );
       if (ENABLE_LOAD_CONFIGURATION)
           m_LoadConfigMenuItem.setEnabled( m_EnableLogic.getBit( 13 ) );
    }

    protected void initializeMenuHandlers()
    {
       /* Create the command handler */
       m_MenuHandler = new ToolsMenuHandler(m_MainView,
                                            m_DeviceModel,
                                            m_ScriptEngineMap);
       addMenuHandler( m_MenuHandler );

       // The enable logic is created after the handler and needs the main view as a MainScreen.
       m_EnableLogic = new EMWEnableDisableLogic((MainScreen)m_MainView);
    }

    /**
     * Resolves resource keys through SalsaResource, in the same way the constructor gets the title
     * and mnemonic.
     */
    protected String getString(String key)
    {
       return SalsaResource.getString(key);
    }

    protected char getChar(String key)
    {
       return SalsaResource.getChar(key);
    }

    /**
     * Starts false, so the first call to enableKeyboardCommands with bit 11 set adds the bindings.
     */
    private boolean m_EnterKeyListenerRegistered = false;
}
