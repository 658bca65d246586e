package zaltevo.dmv;

import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.trace.Trace;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * This class implements functionality necessary for adding devices
 * to the tree. Implements the actual node provider supplied methods
 * and performs them using multiple threads.
 *
 */
class AddDevice
{
/**
 * Status codes sent to the listener from worker threads, so implementations should not assume they
 * are called on the event thread.
 */
interface UpdateInterface
{
    static final int    CONNECTING              = 0;   // Device is trying to be contacted.
    static final int    FOUND                   = 1;   // Device discovered.
    static final int    ERROR_UNKNOWN_HOST      = 2;   // Unknown host error.
    static final int    ERROR                   = 3;   // Any other exception.
    static final int    MERGE_SUCCESSFUL        = 4;   // Merging discovered nodes succeded
    static final int    ERROR_MERGING           = 5;   // Error merging nodes
    static final int    CREATED_UNIDENTIFIED    = 6;   // Unidentified node added
    static final int    CLOSE_WORKING_WINDOW    = 7;   // Close the working window

    /**
     * Notifies the object implementing this interface of the
     * state change.
     *
     * @param   i_Device
     *      The device number whose state is changing.
     * @param   i_State
     *      The state to which the specified device is changing.
     * @param   i_Nodes
     *      The nodes involved in the change, or null.
     *
     */
    void updateStatus( int i_Device, int i_State, DomainNode[] i_Nodes );
}

private NodeProvider           m_NodeProvider;
UpdateInterface        m_UpdateInterface;

/**
 * Creates a new instance.
 *
 */
AddDevice( UpdateInterface i_UpdateInterface, NodeProvider i_NodeProvider )
{
    m_UpdateInterface = i_UpdateInterface;
    m_NodeProvider = i_NodeProvider;
}

/**
 * Discovers the nodes associated with the specified device using the
 * provided address.
 *
 * @param   i_Device
 *      The device used to discover.
 * @param   i_Address
 *      An IP address, hostname, or subnet address.
 *
 */
void discoverDevice( int i_Device, String i_Address )
{
    if( Trace.isTracing( 35 ) ) {
        Trace.println( 35, "Discovery on device: " + i_Device );
    }

    new WorkerThread( this, i_Device, i_Address ).start();
}

/**
 * Merges the nodes into the tree. This method runs in the calling
 * thread and does not create a new one.
 *
 */
void mergeDiscoveredNodes( int i_Device, DomainNode[] i_Nodes )
{
    if( Trace.isTracing( 35 ) ) {
        Trace.println( 35, "Merging on device: " + i_Device );
    }

    // Runs on the calling thread; if the merge throws, MERGE_SUCCESSFUL is not sent and the
    // exception reaches the caller.
    m_NodeProvider.mergeDiscoveredNodes( i_Nodes );

    if( Trace.isTracing( 35 ) ) {
        Trace.println( 35, "Merging on device complete: " + i_Device );
    }

    m_UpdateInterface.updateStatus( i_Device, UpdateInterface.MERGE_SUCCESSFUL, i_Nodes );
}

/**
 * Merges the nodes into the tree in a new thread.
 *
 */
void mergeDiscoveredNodesInBackground( int i_Device, DomainNode[] i_Nodes )
{
   // MergeThread only calls mergeDiscoveredNodes, so statuses and exceptions follow that method,
   // but on the new thread.
   new MergeThread( this, i_Device, i_Nodes ).start();
}

/**
 * Creates a node that cannot be identified in a thread.
 *
 * @param   i_Device
 *      The device that creates the unidentified node.
 * @param   i_Address
 *      An IP address or hostname, to which the device communicates.
 *
 */
void createUnidentifiedNode( int i_Device, String i_Address )
{
    if( Trace.isTracing( 35 ) ) {
        Trace.println( 35, "Creating Unidentified Node for device: " + i_Device );
    }

    // Passing true makes this single creation also send CLOSE_WORKING_WINDOW when it finishes,
    // whether it succeeded or failed.
    new CreateUnidentifiedThread( this, i_Device, i_Address, true ).start();
}

/**
 * Creates two nodes that cannot be identified. Runs in a thread that
 * starts one creation thread per device, waits for both and then
 * asks for the working window to be closed.
 *
 * @param   i_DeviceA
 *      The first device that creates the unidentified node.
 * @param   i_AddressA
 *      The first address to use.
 * @param   i_DeviceB
 *      The second device that creates the unidentified node.
 * @param   i_AddressB
 *      The second address to use.
 *
 */
void createUnidentifiedNodes( final int i_DeviceA, final String i_AddressA,
    final int i_DeviceB, final String i_AddressB )
{
    if( Trace.isTracing( 35 ) ) {
        Trace.println( 35, "Creating Unidentified Nodes for devices A and B" );
    }

    // The join runs on its own thread so the caller is not blocked; both workers are built with
    // close disabled, so one close request is sent only after both finish.
    new Thread()
    {
        public void run()
        {
            CreateUnidentifiedThread objA = new CreateUnidentifiedThread( AddDevice.this, i_DeviceA, i_AddressA, false );
            CreateUnidentifiedThread objB = new CreateUnidentifiedThread( AddDevice.this, i_DeviceB, i_AddressB, false );

            objA.start();
            objB.start();

            try
            {
                objA.join();
                objB.join();
            }
            catch( InterruptedException e )
            {
                if( Trace.isTracing( 79 ) ) {
                    Trace.println( 79, "Thread caught exceptionw while waiting for join" );
                    Trace.printStackTrace( 79, e );
                }
            }
            finally
            {
                // Sent in finally so the window still closes when the join is interrupted; it is
                // reported under device A only.
                m_UpdateInterface.updateStatus( i_DeviceA, UpdateInterface.CLOSE_WORKING_WINDOW, null );
            }
        }
    }.start();
}

/**
 * For merging on devices in the background.
 */
static class MergeThread extends Thread
{
    private AddDevice    owner;
    private int             mi_Device;
    private DomainNode[]    mi_Nodes;

