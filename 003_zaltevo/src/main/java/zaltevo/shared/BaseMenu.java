package zaltevo.shared;

import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Base of the window menus. A subclass builds its handlers and items in initMenus(), and sets the
 * enabled state of its items in enableDisableMenuItems(), which runs each time the menu opens.
 * Each item's event goes through the ActionHandlerRedirector to the handler given with it; the
 * item's action command names the handler method to run.
 */
public abstract class BaseMenu extends JMenu
{
    /**
     * Null after the no-argument constructor until setActionHandlerRedirector is called.
     * createMenuItem uses it, so it must be set before initMenus or addMenuItem.
     */
    private ActionHandlerRedirector m_ActionHandlerRedirector;

    private final ArrayList m_MenuHandlers = new ArrayList();

    /**
     * Set only by the menu whose initMenus created this popup version.
     */
    private boolean m_IsPopupMenu = false;

    private BaseMenu m_PopupVersion;

    public BaseMenu(ActionHandlerRedirector actionHandlerRedirector, String text, char mnemonic)
    {
        super(text);
        setMnemonic(mnemonic);
        m_ActionHandlerRedirector = actionHandlerRedirector;
        // Every constructor installs the listener, so enableDisableMenuItems runs each time the
        // menu opens, before it is shown.
        enableOnOpen();
    }

    public BaseMenu(ActionHandlerRedirector actionHandlerRedirector)
    {
        m_ActionHandlerRedirector = actionHandlerRedirector;
        enableOnOpen();
    }

    public BaseMenu()
    {
        enableOnOpen();
    }

    private void enableOnOpen()
    {
        getPopupMenu().addPopupMenuListener(new PopupMenuListener()
        {
            public void popupMenuWillBecomeVisible(PopupMenuEvent e)
            {
                enableDisableMenuItems();
            }

            public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
            {
            }

            public void popupMenuCanceled(PopupMenuEvent e)
            {
            }
        });
    }

    /**
     * Builds the handlers, then the items, then the popup version of the menu, if it has one.
     */
    public void initMenus()
    {
        // Handlers come first because the items are created with them. The popup version comes
        // last, once this menu's items exist.
        initializeMenuHandlers();
        createMenuItems();
        m_PopupVersion = initializePopupMenu();
        if (m_PopupVersion != null)
            m_PopupVersion.m_IsPopupMenu = true;
    }

    /**
     * The popup version of this menu, or null when it has none.
     */
    public BaseMenu getPopupVersion()
    {
        return m_PopupVersion;
    }

    public boolean isPopupMenu()
    {
        return m_IsPopupMenu;
    }

    public void setActionHandlerRedirector(ActionHandlerRedirector actionHandlerRedirector)
    {
        m_ActionHandlerRedirector = actionHandlerRedirector;
    }

    public ActionHandlerRedirector getActionHandlerRedirector()
    {
        return m_ActionHandlerRedirector;
    }

    public void addMenuHandler(ActionListener handler)
    {
        m_MenuHandlers.add(handler);
    }

    /**
     * Appends an item whose text and mnemonic are read under the given keys; choosing it runs the
     * handler's method named by action.
     */
    public JMenuItem addMenuItem(String textKey, String mnemonicKey, String action, ActionListener handler)
    {
        JMenuItem item = createMenuItem(textKey, mnemonicKey, action, handler);
        add(item);
        return item;
    }

    /**
     * Unlike addMenuItem, the handler comes before the action here.
     */
    public JMenuItem insertMenuItem(String textKey, String mnemonicKey, ActionListener handler, String action,
                                    int index)
    {
        JMenuItem item = createMenuItem(textKey, mnemonicKey, action, handler);
        // JMenu.insert rejects a negative index with IllegalArgumentException.
        insert(item, index);
        return item;
    }

    private JMenuItem createMenuItem(String textKey, String mnemonicKey, String action, ActionListener handler)
    {
        JMenuItem item = new JMenuItem(getString(textKey));
        item.setMnemonic(getChar(mnemonicKey));
        item.setActionCommand(action);
        // Adds the redirector as the item's listener. The item's event reaches the handler only
        // through the redirector.
        m_ActionHandlerRedirector.registerMenuItem(item, handler);
        return item;
    }

    protected abstract void createMenuItems();

    protected abstract void enableDisableMenuItems();

    protected abstract void initializeMenuHandlers();

    protected BaseMenu initializePopupMenu()
    {
        return null;
    }

    protected abstract String getString(String key);

    protected abstract char getChar(String key);
}
