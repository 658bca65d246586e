package zaltevo.dmv;

import zaltevo.dmv.internal.DomainChangeEvent;
import zaltevo.dmv.internal.DomainChangeListener;
import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.internal.DomainNodeFamilyPair;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.scriptframe.ScriptEngineJFrame;
import zaltevo.trace.Trace;
import zaltevo.v0950api09.shared.BackgroundTask;
import zaltevo.v0950api09.shared.BackgroundTaskComplete;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * DeviceModel synchronizes updating the contents of both the Device Tree Model
 * and the device Table Model.  It effectively retrieves device  and categories
 * information from the appropriate NodeProvider and updates both models
 * concurrently. 
 */
public class DeviceModel 
{

  /**
   * Source of the domain tree; both models are fed from its change events.
   */
  private NodeProvider m_NodeProvider;
  /** Parent node of the current device table */
  private DeviceNode m_DeviceTableParentNode;
  private DeviceTreeModel m_DeviceTreeModel;
  private DeviceTableModel m_DeviceTableModel;
  /** ArrayList of ChangeListeners that have registered with this model */
  private ArrayList m_ChangeListeners = new ArrayList();
  private HashMap m_OpenScriptEngineMapping;
  private boolean m_IsUpdating = false;

  /**
   * Constructor. Create tree and table models based on the provided NodeProvider
   * @param provider: an object that can supply a domain node tree,  
   *                  describing the system view the Device View is representing.
   *
   */
  public  DeviceModel( NodeProvider provider)
  {
    DomainNode rootDomainNode = provider.getRootNode();
    DeviceNode rootNode = new DeviceNode(rootDomainNode);

    m_OpenScriptEngineMapping = new HashMap();

    m_NodeProvider = provider;
    // The listener is registered before the tree is populated, so domain events arriving during
    // construction can already schedule updates.
    m_NodeProvider.addDomainChangeListener(new DeviceModelDomainChangeListener());

    m_DeviceTreeModel = new DeviceTreeModel(this,rootNode,m_NodeProvider);
    m_DeviceTreeModel.populateDeviceTreeModel();

    // The table starts out showing the children of the tree root.
    m_DeviceTableParentNode = (DeviceNode)m_DeviceTreeModel.getRoot();
    m_DeviceTableModel = new DeviceTableModel(this,m_DeviceTableParentNode,m_NodeProvider);

  }

  public NodeProvider getNodeProvider()
  {
    return m_NodeProvider;
  }

  public DeviceNode findDeviceNode(DomainNode dMgrNode, DomainNode devNode)
  {
    return m_DeviceTreeModel.findNodeInTree(dMgrNode,devNode);
  }

  public ArrayList getOpenManagementAppList(final DeviceNode deviceNode)
  {
    DomainNode[] domainNodes = deviceNode.getDomainNode().getFromNodes();
    // Null means no running app at all; otherwise the list may be empty, and the selected node
    // goes last.
    if ( !deviceNode.getDomainNode().isManagementAppRunning() && ( null == domainNodes))
      return null;
    
    ArrayList returnList = new ArrayList();
    
    if ( domainNodes!=null)
        for ( int i=0; i < domainNodes.length; i++ ){
            if( domainNodes[i].isManagementAppRunning() )
                returnList.add(domainNodes[i]);
        }
    if(deviceNode.getDomainNode().isManagementAppRunning())
        returnList.add(deviceNode.getDomainNode());  //Make sure list include the selected node
		
    return returnList;
  }

  public java.util.HashMap getOpenScriptEngineMap() {
  	return m_OpenScriptEngineMapping;
  }
    
