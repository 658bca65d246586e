package zaltevo.trace;

/**
 * One traceable component: the number callers trace under, a short tag printed before each of its
 * lines, and a name for the usage list.
 */
public class TraceComponent
{
    /**
     * Must be unique within TRACE_COMPONENTS, because Trace looks components up by this number.
     */
    private final int m_ComponentID;
    private final String m_ComponentTag;
    private final String m_ComponentName;

    public TraceComponent(int componentID, String componentTag, String componentName)
    {
        m_ComponentID = componentID;
        m_ComponentTag = componentTag;
        m_ComponentName = componentName;
    }

    public int getComponentID()
    {
        return m_ComponentID;
    }

    public String getComponentTag()
    {
        return m_ComponentTag;
    }

    public String getComponentName()
    {
        return m_ComponentName;
    }
}
