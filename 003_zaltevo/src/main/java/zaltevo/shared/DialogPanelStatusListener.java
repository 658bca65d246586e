package zaltevo.shared;

import java.util.EventListener;

/**
 * Told by a dialog panel of its help and card changes.
 */
public interface DialogPanelStatusListener extends EventListener
{
    /**
     * Notify instances that something update has occurred.
     */
    void panelStatusChanged(DialogPanelStatusEvent event);
}
