package zaltevo.dmv.internal;

import zaltevo.shared.DeviceCoupler;
import zaltevo.shared.LinkPath;
import zaltevo.shared.ScriptEngineControl;
import zaltevo.trace.Trace;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.InetAddress;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * A managed storage array (node type 2): what the array told about itself when it was last
 * contacted (name, controllers and their network ports), the paths it is managed through, and
 * the way to its device (couplers, scripts, support data) through the provider's device factory.
 */
public class SADeviceNode extends DomainNode
{
    private static final long serialVersionUID = 1L;

    /** createSupportBundle: the array does not answer. */
    public static final int SUPPORT_BUNDLE_NO_ANSWER = 1;
    /** createSupportBundle: the file could not be written. */
    public static final int SUPPORT_BUNDLE_WRITE_ERROR = 2;

    private final Vector m_LinkPaths = new Vector();
    private DomainNode[] m_Controllers = new DomainNode[0];
    private SANicAndLocationInfo[] m_NicInfo = new SANicAndLocationInfo[0];
    private boolean m_IsSupportBundleAllowed = false;
    /** Couplers whose users want to hear when the array ends them. */
    private transient Vector m_NotifiedCouplers = new Vector();
    /** How many paths answered at the last contact; -1 before the first. */
    transient int m_AnsweringPathCount = -1;
    private transient Map m_EmailAttachmentTimeStamps = null;

    SADeviceNode(String worldWideName, String name, int status)
    {
        super(TYPE_STORAGE_ARRAY, worldWideName, name, status);
    }

    /**
     * The management paths, as their own type.
     */
    public SALinkPathImpl[] getLinkPathList()
    {
        synchronized (m_LinkPaths)
        {
            // Sizing and copying under one lock gives a consistent snapshot; callers may change
            // the array freely.
            SALinkPathImpl[] paths = new SALinkPathImpl[m_LinkPaths.size()];
            m_LinkPaths.copyInto(paths);
            return paths;
        }
    }

    public LinkPath[] getLinkPaths()
    {
        return getLinkPathList();
    }

    /**
     * Adds a path unless the node has it; true when it was added.
     */
    boolean addLinkPath(SALinkPathImpl path)
    {
        synchronized (m_LinkPaths)
        {
            // A path counts as present when equals matches, not only when it is the same object.
            if (m_LinkPaths.contains(path))
            {
                return false;
            }
            m_LinkPaths.add(path);
            return true;
        }
    }

    void setLinkPaths(SALinkPathImpl[] paths)
    {
        synchronized (m_LinkPaths)
        {
            // The list is replaced in one step under the lock, so getLinkPathList sees the old
            // list or the new one, never a mix. Unlike addLinkPath, duplicates are kept.
            m_LinkPaths.clear();
            for (int i = 0; i < paths.length; ++i)
            {
                m_LinkPaths.add(paths[i]);
            }
        }
    }

    /**
     * The array's controllers, the one that was contacted first.
     */
    public DomainNode[] getControllers()
    {
        // A copy, so callers cannot replace the node's controllers. The controllers themselves are
        // shared.
        return m_Controllers.clone();
    }

    void setControllers(DomainNode[] controllers)
    {
        m_Controllers = controllers;
    }

    /**
     * True when the array is managed through fewer controllers than it has (and through no host).
     */
    public boolean hasIncompletePath()
    {
        // Any host path makes the path complete. With 2 controllers and one controller path the
        // path is incomplete; with no paths and 2 controllers it is also incomplete; with no
        // controllers it never is.
        SALinkPathImpl[] paths = getLinkPathList();
        int outOfBand = 0;
        for (int i = 0; i < paths.length; ++i)
        {
            if (paths[i].isServerLink())
            {
                return false;
            }
            ++outOfBand;
        }
        return outOfBand < m_Controllers.length;
    }

    /**
     * The address of the host the array is managed through, or null when it is managed through
     * its controllers' network ports.
     */
    public InetAddress getServerHostIp()
    {
        return getFirstAddress(true);
    }

    /**
     * The address of the first controller the array is managed through, or null.
     */
    public InetAddress getControllerIp()
    {
        return getFirstAddress(false);
    }

    private InetAddress getFirstAddress(boolean serverLink)
    {
        SALinkPathImpl[] paths = getLinkPathList();
        for (int i = 0; i < paths.length; ++i)
        {
            // The first matching path in list order decides.
            if (paths[i].isServerLink() == serverLink)
            {
                return paths[i].getIPAddress();
            }
        }
        return null;
    }

    /**
     * The controllers' network ports (SANicAndLocationInfo[]).
     */
    public Object getNodeInfo()
    {
        return m_NicInfo;
    }

    void setNicInfo(SANicAndLocationInfo[] nicInfo)
    {
        m_NicInfo = nicInfo;
    }

    void setSupportBundleAllowed(boolean isAllowed)
    {
        m_IsSupportBundleAllowed = isAllowed;
    }

    public boolean doesAnyArrayAllowSupportBundleCollection()
    {
        return m_IsSupportBundleAllowed;
    }

    /**
     * The node is one array, so "any" and "all" are the same flag.
     */
    public boolean doAllArraysAllowSupportBundleCollection()
    {
        return m_IsSupportBundleAllowed;
    }

    /**
     * The provider that manages this array, or null when it is not managed.
     */
    public NodeProvider getNodeProvider()
    {
        return m_NodeProvider;
    }

