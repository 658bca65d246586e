/*
 * Lays the device tree and the device table side by side and keeps one record of which devices are
 * selected and in which component. Selecting a tree node makes DeviceModel point the table at that
 * node, or at its parent when the node is a leaf. It then clears the table's selection and stores
 * the node as the selection; setSelectedNodes has MainScreen refresh the keyboard commands. Mouse
 * presses and releases on the tree pass through treeMouseEvent. It can move the selection back to
 * the tree, open a popup menu, or start managing a device on a double click.
 */
package zaltevo.dmv;

import zaltevo.dmv.internal.DomainNode;
import zaltevo.shared.BaseMenu;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

/**
 * The device tree beside the device table, and the devices selected in either. The table shows
 * the children of the tree node selected (of its parent, for a leaf). A change of selection sets
 * the keys of the window's menus; a popup trigger opens the menu for the devices under it.
 */
public class DeviceView extends JSplitPane
{
    private MainScreen m_MainScreen;
    private DeviceModel m_DeviceModel;
    private DeviceTree m_DeviceTree;
    private DeviceTable m_DeviceTable;
    /**
     * Starts as an empty array rather than null, so callers can read its length before anything is
     * selected.
     */
    private DeviceNode[] m_SelectedNodes = new DeviceNode[0];
    /**
     * Whichever of the tree or table last took the selection; treeMouseEvent compares against it.
     */
    private Component m_SelectedComponent;
    /**
     * Last non-null tree selection, kept so reselectTreePath can restore it.
     */
    private TreePath m_TreePath;

    public DeviceView(MainScreen mainScreen, DeviceModel deviceModel, ToolsMenu toolsMenu)
    {
        super(HORIZONTAL_SPLIT);
        m_MainScreen = mainScreen;
        m_DeviceModel = deviceModel;
        m_DeviceTree = new DeviceTree(deviceModel.getDeviceTreeModel());
        m_DeviceTable = new DeviceTable(this, deviceModel.getDeviceTableModel(), toolsMenu);
        setLeftComponent(new JScrollPane(m_DeviceTree));
        setRightComponent(new JScrollPane(m_DeviceTable));
        // The divider starts 200 pixels from the left edge.
        setDividerLocation(200);

        m_DeviceTree.addTreeSelectionListener(new TreeSelectionListener()
        {
            public void valueChanged(TreeSelectionEvent event)
            {
                TreePath path = m_DeviceTree.getSelectionPath();
                // A cleared selection is replaced by the root row; that change fires this listener
                // again, this time with a path.
                if (path == null)
                {
                    m_DeviceTree.setSelectionRow(0);
                    return;
                }
                m_TreePath = path;
                DeviceNode node = (DeviceNode)path.getLastPathComponent();
                // For a leaf the table shows its parent's children: selecting an array under the
                // root lists the root's children, with the array among them. A root with no
                // children is a leaf but has no parent, so it stays the table's parent.
                DeviceNode tableParent = (node.isLeaf() && node.getParent() != null) ? (DeviceNode)node.getParent() : node;
                // The table is rebuilt only when its parent node actually changes.
                if (tableParent != m_DeviceModel.getDeviceTableParentNode())
                    m_DeviceModel.setDeviceTableParentNode(tableParent);
                // The table's selection is cleared so the tree node is the only selection.
                m_DeviceTable.clearSelection();
                setSelectedNodes(m_DeviceTree, new DeviceNode[] { node });
                setSelectedComponent(m_DeviceTree);
            }
        });
        deviceModel.getDeviceTreeModel().addTreeModelListener(new TreeModelListener()
        {
            public void treeNodesInserted(TreeModelEvent event)
            {
                // Opens the branch that received new nodes so that added devices show at once.
                m_DeviceTree.expandPath(event.getTreePath());
            }

            public void treeNodesChanged(TreeModelEvent event)
            {
            }

            public void treeNodesRemoved(TreeModelEvent event)
            {
            }

            public void treeStructureChanged(TreeModelEvent event)
            {
            }
        });
        // The root row starts expanded.
        m_DeviceTree.expandRow(0);
        m_DeviceTree.addMouseListener(new MouseAdapter()
        {
            public void mousePressed(MouseEvent event)
            {
                // Press and release both go through treeMouseEvent because the popup trigger comes
                // on either one, depending on the platform.
                treeMouseEvent(event);
            }

            public void mouseReleased(MouseEvent event)
            {
                treeMouseEvent(event);
            }
        });
    }

