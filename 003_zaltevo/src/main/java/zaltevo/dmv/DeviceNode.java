package zaltevo.dmv;

import zaltevo.dmv.internal.DomainNode;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A node of the device tree and a row of the device table: it holds one DomainNode and shows its
 * name.
 */
public class DeviceNode extends DefaultMutableTreeNode
{
    public DeviceNode(DomainNode domainNode)
    {
        super(domainNode);
    }

    public DomainNode getDomainNode()
    {
        // The cast holds only while the user object stays the DomainNode the constructor stored.
        return (DomainNode)getUserObject();
    }

    /**
     * The node type of its DomainNode (0 all devices, 2 storage array, 3 unidentified device).
     */
    public int getType()
    {
        return getDomainNode().getNodeType();
    }

    public String toString()
    {
        // The tree and the table's name column both show this text.
        return getDomainNode().getName();
    }
}
