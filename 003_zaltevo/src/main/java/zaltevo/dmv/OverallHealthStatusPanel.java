/*
 * Shows a row of status icons that sums up the health of the storage array nodes held by a
 * NodeProvider. Listeners on the provider rebuild per-status counters whenever the domain changes
 * or a node's status changes, then queue a display update on the Swing event thread. That update
 * shows or hides each icon from the counters. The counters and tooltips are written under the
 * object's lock, and the display method takes the same lock to read them. While the initialization
 * flag is set, only the initialization icon is shown, whatever the counts.
 */
package zaltevo.dmv;

import zaltevo.dmv.internal.DomainChangeEvent;
import zaltevo.dmv.internal.DomainChangeListener;
import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.internal.NodeStateChangeEvent;
import zaltevo.dmv.internal.NodeStateChangeListener;
import zaltevo.trace.Trace;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.text.MessageFormat;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;

public class OverallHealthStatusPanel extends JPanel{

	/**
	 * These four counts are zeroed and refilled by refreshNodeStateCounters, then read by
	 * updateTooltips and updateOverallHealthStatusDisplay.
	 */
	private int m_NumberNeedsAttentionDevices = 0;
	private int m_NumberUnresponsiveDevices = 0;
	private int m_NumberUnsupportedDevices = 0;
	private int m_NumberUnmanageableDevices = 0;
	/**
	 * Starts true, so the panel shows only the initialization icon until
	 * showInitializationLabel(false) is called.
	 */
	private boolean m_ShowInitLabel=true;		

	private JLabel m_OptimalLabel, m_NeedsAttentionLabel, m_UnresponsiveLabel,m_InitializationLabel, m_UnsupportedArrayLabel;
		
	/**
	 * Gives a preferred size of 72 by 24 pixels; the FlowLayout below adds 4-pixel horizontal and
	 * 2-pixel vertical gaps.
	 */
	private final static int WIDTH_3_ICONS  = 72;
	private final static int HEIGHT_1_ICON = 24;	
	

	private Frame m_ParentFrame = null;
	/**
	 * The listeners are kept so that removeOverallHealthListeners can detach them from the
	 * provider later; each is null while detached.
	 */
	private OverallHealthDomainChangeListener m_DomainChangeListener = null;
	private OverallHealthStateChangeListener m_NodeStateChangeListener = null;
	private NodeProvider m_NodeProvider = null;

	public OverallHealthStatusPanel(Frame parent, NodeProvider nodeProvider)
    {
		super();
		m_NodeProvider = nodeProvider;
		m_ParentFrame = parent;
    	        
        this.setBorder(new BevelBorder(BevelBorder.LOWERED));

		this.setLayout(new FlowLayout(FlowLayout.CENTER,4,2));
		this.setPreferredSize(new Dimension(WIDTH_3_ICONS,HEIGHT_1_ICON));
        
		m_OptimalLabel = 
            new JLabel(SalsaResource.getIcon(getClass(), "ICON_STORAGE_ARRAY_OPTIMAL"));
		m_NeedsAttentionLabel = 
            new JLabel(SalsaResource.getIcon(getClass(), "ICON_STORAGE_ARRAY_NEEDS_ATTENTION"));
		m_UnresponsiveLabel = 
            new JLabel(SalsaResource.getIcon(getClass(), "ICON_STORAGE_ARRAY_NO_RESPONSE"));
		m_UnsupportedArrayLabel = 
            new JLabel(SalsaResource.getIcon(getClass(), "ICON_UNSUPPORTED_ARRAY"));
		m_InitializationLabel = 
            new JLabel(SalsaResource.getIcon(getClass(), "ICON_INITIALIZATION"));

		m_OptimalLabel.setToolTipText( SalsaResource.getString("TOOL_TIP_OVERALL_HEALTH_STATUS_OPTIMAL"));

		m_InitializationLabel.setToolTipText( SalsaResource.getString("TOOL_TIP_INITIALIZATION"));

		add(m_OptimalLabel);
		add(m_NeedsAttentionLabel);
		add(m_UnresponsiveLabel);
		add(m_UnsupportedArrayLabel);
		add(m_InitializationLabel);
        
		// With a null provider no listeners are attached and every counter stays at zero.
		if (m_NodeProvider != null)
		{
			m_DomainChangeListener = new OverallHealthDomainChangeListener();
			m_NodeProvider.addDomainChangeListener(m_DomainChangeListener);
			
			m_NodeStateChangeListener = new OverallHealthStateChangeListener();
			m_NodeProvider.addNodeStateChangeListener( m_NodeStateChangeListener );

			refreshNodeStateCounters();
		}

		// The first display pass is queued so that label visibility changes run on the event
		// thread; since m_ShowInitLabel starts true, it shows only the initialization icon.
		SwingUtilities.invokeLater(new OverallHealthStatusUpdate());
	}

