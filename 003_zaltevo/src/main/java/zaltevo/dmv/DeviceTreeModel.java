package zaltevo.dmv;

import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.internal.DomainNodeFamilyPair;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.internal.NodeStateChangeEvent;
import zaltevo.dmv.internal.NodeStateChangeListener;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;

/**
 * The device tree: a DeviceNode for the domain's root and one under it for each node of the
 * domain. DeviceModel changes it on the event thread as the domain changes; a node's new name or
 * status is shown as it is reported.
 */
public class DeviceTreeModel extends DefaultTreeModel
{
    private NodeProvider m_NodeProvider;

    public DeviceTreeModel(DeviceModel deviceModel, DeviceNode root, NodeProvider nodeProvider)
    {
        super(root);
        m_NodeProvider = nodeProvider;
        m_NodeProvider.addNodeStateChangeListener(new NodeStateChangeListener()
        {
            public void nodeStateChanged(final NodeStateChangeEvent event)
            {
                // The state may change off the event thread; nodeChanged runs on it so the name
                // and icon are drawn again.
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        // Only the first match, breadth-first, is redrawn; a node not in the tree
                        // redraws nothing.
                        DeviceNode node = findNodeInTree((DomainNode)event.getSource(), null);
                        if (node != null)
                            nodeChanged(node);
                    }
                });
            }
        });
    }

    public void populateDeviceTreeModel()
    {
        populateSubTree((DeviceNode)getRoot());
    }

    /**
     * Adds a DeviceNode for each domain node under the node's DomainNode that the tree lacks, and
     * so on down.
     */
    public synchronized void populateSubTree(DeviceNode deviceNode)
    {
        // Null or empty means the node has no children.
        DomainNode[] children = deviceNode.getDomainNode().getFromNodes();
        for (int i = 0; children != null && i < children.length; i++)
        {
            // Existing children are reused, so a second call adds only new nodes and never
            // duplicates one.
            DeviceNode child = findChild(deviceNode, children[i]);
            if (child == null)
            {
                child = new DeviceNode(children[i]);
                // insertNodeInto fires treeNodesInserted, which DeviceView uses to expand the
                // parent.
                insertNodeInto(child, deviceNode, deviceNode.getChildCount());
            }
            // Old children are walked again so nodes new further down are found; the domain must
            // have no cycles or this never ends.
            populateSubTree(child);
        }
    }

    private static DeviceNode findChild(DeviceNode parent, DomainNode domainNode)
    {
        for (int i = 0; i < parent.getChildCount(); i++)
        {
            DeviceNode child = (DeviceNode)parent.getChildAt(i);
            if (child.getDomainNode().equals(domainNode))
                return child;
        }
        return null;
    }

    /**
     * The tree node of the domain node (when child is null), or of child under the domain node.
     */
    public synchronized DeviceNode findNodeInTree(DomainNode domainNode, DomainNode child)
    {
        // Breadth-first, so the match nearest the root is returned.
        Enumeration nodes = ((DeviceNode)getRoot()).breadthFirstEnumeration();
        while (nodes.hasMoreElements())
        {
            DeviceNode node = (DeviceNode)nodes.nextElement();
            if (child == null)
            {
                if (node.getDomainNode().equals(domainNode))
                    return node;
            }
            else if (node.getDomainNode().equals(domainNode))
            {
                DeviceNode found = findChild(node, child);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    public void addLogicalDeviceNode(DeviceNode deviceNode)
    {
        DeviceNode root = (DeviceNode)getRoot();
        // Appended as the root's last child.
        insertNodeInto(deviceNode, root, root.getChildCount());
    }

    /**
     * Removes the tree nodes of the pairs; returns the domain nodes removed.
     */
    public synchronized DomainNode[] removeTreeNodes(DomainNodeFamilyPair[] pairs, Object initiator)
    {
        Vector removed = new Vector();
        for (int i = 0; i < pairs.length; i++)
        {
            DeviceNode node = findNodeInTree(pairs[i].getParentNode(), pairs[i].getNode());
            if (node != null)
            {
                // The node leaves the tree with its whole subtree; only its own DomainNode is
                // reported.
                removeNodeFromParent(node);
                removed.add(node.getDomainNode());
            }
        }
        // Empty when no pair was found in the tree.
        DomainNode[] nodes = new DomainNode[removed.size()];
        removed.copyInto(nodes);
        return nodes;
    }
}
