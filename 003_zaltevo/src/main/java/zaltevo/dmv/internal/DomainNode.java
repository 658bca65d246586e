package zaltevo.dmv.internal;

import zaltevo.dmv.SNMPDestination;
import zaltevo.dmv.SMTPAlertSetting;
import zaltevo.dmv.SalsaResource;
import zaltevo.shared.LinkPath;

import java.io.Serializable;
import java.util.Vector;

/**
 * A node of the managed domain: the root (type 0, all devices), a managed storage array (type 2,
 * an SADeviceNode), an address that did not answer (type 3, unidentified) or an array controller
 * (type 10, only returned by SADeviceNode.getControllers). Nodes are stored in the DMV data store
 * with their alert settings.
 *
 * A node is identified by its key, the array's world-wide name in hexadecimal (the format of
 * BytesToHexString); an unidentified node's key is the address that did not answer. Two node
 * objects with the same key are equal, so a node read back from the store equals the one saved.
 *
 * Status: 0 contacting, 1 fixing, 2 needs attention, 3 optimal, 4 unresponsive, 5 firmware not
 * supported, 6 unidentified, 7 management software not supported. The status is not stored: a
 * node read from the store is contacting until the array is contacted.
 */
public class DomainNode implements Serializable
{
    private static final long serialVersionUID = 1L;

    public static final int TYPE_ALL = 0;
    public static final int TYPE_STORAGE_ARRAY = 2;
    public static final int TYPE_UNIDENTIFIED = 3;
    public static final int TYPE_CONTROLLER = 10;

    public static final int STATUS_OPTIMAL = 3;
    public static final int STATUS_UNRESPONSIVE = 4;
    public static final int STATUS_FIRMWARE_UNSUPPORTED = 5;
    public static final int STATUS_UNIDENTIFIED = 6;
    public static final int STATUS_SOFTWARE_UNSUPPORTED = 7;

    private final int m_NodeType;
    private final String m_Key;
    private String m_Name;
    private String m_Comment = "";
    /**
     * Transient, so a node read from the store has status 0. The provider's manage() keeps that
     * status, except that it sets unidentified nodes to 6.
     */
    private transient int m_Status;
    /**
     * Holds e-mail and SNMP settings together, told apart by type. The methods that replace or
     * copy entries lock on this vector.
     */
    private final Vector m_AlertSettings = new Vector();
    /**
     * Set by addChild. getAllAlertSettings follows it up to the root.
     */
    private DomainNode m_Parent = null;
    /** The nodes under this one; null for a leaf. */
    private Vector m_Children = null;
    private transient boolean m_IsManagementAppRunning = false;
    /** The provider that manages the node; null for a node not (yet) managed. */
    transient NodeProvider m_NodeProvider = null;

    DomainNode(int nodeType, String key, String name, int status)
    {
        m_NodeType = nodeType;
        m_Key = key;
        m_Name = name;
        m_Status = status;
    }

    public int getNodeType()
    {
        return m_NodeType;
    }

    /**
     * The node's name; an array without a name shows the "unnamed" text.
     */
    public String getName()
    {
        // Only arrays fall back to the resource text. A root or unidentified node returns its
        // stored name as it is.
        if ((m_Name == null || m_Name.length() == 0) && m_NodeType == TYPE_STORAGE_ARRAY)
        {
            return SalsaResource.getString("NODE_UNNAMED_NAME");
        }
        return m_Name;
    }

    /**
     * The name as the array gave it ("" when it has none).
     */
    String getLabel()
    {
        return m_Name;
    }

    void setName(String name)
    {
        m_Name = name;
    }

    /**
     * The user's comment on the node ("" for none).
     */
    public String getComment()
    {
        return m_Comment;
    }

    /**
     * NodeProvider.flush stores it.
     */
    public void setComment(String comment)
    {
        // null becomes "", so getComment gives "" rather than null.
        m_Comment = comment == null ? "" : comment;
    }

    public int getStatus()
    {
        return m_Status;
    }

    void setStatus(int status)
    {
        m_Status = status;
    }

    /**
     * The node's key: the array's world-wide name in hexadecimal, the address of an unidentified
     * node, "" for the root.
     */
    public String getWorldWideName()
    {
        return m_Key;
    }

    /**
     * The alert settings of this node and of the nodes above it (an alert of an array goes to the
     * destinations set for the array and for all devices).
     */
    public AlertSetting[] getAllAlertSettings()
    {
        Vector all = new Vector();
        // This node's settings come first, then each parent's. Example: an array with 2 e-mail
        // settings under a root with 1 SNMP destination gives 3 settings.
        for (DomainNode node = this; node != null; node = node.m_Parent)
        {
            all.addAll(node.m_AlertSettings);
        }
        AlertSetting[] settings = new AlertSetting[all.size()];
        all.copyInto(settings);
        return settings;
    }

    /**
     * The alert settings of this node alone.
     */
    public AlertSetting[] getAlertSettings()
    {
        synchronized (m_AlertSettings)
        {
            AlertSetting[] settings = new AlertSetting[m_AlertSettings.size()];
            m_AlertSettings.copyInto(settings);
            return settings;
        }
    }

    /**
     * Replaces the node's e-mail settings; its SNMP settings stay. NodeProvider.flush stores them.
     */
    public void setSMTPAlertSettings(SMTPAlertSetting[] settings)
    {
        replaceAlertSettings(AlertSetting.TYPE_SMTP, settings);
    }