  /**
   * Also prunes the shared mapping: entries whose frame is null or no longer visible are removed
   * as they are found.
   */
  public ArrayList getOpenScriptEngineList(final DeviceNode deviceNode) {
    
    ArrayList returnList = new ArrayList();
    DomainNode[] domainNodes = deviceNode.getDomainNode().getFromNodes();
    ScriptEngineJFrame frame = null;
    DomainNode sNode = null;

    if (domainNodes!=null && domainNodes.length > 0) {
    
        for ( int i=0; i < domainNodes.length; i++ ){
            if (m_OpenScriptEngineMapping.containsKey(domainNodes[i])) {
                frame = (ScriptEngineJFrame)m_OpenScriptEngineMapping.get(domainNodes[i]);
                if (frame != null && frame.isVisible()) {
                    returnList.add(domainNodes[i]);
                } else { //remove it from the mapping, because it is not visible anymore
                    m_OpenScriptEngineMapping.remove(domainNodes[i]);
                }
            }
        }
    }
    // include the selected node
    sNode = deviceNode.getDomainNode();
    if ( m_OpenScriptEngineMapping.containsKey(sNode) ) {
        frame = (ScriptEngineJFrame)m_OpenScriptEngineMapping.get(sNode);
	if (frame != null && frame.isVisible()) {
	    returnList.add(sNode);
	} else { //remove it from the mapping, because it is not visible anymore
            m_OpenScriptEngineMapping.remove(sNode);
	}
    }
    
    return returnList;
  }

  public void removeNodes(final Object initiator, final DeviceNode[] deviceNodes)
  {
    // Each pair holds a node and its parent's domain node, so every node passed in must have a
    // DeviceNode parent.
    DomainNodeFamilyPair[] removedNodePairs = new DomainNodeFamilyPair[deviceNodes.length];
    Vector v = new Vector();
    for(int i=0;i<deviceNodes.length;i++)
		{
      v.addElement(new DomainNodeFamilyPair(deviceNodes[i].getDomainNode(), ((DeviceNode)deviceNodes[i].getParent()).getDomainNode()));
		}
      v.copyInto(removedNodePairs);
    // The updating flag is raised before the task starts and cleared by the completion callback on
    // success or exception.
    setUpdating(true);
    
    RemoveNodeTaskComplete removeNodeTaskComplete = new RemoveNodeTaskComplete();
    RemoveNodeTask removeNodeTask = new RemoveNodeTask(this, removeNodeTaskComplete, removedNodePairs, initiator);
    // The provider's removal runs off the calling thread; the models change later, when the
    // resulting domain event is handled on the Swing thread.
    removeNodeTask.start();

    //Now the tree and table model updates are initiated by events
  }

  public void addChangeListener( ChangeListener c )
  {
    m_ChangeListeners.add( c );
  }

  public void removeChangeListener( ChangeListener c )
  {
    m_ChangeListeners.remove( c );
  }

  /**
   * Used to signal any ChangeListeners registered with this model
   * that an significant change has taken place
   */
  public void fireChangeEvent()
  {
    ChangeEvent ce = new ChangeEvent(this);
    Iterator i = m_ChangeListeners.iterator();
    while (i.hasNext()) {
      ChangeListener cl = (ChangeListener)i.next();
      cl.stateChanged( ce );
    }
  }

  public boolean isUpdating()
  {
    // The lock on the listener list guards the flag against concurrent setUpdating.
    synchronized(m_ChangeListeners)
    {  return m_IsUpdating;  }
  }

  private void setUpdating(boolean isUpdating)
  {
    synchronized(m_ChangeListeners)
    {  this.m_IsUpdating = isUpdating; }
    // Fired outside the lock, so listeners that call isUpdating do not hold it while running.
    fireChangeEvent();
  }

  boolean hasIncompletePaths(){ return m_NodeProvider.hasIncompletePaths(); }

  /**
   * Replacing the parent also rebuilds the table contents.
   */
  synchronized void setDeviceTableParentNode( final DeviceNode tableParentNode )
  {
    m_DeviceTableParentNode = tableParentNode;
    m_DeviceTableModel.rebuildDeviceTableModel(tableParentNode);
  }

  DeviceNode getDeviceTableParentNode() { return m_DeviceTableParentNode; }

  DeviceTreeModel getDeviceTreeModel() { return m_DeviceTreeModel; }

  DeviceTableModel getDeviceTableModel() { return m_DeviceTableModel; }

  private class RemoveNodeTaskComplete implements BackgroundTaskComplete
  {
    /**
     * Method is called when a caught exception gets thrown
     * in the background thread.
     */
    public void handleException(Exception e)
    {
      Trace.printStackTrace(79, e);
      setUpdating(false);
      return;
    }

