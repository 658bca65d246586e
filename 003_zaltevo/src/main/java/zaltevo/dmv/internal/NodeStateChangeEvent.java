package zaltevo.dmv.internal;

import java.util.EventObject;

/**
 * A managed node changed. The source is the node. Event types: 1 its name or other properties
 * changed, 2 its status changed.
 */
public class NodeStateChangeEvent extends EventObject
{
    public static final int PROPERTIES_CHANGED = 1;
    public static final int STATUS_CHANGED = 2;

    private final int m_EventType;

    public NodeStateChangeEvent(DomainNode source, int eventType)
    {
        // EventObject refuses a null source with IllegalArgumentException.
        super(source);
        // Not checked; values other than 1 and 2 are kept.
        m_EventType = eventType;
    }

    public int getEventType()
    {
        return m_EventType;
    }
}
