package zaltevo.dmv.internal;

/**
 * A node and the node it hangs under in the domain (the root for a managed array).
 */
public class DomainNodeFamilyPair
{
    private final DomainNode m_Node;
    private final DomainNode m_ParentNode;

    /**
     * Both nodes are kept as given. The pairs the provider builds always have its root as the
     * parent.
     */
    public DomainNodeFamilyPair(DomainNode node, DomainNode parentNode)
    {
        m_Node = node;
        m_ParentNode = parentNode;
    }

    public DomainNode getNode()
    {
        return m_Node;
    }

    public DomainNode getParentNode()
    {
        return m_ParentNode;
    }

    public String toString()
    {
        return m_Node + " under " + m_ParentNode;
    }
}