    MergeThread( AddDevice i_Owner, int i_Device, DomainNode[] i_Nodes )
    {
        owner = i_Owner;
        mi_Device = i_Device;
        mi_Nodes = i_Nodes;
    }

    public void run()
    {
        owner.mergeDiscoveredNodes( mi_Device, mi_Nodes );
    }
}

/**
 * Thread used for createing an unidentified node. Spawned from
 * the method within this class.
 */
static class CreateUnidentifiedThread extends Thread
{
    private AddDevice    owner;
    private int             mi_Device;
    private String          mi_Address;
    private boolean         mi_ShouldCallClose;

    CreateUnidentifiedThread( AddDevice i_Owner, int i_Device, String i_Address, boolean i_CallClose )
    {
        owner = i_Owner;
        mi_Device = i_Device;
        mi_Address = i_Address;
        mi_ShouldCallClose = i_CallClose;
    }

    public void run()
    {
        try
        {
            // Any failure here, not only a merge failure, is reported as ERROR_MERGING.
            owner.m_NodeProvider.createUnidentifiedNode( mi_Address );
            owner.m_UpdateInterface.updateStatus( mi_Device, UpdateInterface.CREATED_UNIDENTIFIED, null );
        }
        catch( Exception e )
        {
            owner.m_UpdateInterface.updateStatus( mi_Device, UpdateInterface.ERROR_MERGING, null );
            Trace.printStackTrace( 79, e );
        }
        finally
        {
            // Only set for the single-node path; the two-node path closes the window once after
            // both threads join.
            if ( mi_ShouldCallClose )
            {
                owner.m_UpdateInterface.updateStatus( mi_Device, UpdateInterface.CLOSE_WORKING_WINDOW, null );
            }
        }
    }
}

/**
 * Thread used to discover the nodes. Spawned from within the method
 * in this class.
 */
static class WorkerThread extends Thread
{
    private AddDevice    owner;
    private int             mi_Device;
    private String          mi_Address;

    WorkerThread( AddDevice i_Owner, int i_Device, String i_Address )
    {
        owner = i_Owner;
        mi_Device = i_Device;
        mi_Address = i_Address;
    }

    /**
     * First verifies the host is resolvable and
     * then discovers it using the node provider.
     */
    public void run()
    {
        // Each outcome sends exactly one status: FOUND with the nodes, ERROR_UNKNOWN_HOST, or
        // ERROR for anything else.
        try
        {
            // First check that the host is resolvable:
            InetAddress address = InetAddress.getByName( mi_Address );

            // Runs in the thread which it was called from.
            DomainNode[] nodes = owner.m_NodeProvider.discoverDeviceNodes( address );

            owner.m_UpdateInterface.updateStatus( mi_Device, UpdateInterface.FOUND, nodes );
        }
        catch( UnknownHostException e )
        {
            // UnknownHostException must be caught before Exception, or the unknown-host status
            // would never be sent.
            Trace.printStackTrace( 35, e );
            owner.m_UpdateInterface.updateStatus( mi_Device, UpdateInterface.ERROR_UNKNOWN_HOST, null );
        }
        catch( Exception e )
        {
            owner.m_UpdateInterface.updateStatus( mi_Device, UpdateInterface.ERROR, null );
            Trace.printStackTrace( 79, e );
        }
    }
}
}