	public void refreshOverallHealth( NodeProvider nodeProvider )
	{
		// The old provider's listeners are removed before the provider is replaced, and the
		// counters are recomputed from the new one.
		removeOverallHealthListeners( m_NodeProvider );
		m_NodeProvider = nodeProvider;
		m_DomainChangeListener = new OverallHealthDomainChangeListener();
		m_NodeProvider.addDomainChangeListener(m_DomainChangeListener);

		m_NodeStateChangeListener = new OverallHealthStateChangeListener();
		m_NodeProvider.addNodeStateChangeListener( m_NodeStateChangeListener );
		refreshNodeStateCounters();
		
		// The counters were rebuilt on the calling thread above; only the icon update is handed to
		// the event thread.
		SwingUtilities.invokeLater(new OverallHealthStatusUpdate());
	}

	/**
	 * The provider passed in must be the one the listeners were added to. Nulling the fields makes
	 * a second call do nothing.
	 */
	public void removeOverallHealthListeners( NodeProvider provider )
	{
		if ( m_DomainChangeListener != null )
		{
			provider.removeDomainChangeListener(m_DomainChangeListener);
			m_DomainChangeListener = null;
		}
		if ( m_NodeStateChangeListener != null )
		{
			provider.removeNodeStateChangeListener(m_NodeStateChangeListener);
			m_NodeStateChangeListener = null;
		}
	}

	/**
	 * Reached through OverallHealthStatusUpdate on the event thread. It holds the same lock as
	 * refreshNodeStateCounters, so it never reads counts that are half rebuilt.
	 */
	public synchronized void updateOverallHealthStatusDisplay()
	{
		if (Trace.isTracing(33))
		{
			Trace.printf(33, "Overall health update, #unresponsive = %d\n", Integer.valueOf(m_NumberUnresponsiveDevices) );
			Trace.printf(33, "...#need attn = %d\n", Integer.valueOf(m_NumberNeedsAttentionDevices));
			Trace.printf(33, "...#unsupported = %d\n", Integer.valueOf(m_NumberUnsupportedDevices));
			Trace.printf(33, "...#unmanageable = %d\n", Integer.valueOf(m_NumberUnmanageableDevices));
		}

        // In initialization mode every other icon is hidden and the method returns before the
        // counts are looked at.
        if (m_ShowInitLabel) {
            m_InitializationLabel.setVisible(true);
            m_UnresponsiveLabel.setVisible(false);
            m_NeedsAttentionLabel.setVisible(false);            
            m_OptimalLabel.setVisible(false);  
            m_UnsupportedArrayLabel.setVisible(false);

            this.revalidate();
            return;
        } 
        
        
        m_InitializationLabel.setVisible(false);
        
        // Each icon is decided on its own, so several can show at once; for example, one
        // unresponsive array and two that need attention show both of those icons.
        if( m_NumberUnresponsiveDevices > 0 ) {
            m_UnresponsiveLabel.setVisible(true);
        } else {
            m_UnresponsiveLabel.setVisible(false);
        }
        
        if( m_NumberNeedsAttentionDevices > 0)
        {
            m_NeedsAttentionLabel.setVisible(true);
        }
        else
        {
            m_NeedsAttentionLabel.setVisible(false);
        }

        // Unsupported and unmanageable arrays share one icon.
        if (( m_NumberUnsupportedDevices > 0) ||
            ( m_NumberUnmanageableDevices > 0 )) 
        {
            m_UnsupportedArrayLabel.setVisible(true);
        } 
        else 
        {
            m_UnsupportedArrayLabel.setVisible(false);
        }
        
        // The optimal icon shows only when all four counts are zero; with counts of 0, 0, 0 and 0
        // it is the only icon visible.
        if ((m_NumberNeedsAttentionDevices == 0) &&
            (m_NumberUnresponsiveDevices == 0) &&
            (m_NumberUnsupportedDevices == 0) &&
            (m_NumberUnmanageableDevices == 0)) 
        {
            m_OptimalLabel.setVisible(true);
        } else {
            m_OptimalLabel.setVisible(false);
        }
        
        // Revalidating lets the FlowLayout recenter whichever icons are still visible.
        this.revalidate();
	}