    private void treeMouseEvent(MouseEvent event)
    {
        TreePath path = m_DeviceTree.getPathForLocation(event.getX(), event.getY());
        // Presses outside any node are ignored.
        if (path == null)
            return;
        // The check on m_SelectedComponent skips this when the tree already owns the selection.
        if (event.getID() == MouseEvent.MOUSE_PRESSED && m_SelectedComponent != m_DeviceTree)
        {
            // A press on the node already selected in the tree takes the selection back from the table.
            m_DeviceTree.setSelectionPath(path);
            m_DeviceTable.clearSelection();
            setSelectedNodes(m_DeviceTree, new DeviceNode[] { (DeviceNode)path.getLastPathComponent() });
            setSelectedComponent(m_DeviceTree);
        }
        if (event.isPopupTrigger())
        {
            // The node under the pointer is selected first, which runs the selection listener, and
            // the menu is then opened for that node.
            m_DeviceTree.setSelectionPath(path);
            showPopupMenu(new DeviceNode[] { (DeviceNode)path.getLastPathComponent() }, m_DeviceTree, event);
        }
        else if (event.getID() == MouseEvent.MOUSE_PRESSED && event.getClickCount() == 2
                 && ((DeviceNode)path.getLastPathComponent()).getDomainNode().isManageable())
        {
            // A double press on a manageable device opens its management through the Tools menu
            // handler.
            m_MainScreen.getToolsMenuHandler().manageDevice();
        }
    }

    public DeviceTable getDeviceTable()
    {
        return m_DeviceTable;
    }

    public DeviceTree getDeviceTree()
    {
        return m_DeviceTree;
    }

    public DeviceNode[] getSelectedNodes()
    {
        return m_SelectedNodes;
    }

    public void setSelectedNodes(Component source, DeviceNode[] nodes)
    {
        // The array is stored as given; the source argument is not used here.
        m_SelectedNodes = nodes;
        // Every change of selection refreshes the key commands.
        m_MainScreen.enableKeyboardCommands();
    }

    public Component getSelectedComponent()
    {
        return m_SelectedComponent;
    }

    public void setSelectedComponent(Component component)
    {
        m_SelectedComponent = component;
    }

    /**
     * The tree's selection becomes the selection again (when the table has none left).
     */
    public void reselectTreePath()
    {
        // Nothing is restored before the tree has had a selection.
        if (m_TreePath != null)
        {
            setSelectedNodes(m_DeviceTree, new DeviceNode[] { (DeviceNode)m_TreePath.getLastPathComponent() });
            setSelectedComponent(m_DeviceTree);
        }
    }

    /**
     * Hides the popup menus when false.
     */
    public void displayPopupMenus(boolean display)
    {
        // Passing true does nothing; menus are shown only through showPopupMenu.
        if (!display)
        {
            m_MainScreen.getStorageArrayPopupMenu().getPopupMenu().setVisible(false);
            m_MainScreen.getUnidentifiedPopupMenu().getPopupMenu().setVisible(false);
            m_MainScreen.m_EditMenu.getPopupVersion().getPopupMenu().setVisible(false);
        }
    }

    /**
     * Opens the menu for the nodes (null: several selected rows) at the event: the storage array
     * menu for an array, the remove menu for unidentified devices and several rows, the Edit menu
     * for all devices.
     */
    public void showPopupMenu(DeviceNode[] nodes, Component component, MouseEvent event)
    {
        BaseMenu menu;
        // Only the first node decides. For example, the root (no parent) gets the Edit menu, and
        // an unidentified device with a parent falls to the last branch. A null array skips both
        // checks.
        if (nodes != null && nodes[0].getType() == DomainNode.TYPE_STORAGE_ARRAY)
            menu = m_MainScreen.getStorageArrayPopupMenu();
        else if (nodes != null && nodes[0].getParent() == null)
            menu = m_MainScreen.m_EditMenu.getPopupVersion();
        else
            menu = m_MainScreen.getUnidentifiedPopupMenu();
        // The menu opens at the event's point, in the coordinates of the given component.
        menu.getPopupMenu().show(component, event.getX(), event.getY());
    }
}