    /**
     * Opens a management connection to the array.
     *
     * @param allowUnresponsive open it even while the array is unresponsive (its operations then
     *                          fail one by one); false refuses with error 1
     * @param contactFirst contact the array before opening, so its status is current
     * @param notifyShutdown tell the provider's DeviceCouplerShutdownListeners when the array ends
     *                       this connection
     * @exception NodeProviderException the array is not managed or does not answer
     */
    public DeviceCoupler loadDeviceCoupler(boolean allowUnresponsive, boolean contactFirst,
                                           boolean notifyShutdown)
        throws NodeProviderException
    {
        // The provider is read once, so the refresh and the coupler both come from the same
        // provider that was checked for null.
        NodeProvider provider = m_NodeProvider;
        if (provider == null)
        {
            throw new NodeProviderException(NodeProviderException.NOT_INITIALIZED,
                                            "Not a managed array: " + getName());
        }
        if (contactFirst)
        {
            // The refresh runs before the status check, so a contacted array is judged by its
            // current status rather than the one from its last contact.
            provider.refreshArray(this);
        }
        if (!allowUnresponsive && getStatus() == STATUS_UNRESPONSIVE)
        {
            throw new NodeProviderException(NodeProviderException.NO_ANSWER,
                                            "The storage array does not answer: " + getName());
        }
        DeviceCoupler coupler = provider.createDeviceCoupler(this);
        if (notifyShutdown)
        {
            m_NotifiedCouplers.add(coupler);
        }
        return coupler;
    }

    /**
     * Takes the couplers whose users are to be told when the array ends them.
     */
    DeviceCoupler[] takeNotifiedCouplers()
    {
        // Copy and clear happen under the vector's own lock, which Vector.add in loadDeviceCoupler
        // also takes. No coupler added in between is lost, and each is handed out only once.
        synchronized (m_NotifiedCouplers)
        {
            DeviceCoupler[] couplers = new DeviceCoupler[m_NotifiedCouplers.size()];
            m_NotifiedCouplers.copyInto(couplers);
            m_NotifiedCouplers.clear();
            return couplers;
        }
    }

    /**
     * A script engine for the array; see ScriptEngineControl for the flags.
     *
     * @exception NodeProviderException the array is not managed or does not answer
     */
    public ScriptEngineControl getScriptEngine(BufferedReader script, BufferedWriter output,
                                               boolean skipSyntaxCheck, boolean echoCommands)
        throws NodeProviderException
    {
        // Refuses an unresponsive array by its last known status, without contacting it, and does
        // not register the coupler for a shutdown notice.
        return loadDeviceCoupler(false, false, false).getScriptEngine(script, output,
                                                                     skipSyntaxCheck,
                                                                     echoCommands);
    }

    /**
     * Writes the array's support data to the file.
     *
     * @return 0 when written, SUPPORT_BUNDLE_NO_ANSWER or SUPPORT_BUNDLE_WRITE_ERROR
     */
    public int createSupportBundle(File file)
    {
        DeviceCoupler coupler;
        try
        {
            coupler = loadDeviceCoupler(false, false, false);
        }
        catch (NodeProviderException e)
        {
            Trace.printStackTrace(79, e);
            return SUPPORT_BUNDLE_NO_ANSWER;
        }
        try
        {
            coupler.writeSupportBundle(file);
            return 0;
        }
        catch (IOException e)
        {
            Trace.printStackTrace(79, e);
            return SUPPORT_BUNDLE_WRITE_ERROR;
        }
        finally
        {
            // The coupler is ended whether or not the write succeeded. When loadDeviceCoupler
            // fails, there is no coupler and the method returns before this block.
            coupler.shutdown();
        }
    }

    /**
     * When each e-mail address last got more than the event for this array: address to seconds.
     * Kept while the program runs; callers lock on the map.
     */
    public synchronized Map getEmailAttachmentTimeStamps()
    {
        // The method is synchronized, so only one map is ever made. The map is synchronized on
        // itself, which is the lock callers take.
        if (m_EmailAttachmentTimeStamps == null)
        {
            m_EmailAttachmentTimeStamps = Collections.synchronizedMap(new HashMap());
        }
        return m_EmailAttachmentTimeStamps;
    }

    /**
     * Records the time stamp (seconds) for the address of every alert setting in the vector.
     */
    public void updateTimestamps(Vector alertSettings, long timeStamp)
    {
        Map timeStamps = getEmailAttachmentTimeStamps();
        // The whole loop holds the map's lock, so a reader holding the same lock sees either none
        // or all of this call's addresses. A later setting with the same address simply writes the
        // same stamp again.
        synchronized (timeStamps)
        {
            for (int i = 0; i < alertSettings.size(); ++i)
            {
                timeStamps.put(((AlertSetting)alertSettings.get(i)).getDestination(),
                               new Long(timeStamp));
            }
        }
    }

    private void readObject(ObjectInputStream in)
        throws IOException, ClassNotFoundException
    {
        // The transient fields come back empty from the stream: the coupler vector null, and the
        // count 0, which would read as "no path answered". Both are reset here; the time-stamp map
        // stays null until first asked for.
        in.defaultReadObject();
        m_NotifiedCouplers = new Vector();
        m_AnsweringPathCount = -1;
    }
}