    public void showInitializationLabel(boolean showInit) {
        m_ShowInitLabel = showInit;
        // The flag may be set from any thread; the redraw is queued onto the event thread.
        SwingUtilities.invokeLater(new OverallHealthStatusUpdate());
    }

	/*
	 **************** refreshNodeStateCounters **********************
	 * This method is the work routine of the class.
	 *
	 * 	Can be called anytime when state changes occur.
	 *
	 */
	private synchronized void refreshNodeStateCounters()
	{
		// Counts are rebuilt from scratch on every change rather than adjusted, so repeated or
		// out-of-order events cannot make them drift. The lock keeps the display and other
		// threads' events from seeing the counts half rebuilt.
		m_NumberNeedsAttentionDevices = 0;
		m_NumberUnresponsiveDevices = 0;
		m_NumberUnsupportedDevices = 0;
		m_NumberUnmanageableDevices = 0;

		//	Cycle through all nodes, counting the status of each storage array node
		DomainNode[] someChildren = m_NodeProvider.getNodes();
		// Every node the provider returns is examined on each call, so the cost grows with the
		// size of the domain.
		for (int loopCtr=0; loopCtr < someChildren.length; loopCtr++ )
		{
			// Only storage array nodes are counted. Other node types never affect the icons.
			if (someChildren[loopCtr].getNodeType() == DomainNode.TYPE_STORAGE_ARRAY)
			{
				incrementNodeStateCounters(someChildren[loopCtr].getStatus());
			}
		}
		updateTooltips();
	}


	/*
	 **************** incrementNodeStateCounters**********************
	 * This method should just focus upon the specifics of incrementing the appropriate NodeState counts.
	 *
	 *
	 */
	private void incrementNodeStateCounters(int status)
	{	
		switch (status)
		{
		
		// Status 1 (fixing) and optimal are deliberately not counted, so they leave the panel optimal.
		case 1:
		case DomainNode.STATUS_OPTIMAL:
			break;
		case 2:
			m_NumberNeedsAttentionDevices++;
			if (Trace.isTracing(33)) {
				Trace.printf(33, "Increment needs attn count to %d\n", Integer.valueOf(m_NumberNeedsAttentionDevices) );
			}
			break;
		case DomainNode.STATUS_UNRESPONSIVE:
			m_NumberUnresponsiveDevices++;
			if (Trace.isTracing(33)) {
				Trace.printf(33, "Increment unresponsive count to %d\n", Integer.valueOf(m_NumberUnresponsiveDevices) );
			}
			break;
		case DomainNode.STATUS_FIRMWARE_UNSUPPORTED:
			m_NumberUnsupportedDevices++;
			if (Trace.isTracing(33)) {
				Trace.printf(33, "Increment unsupported count to %d\n", Integer.valueOf(m_NumberUnsupportedDevices) );
			}	
			break;
		case DomainNode.STATUS_SOFTWARE_UNSUPPORTED:
			m_NumberUnmanageableDevices++;
			if (Trace.isTracing(33)) {
				Trace.printf(33, "Increment ununmanageable count to %d\n", Integer.valueOf(m_NumberUnmanageableDevices) );
			}	
			break;
		// An unknown status is logged on trace channel 79 and counted nowhere, so it leaves the
		// panel optimal unless other arrays raise a count.
		default:
			if (Trace.isTracing(79))
			{
				Trace.println(79, "Unexpected DomainNode status of : " + status);
			}
		}
	}

