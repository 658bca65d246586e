/*
 * Keeps the device table's rows in step with the children of one DeviceNode and turns each row
 * into its five column values. The constructor fills the rows and then registers with the
 * NodeProvider. A state change reported on any thread is moved to the event thread, where each row
 * whose DomainNode equals the event's source is redrawn. rebuildDeviceTableModel switches to a new
 * parent node, while removeTableNodes and addNodes edit the rows in place. addNodes relies on
 * m_ParentNode and on DeviceModel.findDeviceNode, so rows reuse the tree's own DeviceNode objects.
 */
package zaltevo.dmv;

import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.internal.DomainNodeFamilyPair;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.internal.NodeStateChangeEvent;
import zaltevo.dmv.internal.NodeStateChangeListener;
import zaltevo.dmv.internal.SADeviceNode;
import zaltevo.dmv.internal.SALinkPathImpl;
import zaltevo.v0950api09.shared.SortEnabledTableModel;

import java.util.Arrays;

import javax.swing.SwingUtilities;

/**
 * The device table: one row for each child of the tree node the table shows (its parent node).
 * Columns: name (the DeviceNode), status (Integer), management type, management addresses and
 * comment.
 */
public class DeviceTableModel extends SortEnabledTableModel
{
    /**
     * Resource keys of the column headers, in column order; the array's length is the column
     * count, so a new column needs a key here and a case in getColumnAt.
     */
    private static final String[] COLUMN_KEYS = { "COLUMN_NAME", "COLUMN_STATUS", "COLUMN_MANAGEMENT_TYPE",
                                                  "COLUMN_ADDRESSES", "COLUMN_COMMENT" };

    private DeviceModel m_DeviceModel;
    /**
     * Tree node whose children are the rows; addNodes keeps only pairs whose parent equals its
     * DomainNode.
     */
    private DeviceNode m_ParentNode;

    public DeviceTableModel(DeviceModel deviceModel, DeviceNode parentNode, NodeProvider nodeProvider)
    {
        m_DeviceModel = deviceModel;
        // Rows are filled before the listener is registered, so the listener's row scan starts on
        // a filled table.
        rebuildDeviceTableModel(parentNode);
        nodeProvider.addNodeStateChangeListener(new NodeStateChangeListener()
        {
            public void nodeStateChanged(final NodeStateChangeEvent event)
            {
                // The listener may be called off the event thread, so the row scan and the update
                // event are deferred to the event thread.
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        for (int row = 0; row < getRowCount(); row++)
                        {
                            // Matches by equals on the DomainNode, not by DeviceNode identity;
                            // every matching row gets its own update event.
                            if (getDeviceNode(row).getDomainNode().equals(event.getSource()))
                                fireTableRowsUpdated(row, row);
                        }
                    }
                });
            }
        });
    }

    public int getColumnCount()
    {
        return COLUMN_KEYS.length;
    }

    public String getColumnName(int column)
    {
        return SalsaResource.getString(COLUMN_KEYS[column]);
    }

    public Class getColumnClass(int column)
    {
        // Column 0 is typed DeviceNode and column 1 Integer so renderers chosen by class can draw
        // them; columns 2 to 4 are text.
        return column == 0 ? DeviceNode.class : column == 1 ? Integer.class : String.class;
    }

    protected Object getColumnAt(Object object, int column)
    {
        DeviceNode deviceNode = (DeviceNode)object;
        DomainNode node = deviceNode.getDomainNode();
        switch (column)
        {
            case 0:
                return deviceNode;
            case 1:
                // Status is boxed to the Integer type that getColumnClass promises for column 1.
                return Integer.valueOf(node.getStatus());
            case 2:
                if (!(node instanceof SADeviceNode))
                    return "";
                // A known server host address gives in-band; otherwise an incomplete path gives
                // partial, and anything else gives out-of-band.
                if (((SADeviceNode)node).getServerHostIp() != null)
                    return SalsaResource.getString("MANAGEMENT_TYPE_IN_BAND");
                return SalsaResource.getString(((SADeviceNode)node).hasIncompletePath()
                                               ? "MANAGEMENT_TYPE_PARTIAL" : "MANAGEMENT_TYPE_OUT_OF_BAND");
            case 3:
                if (!(node instanceof SADeviceNode))
                    return node.getWorldWideName();
                SALinkPathImpl[] paths = ((SADeviceNode)node).getLinkPathList();
                // List.toString gives "[a, b]"; dropping the first and last characters leaves "a,
                // b", and an empty path array gives "[]", so an empty string.
                String text = Arrays.asList(paths).toString();
                return text.substring(1, text.length() - 1);
            default:
                // Column 4, and any other index, gives the comment.
                return node.getComment();
        }
    }

    /**
     * Shows the children of the tree node.
     */
    public void rebuildDeviceTableModel(DeviceNode parentNode)
    {
        m_ParentNode = parentNode;
        // Removes from the last row down, so each removal leaves the indices still to be visited
        // unchanged.
        for (int row = getRowCount() - 1; row >= 0; row--)
            removeRow(row);
        // Children are added in tree order.
        for (int i = 0; i < parentNode.getChildCount(); i++)
            addRow(parentNode.getChildAt(i));
    }

    /**
     * The row's node; null for a row past the end.
     */
    public DeviceNode getDeviceNode(int row)
    {
        // Gives null instead of failing for a negative row or one at or past the row count.
        return (row >= 0 && row < getRowCount()) ? (DeviceNode)getObjectAtRow(row) : null;
    }

    public void removeTableNodes(DomainNode[] nodes)
    {
        for (int row = getRowCount() - 1; row >= 0; row--)
        {
            // The backward loop keeps the indices of rows not yet checked valid after removeRow.
            if (Arrays.asList(nodes).contains(getDeviceNode(row).getDomainNode()))
                removeRow(row);
        }
    }

    /**
     * Adds a row for each pair whose node is a child of the table's parent node.
     */
    public void addNodes(DomainNodeFamilyPair[] pairs)
    {
        for (int i = 0; i < pairs.length; i++)
        {
            // Skips pairs under another parent and nodes already shown, so repeated notifications
            // never duplicate a row.
            if (!m_ParentNode.getDomainNode().equals(pairs[i].getParentNode()) || findRow(pairs[i].getNode()) != -1)
                continue;
            // The tree's DeviceNode for the pair is reused; when the tree doesn't hold it, no row
            // is added.
            DeviceNode node = m_DeviceModel.findDeviceNode(pairs[i].getParentNode(), pairs[i].getNode());
            if (node != null)
                addRow(node);
        }
    }

    private int findRow(DomainNode node)
    {
        for (int row = 0; row < getRowCount(); row++)
        {
            if (getDeviceNode(row).getDomainNode().equals(node))
                return row;
        }
        // -1 means no row holds the node.
        return -1;
    }
}
