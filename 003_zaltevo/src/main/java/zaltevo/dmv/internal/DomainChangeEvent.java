package zaltevo.dmv.internal;

import java.util.EventObject;

/**
 * Nodes were added to or removed from the domain, or their management paths changed. The source
 * is the NodeProvider.
 *
 * Event types: 2 the provider itself found nodes (an unidentified address now answers, or another
 * program added arrays to the data store), 4 the management paths of managed arrays changed,
 * 5 nodes were removed, 6 nodes were added on request (mergeDiscoveredNodes,
 * createUnidentifiedNode). Type 1 is never sent. Types 2 and 6 carry the added pairs, type 5 the
 * removed pairs and whatever the remover passed as initiator.
 */
public class DomainChangeEvent extends EventObject
{
    public static final int NODES_DISCOVERED = 2;
    public static final int LINK_PATHS_CHANGED = 4;
    public static final int NODES_REMOVED = 5;
    public static final int NODES_ADDED = 6;

    private final int m_EventType;
    /**
     * Null except in type 2 and type 6 events, which carry the added pairs here.
     */
    private final DomainNodeFamilyPair[] m_DiscoveredNodePairs;
    private final DomainNodeFamilyPair[] m_RemovedNodePairs;
    /**
     * Null unless a type 5 event. The provider passes itself when it removed nodes on its own (an
     * identified address or a store reload), and otherwise passes the caller's object.
     */
    private final Object m_Initiator;

    /**
     * The arrays are kept as given and handed out as they are; the provider builds fresh arrays
     * for each event it fires.
     */
    public DomainChangeEvent(Object source, int eventType, DomainNodeFamilyPair[] discoveredNodePairs,
                             DomainNodeFamilyPair[] removedNodePairs, Object initiator)
    {
        super(source);
        m_EventType = eventType;
        m_DiscoveredNodePairs = discoveredNodePairs;
        m_RemovedNodePairs = removedNodePairs;
        m_Initiator = initiator;
    }

    public int getEventType()
    {
        return m_EventType;
    }

    public DomainNodeFamilyPair[] getDiscoveredNodePairs()
    {
        return m_DiscoveredNodePairs;
    }

    public DomainNodeFamilyPair[] getRemovedNodePairs()
    {
        return m_RemovedNodePairs;
    }

    public Object getInitiator()
    {
        return m_Initiator;
    }

    public String toString()
    {
        return "DomainChangeEvent type " + m_EventType;
    }
}