	/**
	 * A label's tooltip is only set when its count is above zero. A zero count leaves the old text
	 * in place, but that label is hidden by the display pass outside initialization mode.
	 */
	private void updateTooltips()
	{
		// One slot is reused for each MessageFormat call, and each block overwrites it before
		// formatting.
		Object[] arguments = new Object[1];

		if ( m_NumberNeedsAttentionDevices > 0 )
		{
			// Counts above one use the plural text with the number filled in, for example "3"; a
			// count of exactly one uses the singular text.
			if ( m_NumberNeedsAttentionDevices > 1 )
			{
				arguments[0] = String.valueOf(m_NumberNeedsAttentionDevices);
				m_NeedsAttentionLabel.setToolTipText(MessageFormat.format(SalsaResource.getString("TOOL_TIP_OVERALL_HEALTH_STATUS_NEEDS_ATTENTION"), arguments));	
			}
			else
			{
				m_NeedsAttentionLabel.setToolTipText(SalsaResource.getString("TOOL_TIP_OVERALL_HEALTH_STATUS_ONE_NEEDS_ATTENTION"));
			}
		}

		if ( m_NumberUnresponsiveDevices > 0 )
		{
			if ( m_NumberUnresponsiveDevices > 1 )
			{
				arguments[0] = String.valueOf(m_NumberUnresponsiveDevices);
				m_UnresponsiveLabel.setToolTipText(MessageFormat.format(SalsaResource.getString("TOOL_TIP_OVERALL_HEALTH_STATUS_UNRESPONSIVE"),arguments));
			}
			else
			{
				m_UnresponsiveLabel.setToolTipText(SalsaResource.getString("TOOL_TIP_OVERALL_HEALTH_STATUS_ONE_UNRESPONSIVE"));
			}
		}

	
		if ( (m_NumberUnsupportedDevices > 0) || (m_NumberUnmanageableDevices > 0) )
		{
			// The two counts are summed here, so one unsupported and one unmanageable array give 2
			// and the plural text.
			if ( (m_NumberUnsupportedDevices + m_NumberUnmanageableDevices) > 1 )
			{
				arguments[0] = String.valueOf(m_NumberUnsupportedDevices + m_NumberUnmanageableDevices);
				m_UnsupportedArrayLabel.setToolTipText( MessageFormat.format(SalsaResource.getString("TOOL_TIP_UNSUPPORTED_ARRAY"),arguments));
			}
			else
			{
				m_UnsupportedArrayLabel.setToolTipText(SalsaResource.getString("TOOL_TIP_ONE_UNSUPPORTED_ARRAY"));
			}
		}
	
	}

	/**
	 * Wraps the display method so it can be queued with SwingUtilities.invokeLater.
	 */
	class OverallHealthStatusUpdate implements Runnable
	{

		public OverallHealthStatusUpdate(){
			super();
		}
		
		public void run()
		{
			updateOverallHealthStatusDisplay();
		}
	}

	private class OverallHealthDomainChangeListener implements DomainChangeListener
	{
		public void domainChanged(DomainChangeEvent domainChangeEvent)
		{
			// Recounts from the provider's current node list, so arrays that were added or removed
			// change the counts right away.
			refreshNodeStateCounters();
			SwingUtilities.invokeLater(new OverallHealthStatusUpdate());	
		}
	}

	private class OverallHealthStateChangeListener implements NodeStateChangeListener
	{
		public void nodeStateChanged( NodeStateChangeEvent event )
		{
			// Only a status change triggers a recount. The counters are rebuilt on the caller's
			// thread; only the display update is deferred to the event thread.
			if ( event.getEventType() == NodeStateChangeEvent.STATUS_CHANGED )
			{
				refreshNodeStateCounters();
				SwingUtilities.invokeLater(new OverallHealthStatusUpdate());
			}	
		}
	}	
}
