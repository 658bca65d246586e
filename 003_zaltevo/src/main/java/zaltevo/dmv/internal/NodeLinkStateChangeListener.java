/*
 * Told by NodeProvider when a polled array's count of answering paths changes.
 */
package zaltevo.dmv.internal;

import java.util.EventListener;

public interface NodeLinkStateChangeListener extends EventListener
{
    void linkStateChanged(NodeLinkStateChangeEvent event);
}
