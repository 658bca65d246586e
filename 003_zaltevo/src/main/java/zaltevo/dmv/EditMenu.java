package zaltevo.dmv;

import zaltevo.dmv.internal.DmvDataStore;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.shared.ActionHandlerRedirector;
import zaltevo.shared.BaseMenu;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.HashMap;

import javax.help.HelpBroker;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * Edit menu class.
 *
 */
public class EditMenu extends BaseMenu
{
	// Public member variables

	/** Menu item that adds a device */
	public JMenuItem m_AddMenuItem;

	/** Menu item that removes a device */
	public JMenuItem m_RemoveMenuItem;

	/** Menu item that sets up alert destinations */
	public JMenuItem m_AlertDestinationsMenuItem;

	/** Menu item that renames an array */
	public JMenuItem m_RenameMenuItem;

	/** Menu item that comments an array */
	public JMenuItem m_CommentMenuItem;

	/** Menu item that exits EMW */
	public JMenuItem m_ExitMenuItem;

	/** Menu item that performs auto-discovery */
	public JMenuItem m_AutoDiscoveryMenuItem;

	/** Menu item that refreshes the array */
	public JMenuItem m_RefreshMenuItem;


	// Protected and private member variables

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

	private boolean m_InsertKeyListenerRegistered = false;

	private boolean m_DeleteKeyListenerRegistered = false;

	protected EditMenuHandler m_MenuHandler;

	protected ToolsMenuHandler m_ToolsMenuHandler;

	protected EMWEnableDisableLogic m_EnableLogic;


	/**
	 * EditMenu Constructor.
	 */
	public EditMenu(ActionHandlerRedirector actionHandlerRedirector)
	{
		// Title and mnemonic come from the same resource lookup used for every item, so the menu
		// label and its shortcut letter are localized together.
		super(actionHandlerRedirector,
				SalsaResource.getString("MENU_EDIT"),
				SalsaResource.getChar("MENU_EDIT_MNEMONIC"));
	}

	/**
	 * Secondary EditMenu initialization method.
	 */
	public void init(MainView mainView,
					 DeviceModel deviceModel,
					 DeviceView deviceView,
					 AlertManager alertManager,
					 DeviceTree deviceTree,
					 MainLogListener mainLogListener,
					 DeviceTable deviceTable,
					 NodeProvider nodeProvider,
					 HashMap scriptEngineMap,
					 DmvDataStore dataStore)
	{
		// Every collaborator is stored before initMenus() runs, because the handlers built during
		// menu setup receive these fields and would otherwise get nulls.
		m_Parent = mainView.getContainingWindow();
		m_MainView = mainView;
		m_HelpBroker = m_MainView.getHelpBroker();
		m_DeviceModel = deviceModel;
		m_DeviceView = deviceView;
		m_AlertManager = alertManager;
		m_DeviceTree = deviceTree;
		m_LogListener = mainLogListener;
		m_NodeProvider = nodeProvider;
		m_ScriptEngineMap = scriptEngineMap;
		m_DeviceTable = deviceTable;
		m_DataStore = dataStore;

		// Runs last so that menu and handler creation sees all fields already assigned.
		initMenus();
	}

	/** 
	 * Constructor used for initialization of Popup Menus only.
	 * This constructor performs no initialization.
	 */
	public EditMenu()
	{
	}

	public EditMenuHandler getMenuHandler()
	{
		return m_MenuHandler;
	}	

	/**
	 * Register and unregister keyboard commands on EMW based on
	 * the current enable logic.
	 */
	public void enableKeyboardCommands()
	{
		// The bit set is refreshed before any getBit read, as in enableDisableMenuItems, so key
		// bindings and menu items reflect the same state.
		m_EnableLogic.getBitSet(null);

		// Insert
		MainScreen ms = (MainScreen)m_MainView;
		// Bit 0 is the same bit that enables the Add menu item, so Insert works only when Add is
		// enabled.
		if(m_EnableLogic.getBit(0))
		{
			// The flag keeps repeated calls from registering the binding twice and lets the else
			// branch unregister only what was registered.
			if(!m_InsertKeyListenerRegistered)
			{
				ms.getRootPane().registerKeyboardAction(m_MenuHandler,
					"addDevice",
					KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0, false),
					JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
				m_InsertKeyListenerRegistered = true;
			}
		}
		else if(m_InsertKeyListenerRegistered)
		{
			ms.getRootPane().unregisterKeyboardAction(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0, false));
			m_InsertKeyListenerRegistered = false;
		}

