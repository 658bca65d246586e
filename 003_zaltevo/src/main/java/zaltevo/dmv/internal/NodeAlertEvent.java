package zaltevo.dmv.internal;

import zaltevo.shared.AlertInfo;

import java.util.EventObject;

/**
 * A managed node raised an alert. The source is the node.
 */
public class NodeAlertEvent extends EventObject
{
    private final AlertInfo m_AlertInfo;

    /**
     * getSource() still returns Object; cast it to DomainNode to reach the node.
     */
    public NodeAlertEvent(DomainNode source, AlertInfo alertInfo)
    {
        super(source);
        m_AlertInfo = alertInfo;
    }

    public AlertInfo getAlertInfo()
    {
        return m_AlertInfo;
    }
}
