/*
 * Called by NodeProvider once per pending alert after an array answers.
 */
package zaltevo.dmv.internal;

import java.util.EventListener;

public interface NodeAlertListener extends EventListener
{
    void nodeAlerted(NodeAlertEvent event);
}
