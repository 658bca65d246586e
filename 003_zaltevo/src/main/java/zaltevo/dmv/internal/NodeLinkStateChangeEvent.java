package zaltevo.dmv.internal;

import java.util.EventObject;

/**
 * The number of a managed array's management paths that answer changed. The source is the node.
 * Link status: 0 every path answers, 1 some do, 2 none does.
 */
public class NodeLinkStateChangeEvent extends EventObject
{
    /**
     * The only event type. It shares the number 1 with SOME_PATHS_DOWN, so do not confuse the two
     * ranges.
     */
    public static final int LINK_STATE_CHANGED = 1;

    public static final int ALL_PATHS_UP = 0;
    public static final int SOME_PATHS_DOWN = 1;
    public static final int ALL_PATHS_DOWN = 2;

    private final int m_EventType;
    private final int m_NodeLinkStatus;

    /**
     * nodeLinkStatus is 0 to 2, from the answering paths against all paths. Example: 1 of 2 paths
     * answering gives 1.
     */
    public NodeLinkStateChangeEvent(DomainNode source, int eventType, int nodeLinkStatus)
    {
        super(source);
        m_EventType = eventType;
        m_NodeLinkStatus = nodeLinkStatus;
    }

    public int getEventType()
    {
        return m_EventType;
    }

    public int getNodeLinkStatus()
    {
        return m_NodeLinkStatus;
    }
}
