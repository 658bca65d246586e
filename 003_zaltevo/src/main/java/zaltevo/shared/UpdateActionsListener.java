/*
 * Told when an array's set of supported actions changes.
 */
package zaltevo.shared;

import java.util.EventListener;

public interface UpdateActionsListener extends EventListener
{
    void updateSupportedActions(UpdateActionsEvent event);
}
