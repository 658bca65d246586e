package zaltevo.shared;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.JMenuItem;

/**
 * Hands each menu item's event on to the handler the item was registered with. One redirector
 * serves every menu of a window, its popup copies included.
 */
public class ActionHandlerRedirector implements ActionListener
{
    /**
     * Keyed by the menu item itself, which is the event source.
     */
    private final HashMap m_Handlers = new HashMap();

    public void registerMenuItem(JMenuItem item, ActionListener handler)
    {
        // Registering an item twice replaces its handler, but it adds this listener a second time,
        // so the handler then runs twice per event.
        m_Handlers.put(item, handler);
        item.addActionListener(this);
    }

    public void unregisterMenuItem(JMenuItem item)
    {
        m_Handlers.remove(item);
        item.removeActionListener(this);
    }

    public void actionPerformed(ActionEvent event)
    {
        ActionListener handler = (ActionListener)m_Handlers.get(event.getSource());
        // Events from items with no registered handler are dropped.
        if (handler != null)
            handler.actionPerformed(event);
    }
}