		// Delete
		if(m_EnableLogic.getBit(1))
		{
			if(!m_DeleteKeyListenerRegistered)
			{
				ms.getRootPane().registerKeyboardAction(m_MenuHandler,
					"removeDevice",
					KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0, false),
					JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
					m_DeleteKeyListenerRegistered = true;
			}
		}
		else if(m_DeleteKeyListenerRegistered)
		{
			ms.getRootPane().unregisterKeyboardAction(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0, false));
			m_DeleteKeyListenerRegistered = false;
		}
	}


	/**
	 * Retrieve the specified resource String.
	 * 
	 * @param resourceString The resource String id.
	 * @return The resource String.
	 */
	protected String getString(String resourceString)
	{
		return SalsaResource.getString(resourceString);
	}

	/**
	 * Given a character String resource id, retrieve the specified
	 * character resource.
	 * 
	 * @param resourceString The character resource id.
	 * @return The specified character.
	 */
	protected char getChar(String resourceString)
	{
		return SalsaResource.getChar(resourceString);
	}

	/**
	 * Create the menu items for this menu.
	 */
	protected void createMenuItems()
	{
		// The order of items and separators is fixed; initializePopupMenu removes separators by
		// index and inserts by index based on this layout.
		m_AddMenuItem = addMenuItem("MENU_ITEM_ADD",
									 "MENU_ITEM_ADD_MNEMONIC",
									 "addDevice",
									 m_MenuHandler);
		m_RemoveMenuItem = addMenuItem("MENU_ITEM_REMOVE",
									 "MENU_ITEM_REMOVE_MNEMONIC",
									 "removeDevice",
									 m_MenuHandler);

		addSeparator();

		m_AlertDestinationsMenuItem = addMenuItem("MENU_ITEM_ALERT_DESTINATIONS",
								 "MENU_ITEM_POPUP_ALERT_DESTINATIONS_MNEMONIC",
								 "editDestAlerts",
								 m_MenuHandler);

		addSeparator();

		m_RenameMenuItem = addMenuItem("MENU_ITEM_RENAME",
									 "MENU_ITEM_RENAME_MNEMONIC",
									 "editArrayName",
									 m_MenuHandler);
		m_CommentMenuItem = addMenuItem("MENU_ITEM_COMMENT",
									 "MENU_ITEM_COMMENT_MNEMONIC",
									 "editDeviceComment",
									 m_MenuHandler);

		addSeparator();

		m_ExitMenuItem = addMenuItem("MENU_ITEM_EXIT",
									 "MENU_ITEM_EXIT_MNEMONIC",
									 "exitEMW",
									 m_MenuHandler);
	}

	/**
	 * Enable/Disable menu items based upon the enable logic.
	 */
	protected void enableDisableMenuItems()
	{
		// The popup copy of this menu shares the main menu's enable logic, so both read the same
		// bits.
		m_EnableLogic.getBitSet(null);
		m_AddMenuItem.setEnabled(m_EnableLogic.getBit(0));
		m_RemoveMenuItem.setEnabled(m_EnableLogic.getBit(1));
		m_AlertDestinationsMenuItem.setEnabled(m_EnableLogic.getBit(2));
		m_RenameMenuItem.setEnabled(m_EnableLogic.getBit(17));
		m_CommentMenuItem.setEnabled(m_EnableLogic.getBit(3));
		// The Auto Discovery and Refresh items exist only on the popup copy and are null on the
		// main menu, hence the guard.
		if(isPopupMenu())
		{
			m_AutoDiscoveryMenuItem.setEnabled(m_EnableLogic.getBit(9));
			m_RefreshMenuItem.setEnabled(m_EnableLogic.getBit(18));
		}
	}

	/**
	 * Initialize the action listeners for this menu.
	 */
	protected void initializeMenuHandlers()
	{
		// A single handler serves both the main menu and its popup copy, which receives this same
		// instance.
		m_MenuHandler = new EditMenuHandler(m_MainView,
											m_DeviceModel,
											m_DeviceView,
											m_AlertManager,
											m_DeviceTree,
											m_LogListener,
											m_DeviceTable,
											m_NodeProvider,
											m_ScriptEngineMap,
											m_DataStore);
		addMenuHandler(m_MenuHandler);
		// Requires the main view to be a MainScreen, the same cast used for key bindings.
		m_EnableLogic = new EMWEnableDisableLogic((MainScreen)m_MainView);
	}



	/**
	 * Create the pop-up version of this menu and add the associated
	 * listeners to its menu items.
	 * 
	 * @return The pop-up menu.
	 */
	protected BaseMenu initializePopupMenu()
	{
		// Built with the no-argument constructor, so it has no collaborators of its own and
		// borrows the handler, redirector and enable logic from this menu.
		EditMenu menu = new EditMenu();
		// Auto Discovery and Refresh route to the tools handler, not the edit handler.
		m_ToolsMenuHandler = new ToolsMenuHandler(m_MainView, m_DeviceModel, m_ScriptEngineMap);
		addMenuHandler(m_ToolsMenuHandler);
		menu.setActionHandlerRedirector(getActionHandlerRedirector());
		menu.m_MenuHandler = m_MenuHandler;

		// The handler must be assigned before createMenuItems, which passes m_MenuHandler to every
		// item.
		menu.createMenuItems();
		menu.m_EnableLogic = m_EnableLogic;

		//	Remove EditMenu-only menuItems from the pop-up Array menu

		// Exit EMW
		getActionHandlerRedirector().unregisterMenuItem(menu.m_ExitMenuItem);

		// Edit Array Name
		getActionHandlerRedirector().unregisterMenuItem(menu.m_RenameMenuItem);

		// Edit Array Comment
		getActionHandlerRedirector().unregisterMenuItem(menu.m_CommentMenuItem);

		// Remove Array
		getActionHandlerRedirector().unregisterMenuItem(menu.m_RemoveMenuItem);

		// Each item is unregistered from the redirector before it is removed, so no dropped item
		// keeps a registration.
		menu.remove(menu.m_ExitMenuItem);
		menu.remove(menu.m_RenameMenuItem);
		menu.remove(menu.m_CommentMenuItem);
		menu.remove(menu.m_RemoveMenuItem);

		// Remove the separators left behind by the removed items
		menu.remove(4);
		menu.remove(3);

		// Autodiscover
		menu.m_AutoDiscoveryMenuItem = menu.insertMenuItem("MENU_ITEM_AUTO_DISCOVER",
														   "MENU_ITEM_POPUP_AUTO_DISCOVER_MNEMONIC",
														   m_ToolsMenuHandler,
														   "autoDiscover",
														   1);

		// Refresh array
		menu.m_RefreshMenuItem = menu.insertMenuItem("MENU_ITEM_REFRESH",
													 "MENU_ITEM_POPUP_REFRESH_MNEMONIC",
													 m_ToolsMenuHandler,
													 "refreshArray",
													 4);

		return menu;
	}
}
