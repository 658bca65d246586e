package zaltevo.dmv;

import javax.swing.JTree;
import javax.swing.tree.TreeSelectionModel;

/**
 * The tree of managed devices, one selected at a time.
 */
public class DeviceTree extends JTree
{
    public DeviceTree(DeviceTreeModel model)
    {
        super(model);
        setShowsRootHandles(true);
        // DeviceView reads only the one selected path.
        getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    }
}