    /**
     * Replaces the node's SNMP trap destinations; its e-mail settings stay. NodeProvider.flush
     * stores them.
     */
    public void setSNMPAlertSettings(SNMPDestination[] destinations)
    {
        // A null array gives zero settings, so all SNMP settings are removed and none are put
        // back.
        AlertSetting[] settings = new AlertSetting[destinations == null ? 0 : destinations.length];
        for (int i = 0; i < settings.length; ++i)
        {
            settings[i] = new AlertSetting(AlertSetting.TYPE_SNMP, destinations[i]);
        }
        replaceAlertSettings(AlertSetting.TYPE_SNMP, settings);
    }

    private void replaceAlertSettings(int type, AlertSetting[] settings)
    {
        synchronized (m_AlertSettings)
        {
            // Runs backwards so that removing entry i does not shift entries still to be checked.
            for (int i = m_AlertSettings.size() - 1; i >= 0; --i)
            {
                if (((AlertSetting)m_AlertSettings.get(i)).getType() == type)
                {
                    m_AlertSettings.remove(i);
                }
            }
            for (int i = 0; settings != null && i < settings.length; ++i)
            {
                // Null entries are dropped, not stored.
                if (settings[i] != null)
                {
                    m_AlertSettings.add(settings[i]);
                }
            }
        }
    }

    /**
     * Takes the alert settings of the same node read from the store.
     */
    void copyAlertSettings(DomainNode stored)
    {
        synchronized (m_AlertSettings)
        {
            // Cleared first, so settings deleted in the store disappear here too.
            m_AlertSettings.clear();
            m_AlertSettings.addAll(stored.m_AlertSettings);
        }
    }

    /**
     * The paths through which the node is managed; none for a node that is not an array.
     */
    public LinkPath[] getLinkPaths()
    {
        // An empty array, not null, so callers can loop without a check.
        return new LinkPath[0];
    }

    /**
     * Device information: an array's controller network ports (SANicAndLocationInfo[]); null for
     * other nodes.
     */
    public Object getNodeInfo()
    {
        return null;
    }

    /**
     * The nodes under this one (the managed arrays and unidentified nodes under the root), or
     * null for a node with none.
     */
    public DomainNode[] getFromNodes()
    {
        // Null only while no child was ever added. Once children have been added and all removed,
        // this gives an empty array.
        if (m_Children == null)
        {
            return null;
        }
        // Copied under the vector's lock, so callers can walk the result while children are added
        // or removed.
        synchronized (m_Children)
        {
            DomainNode[] children = new DomainNode[m_Children.size()];
            m_Children.copyInto(children);
            return children;
        }
    }

    void addChild(DomainNode child)
    {
        if (m_Children == null)
        {
            // Created on the first child, so a leaf keeps null.
            m_Children = new Vector();
        }
        m_Children.add(child);
        child.m_Parent = this;
    }

    boolean removeChild(DomainNode child)
    {
        // Matches by key through equals. Gives false when the node has no children or the child is
        // not among them. The child's m_Parent is left as it is.
        return m_Children != null && m_Children.remove(child);
    }

    /**
     * Whether an array management window is open for this node.
     */
    public boolean isManagementAppRunning()
    {
        return m_IsManagementAppRunning;
    }

    public void setManagementAppRunning(boolean isRunning)
    {
        m_IsManagementAppRunning = isRunning;
    }

    /**
     * Whether this program can manage the node: an array whose firmware and management software
     * are supported.
     */
    public boolean isManageable()
    {
        // The root and unidentified nodes are never manageable. An array counts as manageable even
        // while it is contacting or unresponsive.
        return m_NodeType == TYPE_STORAGE_ARRAY
            && m_Status != STATUS_FIRMWARE_UNSUPPORTED
            && m_Status != STATUS_SOFTWARE_UNSUPPORTED;
    }

    /**
     * Whether the array, or for the root any managed array, lets its support data be collected
     * (e-mail alerts can then carry it).
     */
    public boolean doesAnyArrayAllowSupportBundleCollection()
    {
        // With no children this gives false. For the root, the result is true as soon as one child
        // says true.
        DomainNode[] children = getFromNodes();
        for (int i = 0; children != null && i < children.length; ++i)
        {
            if (children[i].doesAnyArrayAllowSupportBundleCollection())
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the array, or for the root every managed array, lets its support data be collected.
     */
    public boolean doAllArraysAllowSupportBundleCollection()
    {
        // Only array children are asked. With no arrays, or no children at all, the answer is
        // true, while the "any" method above gives false.
        DomainNode[] children = getFromNodes();
        for (int i = 0; children != null && i < children.length; ++i)
        {
            if (children[i].getNodeType() == TYPE_STORAGE_ARRAY
                && !children[i].doAllArraysAllowSupportBundleCollection())
            {
                return false;
            }
        }
        return true;
    }

    public boolean equals(Object o)
    {
        // Only the key counts, so a stored node and a freshly discovered one for the same array
        // are equal whatever their name, type or status.
        return o instanceof DomainNode && m_Key.equals(((DomainNode)o).m_Key);
    }

    public int hashCode()
    {
        return m_Key.hashCode();
    }

    public String toString()
    {
        return getName();
    }
}
