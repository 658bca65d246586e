/*
 * Callback for objects told when a managed node's properties or status change.
 */
package zaltevo.dmv.internal;

import java.util.EventListener;

public interface NodeStateChangeListener extends EventListener
{
    void nodeStateChanged(NodeStateChangeEvent event);
}
