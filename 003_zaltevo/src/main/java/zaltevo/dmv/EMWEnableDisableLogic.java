package zaltevo.dmv;

import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.internal.SADeviceNode;

import java.util.ArrayList;
import java.util.BitSet;

/**
 * Which commands of the management window the selected devices allow. Bits: 0 add (Insert),
 * 1 remove (Delete), 2 alert destinations, 3 comment, 4-7 view by name, status, management type
 * and comment, 8 partially managed arrays, 9 automatic discovery, 10 rescan the host (of an in-band array or an unidentified device), 11 manage
 * (Enter, Space), 12 execute script, 13 load configuration, 16 locate, 17 rename, 18 refresh.
 */
public class EMWEnableDisableLogic
{
    private MainScreen m_MainScreen;

    /**
     * Empty until getBitSet first runs, so getBit is false for every bit before then.
     */
    private BitSet m_BitSet = new BitSet();

    public EMWEnableDisableLogic(MainScreen mainScreen)
    {
        m_MainScreen = mainScreen;
    }

    /**
     * Works the bits out for the nodes, or for the selected nodes when null.
     */
    public BitSet getBitSet(DeviceNode[] nodes)
    {
        DeviceModel model = m_MainScreen.getDeviceModel();
        if (nodes == null)
            nodes = m_MainScreen.getDeviceView().getSelectedNodes();
        // Single-device commands see null when none or several are selected.
        DomainNode node = (nodes.length == 1) ? nodes[0].getDomainNode() : null;
        // False for null, so no selection disables the array commands.
        boolean isArray = node instanceof SADeviceNode;
        boolean isManageable = isArray && node.isManageable();
        // Add, remove and discovery are held back while the model is updating.
        boolean isIdle = !model.isUpdating();
        boolean hasRows = m_MainScreen.getDeviceView().getDeviceTable().getRowCount() > 0;

        BitSet bits = new BitSet();
        bits.set(0, isIdle);
        bits.set(1, isIdle && nodes.length > 0 && isRemovable(model, nodes));
        bits.set(2, node != null && node.getNodeType() != DomainNode.TYPE_UNIDENTIFIED);
        // The root's comment cannot be edited.
        bits.set(3, node != null && nodes[0].getParent() != null);
        // Sets bits 4 to 7; the end index 8 is exclusive.
        bits.set(4, 8, hasRows);
        bits.set(8, model.hasIncompletePaths());
        bits.set(9, isIdle);
        bits.set(10, (isArray && ((SADeviceNode)node).getServerHostIp() != null) || (node != null && node.getNodeType() == DomainNode.TYPE_UNIDENTIFIED));
        bits.set(11, isManageable);
        bits.set(12, isArray);
        bits.set(13, isManageable);
        bits.set(16, isManageable);
        bits.set(17, isManageable);
        bits.set(18, isArray);
        // getBit answers from the set computed last.
        m_BitSet = bits;
        return bits;
    }

    /**
     * A device can be removed unless it is the root, or its management or script window is open.
     */
    private static boolean isRemovable(DeviceModel model, DeviceNode[] nodes)
    {
        for (int i = 0; i < nodes.length; i++)
        {
            // A null or the root anywhere blocks removing the whole selection.
            if (nodes[i] == null || nodes[i].getParent() == null)
                return false;
            ArrayList managed = model.getOpenManagementAppList(nodes[i]);
            // A null management list counts as none; the script list must not be null.
            if ((managed != null && !managed.isEmpty()) || !model.getOpenScriptEngineList(nodes[i]).isEmpty())
                return false;
        }
        return true;
    }

    public boolean getBit(int bit)
    {
        return m_BitSet.get(bit);
    }
}
