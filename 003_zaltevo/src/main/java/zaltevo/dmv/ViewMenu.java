package zaltevo.dmv;

import zaltevo.dmv.internal.DmvDataStore;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.shared.ActionHandlerRedirector;
import zaltevo.shared.BaseMenu;

import java.awt.Window;

import javax.swing.ButtonGroup;
import javax.swing.JMenuItem;

/*  ViewMenu class
    ViewMenu creates and displays the View menu for the main menu bar.

*/
public class ViewMenu extends BaseMenu
{
    public JMenuItem m_TALPMenuItem;
    public JMenuItem m_ByNameMenuItem;
    /**
     * The four "view by" items below are placed in one ButtonGroup.
     */
    public JMenuItem m_ByStatusMenuItem;
    public JMenuItem m_ByServerMenuItem;
    public JMenuItem m_ByCommentMenuItem;
    public JMenuItem m_PartiallyManagedItem;

    private Window m_Parent;
    private MainView m_MainView;
    private NodeProvider m_NodeProvider;
    private DeviceTable m_DeviceTable;
    private EditMenuHandler m_EditMenuHandler;
    private ViewMenuHandler m_ViewHandler;
    private EMWEnableDisableLogic m_EnableLogic;


    /*  ViewMenu method
        The ViewMenu constructor creates the View menu.

      Parameters
        actionHandlerRedirector - The object that is used to delegate
                                  menu events to this menu object.
    */
    public ViewMenu( ActionHandlerRedirector actionHandlerRedirector )
      {
         // init must follow construction; handlers and items are created only there.
         super( actionHandlerRedirector, SalsaResource.getString("MENU_VIEW"), SalsaResource.getChar("MENU_VIEW_MNEMONIC") );
      }

    /*  init method
        The ViewMenu init method initializes the ViewMenu.

      Parameters
        mainView -          The main view window object that this menu is attached to.
        deviceTable -       The device table object.
        nodeProvider -      The node provider that is passed to the view menu handler.
        dataStore -         The DMV data store.
        editMenuHandler -   The EditMenuHandler that is passed to the view menu handler.
    */
    public void init(final MainView mainView,
                     final DeviceTable deviceTable,
                     final NodeProvider nodeProvider,
                     final DmvDataStore dataStore,
                     final EditMenuHandler editMenuHandler)
    {
       // Fields are assigned before initMenus so the handler is built with them; dataStore is
       // accepted but not stored.
       m_Parent = mainView.getContainingWindow();
       m_MainView = mainView;
       m_NodeProvider = nodeProvider;
       m_DeviceTable = deviceTable;
       m_EditMenuHandler = editMenuHandler;

       initMenus();
    }

    protected ViewMenuHandler getViewMenuHandler()
    {
       return m_ViewHandler;
    }

    protected String getString(String key)
    {
       return SalsaResource.getString(key);
    }

    protected char getChar(String key)
    {
       return SalsaResource.getChar(key);
    }

    protected void createMenuItems() {
        // The group holds the four "view by" items so that at most one of them is selected at a
        // time.
        ButtonGroup viewOptions = new ButtonGroup();

        // The task assistant and partially managed items are left out of the group and of
        // enableDisableMenuItems, so nothing here disables them.
        m_TALPMenuItem = addMenuItem( "MENU_ITEM_TALP", "MENU_ITEM_TALP_MNEMONIC",
                                              "taskAssistant", m_ViewHandler );
        addSeparator();
        m_ByNameMenuItem = addMenuItem( "MENU_ITEM_BYNAME", "MENU_ITEM_BYNAME_MNEMONIC",
                                              "viewByName", m_ViewHandler );
        m_ByStatusMenuItem = addMenuItem( "MENU_ITEM_BYSTATUS", "MENU_ITEM_BYSTATUS_MNEMONIC",
                                              "viewByStatus", m_ViewHandler );
        m_ByServerMenuItem = addMenuItem( "MENU_ITEM_BYSERVER", "MENU_ITEM_BYSERVER_MNEMONIC",
                                              "viewByManagementType", m_ViewHandler );
        m_ByCommentMenuItem = addMenuItem("MENU_ITEM_BYDESCRIPTION", "MENU_ITEM_BYDESCRIPTION_MNEMONIC",
                                              "viewByComment", m_ViewHandler );
        addSeparator();
        m_PartiallyManagedItem = addMenuItem( "MENU_ITEM_PARTIALLY_MANAGED", "MENU_ITEM_PARTIALLY_MANAGED_MNEMONIC",
                                              "partiallyManagedDevice", m_ViewHandler );
        viewOptions.add(m_ByNameMenuItem);
        viewOptions.add(m_ByStatusMenuItem);
        viewOptions.add(m_ByServerMenuItem);
        viewOptions.add(m_ByCommentMenuItem);
    }

    protected void enableDisableMenuItems()
    {
       // Recomputed before reading so that bits 4 to 8 match the current state.
       m_EnableLogic.getBitSet( null );
       m_ByNameMenuItem.setEnabled( m_EnableLogic.getBit( 4 ) );
       m_ByStatusMenuItem.setEnabled( m_EnableLogic.getBit( 5 ) );
       m_ByServerMenuItem.setEnabled( m_EnableLogic.getBit( 6 ) );
       m_ByCommentMenuItem.setEnabled( m_EnableLogic.getBit( 7 ) );
       m_PartiallyManagedItem.setEnabled( m_EnableLogic.getBit( 8 ) );
    }

    protected void initializeMenuHandlers()
    {
       /* Create the command handler */
        m_ViewHandler = new ViewMenuHandler( m_MainView,
                                             m_DeviceTable,
                                             m_NodeProvider,
                                             m_EditMenuHandler);
        addMenuHandler( m_ViewHandler );
        m_EnableLogic = new EMWEnableDisableLogic( (MainScreen)m_MainView );
    }


}
