package zaltevo.dmv.pm;

import zaltevo.dmv.AlertManager;
import zaltevo.dmv.DMVLogEvent;
import zaltevo.dmv.DMVLogListener;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.shared.SystemLogger;

/**
 * The persistent monitor's counterpart of MainLogListener: receives DMV log events from the node
 * provider and the alert manager and writes each to the system logger as an error, where the
 * windows show an error box.
 */
public class PMLogListener implements DMVLogListener
{
    NodeProvider m_NodeProvider;
    AlertManager m_AlertManager;
    SystemLogger m_SystemLogger;

    public PMLogListener(NodeProvider nodeProvider, AlertManager alertManager, SystemLogger logger)
    {
        m_NodeProvider = nodeProvider;
        m_AlertManager = alertManager;
        m_SystemLogger = logger;
    }

    public void doDMVLog(DMVLogEvent evt)
    {
        // Every event is logged at level 3, the error level, whatever the event itself describes.
        m_SystemLogger.log(evt.getDescription(), 3);
    }

    /*
     *  shutdown - tell the sources of the DMV log events to no longer notify us
     */
    public void shutdown()
    {
        // Call this once the monitor stops. Until then, both sources keep this listener and go on
        // calling it.
        m_NodeProvider.removeDMVLogListener(this);
        m_AlertManager.removeDMVLogListener(this);
    }
}
