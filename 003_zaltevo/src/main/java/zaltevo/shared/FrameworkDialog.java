package zaltevo.shared;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;

/**
 * A dialog of an array's management service. Embedded in the framework window, it sends the
 * containers it wants shown to its NewContainerListeners and its help and card changes to its
 * DialogPanelStatusListener.
 */
public class FrameworkDialog extends JDialog
{
    /**
     * Listeners are kept in the order added; adding one twice makes it called twice.
     */
    private final List m_NewContainerListeners = new ArrayList();
    /**
     * Only one status listener; setting another replaces it.
     */
    protected DialogPanelStatusListener m_DialogPanelStatusListener = null;

    /**
     * The help topic of the dialog; null for none.
     */
    public String getHelpString()
    {
        // No help topic unless a subclass gives one.
        return null;
    }

    public void setDialogPanelStatusListener(DialogPanelStatusListener listener)
    {
        m_DialogPanelStatusListener = listener;
    }

    public void addNewContainerListener(NewContainerListener listener)
    {
        m_NewContainerListeners.add(listener);
    }

    /**
     * Asks every NewContainerListener to show the event's container (or to remove the shown one).
     */
    public void fireNewContainerEvent(NewContainerEvent event)
    {
        // Works on a copy, so a listener may add listeners while the event is being delivered.
        Object[] listeners = m_NewContainerListeners.toArray();
        for (int i = 0; i < listeners.length; ++i)
        {
            ((NewContainerListener)listeners[i]).displayNewContainer(event);
        }
    }
}