    /**
     * Method is called when the background task is completed.
     */
    public void done()
    {
      setUpdating(false);
      return;
    }
  }

  private static class RemoveNodeTask extends BackgroundTask
  {
    private final DeviceModel deviceModel;
    private DomainNodeFamilyPair[] m_NodePairs;
    private Object m_Initiator;

    public RemoveNodeTask( DeviceModel model, RemoveNodeTaskComplete task,
                            DomainNodeFamilyPair[] nodePairs, Object initiator )
    {
      super(task);
      deviceModel = model;
      m_NodePairs = nodePairs;
      m_Initiator = initiator;
    }

    public void performOp()
    {
      deviceModel.m_NodeProvider.removeNodes(m_NodePairs, m_Initiator);
    }

  };

  private class RemoveNodeUpdater implements Runnable
  {
    DomainNodeFamilyPair[] m_RemovedNodePairs;
    Object m_Initiator;

    public RemoveNodeUpdater( DomainNodeFamilyPair[] removedPairs, Object initiator )
    {
      m_RemovedNodePairs = removedPairs;
      m_Initiator = initiator;
    }

    public void run()
    {
      // The tree is pruned first because the table removal works from the domain nodes the tree
      // reports as removed.
      DomainNode[] removedTree = m_DeviceTreeModel.removeTreeNodes(m_RemovedNodePairs,m_Initiator);
      m_DeviceTableModel.removeTableNodes(removedTree);
    }
  }

  private class AddNodeUpdater implements Runnable
  {
    DomainNodeFamilyPair[] m_NodePairs;
    public AddNodeUpdater( DomainNodeFamilyPair[] nodePairs )
    {
      m_NodePairs = nodePairs;
    }

    public void run()
    {
      // The tree lock is held while finding, adding and populating nodes; the table update runs
      // after it is released.
      synchronized(m_DeviceTreeModel)
      {
        DeviceNode deviceNode;
        for( int i=0; i<m_NodePairs.length; i++ )
        {
          // The pair's parent node is the one looked up and possibly added.
          DomainNode parentNode = m_NodePairs[i].getParentNode();
          deviceNode  = m_DeviceTreeModel.findNodeInTree(parentNode, null);
          if( deviceNode==null )
          {
            int nodeType = parentNode.getNodeType();
            // only these node types get a new logical device node
            switch( nodeType )
            {
              // Nodes of any other type not already in the tree are skipped and their subtree is
              // not populated.
              case 5:
              case 6:
              case 8:
              case 4:
                deviceNode = new DeviceNode(parentNode);
                m_DeviceTreeModel.addLogicalDeviceNode(deviceNode);
            }
          }
          if( deviceNode!=null )
            m_DeviceTreeModel.populateSubTree(deviceNode);
        }
      }
      m_DeviceTableModel.addNodes(m_NodePairs);
    }
  }

  private class DeviceModelDomainChangeListener implements DomainChangeListener
  {
    public void domainChanged( DomainChangeEvent dce )
    {
      if( Trace.isTracing(27) )
        Trace.printf(27,"MainWindowDomainChangeListener got event: %s\n",dce.toString());
      switch(dce.getEventType())
      {
        // Removal events; an empty or null pair list is ignored.
        case DomainChangeEvent.NODES_REMOVED:{
          DomainNodeFamilyPair[] removedNodePairs = dce.getRemovedNodePairs();
          if( removedNodePairs==null || removedNodePairs.length==0 )
            break;
          // Model updates are queued onto the Swing event thread, since the event may arrive on a
          // background thread.
          SwingUtilities.invokeLater(new RemoveNodeUpdater(removedNodePairs, dce.getInitiator()));
          break; }
        case DomainChangeEvent.NODES_DISCOVERED:
        // Both event types carry discovered pairs and are handled the same way.
        case DomainChangeEvent.NODES_ADDED:{
          DomainNodeFamilyPair[] discoveredNodePairs = dce.getDiscoveredNodePairs();
          if( discoveredNodePairs==null || discoveredNodePairs.length==0 )
            break;
          SwingUtilities.invokeLater(new AddNodeUpdater(discoveredNodePairs));
          break; }
      }
    }
  }
}
