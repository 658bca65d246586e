package zaltevo.samworks.gui;

import zaltevo.dmv.SalsaResource;
import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.internal.SADeviceNode;
import zaltevo.v0950api09.shared.AbstractTaskAdapter;
import zaltevo.v0950api09.shared.BusyWindow;
import zaltevo.v0950api09.shared.MessageBox;
import zaltevo.v0950api09.shared.SharedResource;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;

import javax.help.HelpBroker;
import javax.swing.SwingUtilities;

/**
 * Static helpers that show confirmation dialogs and start node actions. The dialog callbacks read
 * shared static fields, so each call overwrites the node, provider, parent and help broker that
 * any still-open dialog from an earlier call will act on.
 */
public class FrameworkEngineUtilities {

    private FrameworkEngineUtilities() {
    }

    public static void performRemove(Window parent, final DomainNode rNode,
	    final NodeProvider rNodeProvider) {
	// Stored in the statics because the deferred runnable reads m_Node and m_NodeProvider when it
	// runs, not when the dialog is built.
	m_Node = rNode;
	m_NodeProvider = rNodeProvider;

	String pattern = SalsaResource
		.getString("MESSAGE_REMOVE_CONFIRM_ARRAY_DIRECT");
	Object args[] = new Object[1];
	args[0] = m_Node.getName();
	String message = MessageFormat.format(pattern, args);
	MessageBox confirmMB = new MessageBox(parent, SalsaResource
		.getString("TITLE_REMOVE_CONFIRM"), message, SalsaResource
		.getIcon("ICON_REMOVE_CONFIRM"), MessageBox.OK_CANCEL,
		MessageBox.DEFAULT_FIRST);

	confirmMB.addWindowListener(new WindowAdapter() {

	    public void windowClosed(WindowEvent e) {
		MessageBox mb = (MessageBox) e.getSource();
		int response = mb.getResponse();

		// Only the OK response leads to removal. Any other way of closing the dialog leaves the
		// node in place.
		if (response == MessageBox.RESPONSE_OK) {
		    // The removal is queued to run after the close event has been handled, not inside the
		    // listener.
		    SwingUtilities.invokeLater(new Runnable() {
			public void run() {
			    // "this" here is the anonymous Runnable, not the utility class, so the provider
			    // receives the runnable as its second argument.
			    m_NodeProvider.removeNode(m_Node, this);
			}
		    }); // end invokeLater()
		} // end if()
	    } // end windowClosed()
	}); // end addWindowListener()
	// The listener is added before the dialog is shown so that no close event can be missed.
	confirmMB.setVisible(true);
    }

    public static void refreshArray(Window parent, DomainNode rNode,
	    NodeProvider rNodeProvider, boolean cacheDataAvailable,
	    HelpBroker helpBroker) {
	// Any other node type is ignored, with no dialog and no refresh.
	if (rNode instanceof SADeviceNode) {
	    // All five values are kept in statics because initiateRefresh and its task callbacks read
	    // m_Parent, m_CacheDataAvailable and m_HelpBroker, which are not passed to them.
	    m_Parent = parent;
	    m_Node = rNode;
	    m_NodeProvider = rNodeProvider;
	    m_CacheDataAvailable = cacheDataAvailable;
	    m_HelpBroker = helpBroker;
	    MessageBox okmb = new MessageBox(m_Parent, Resource
		    .getString("TITLE_REFRESH_UNRESPONSIVE"), Resource
		    .getString("TEXT_REFRESH_UNRESPONSIVE"),
		    MessageBox.INFORMATION, MessageBox.YES_NO_HELP, MessageBox.DEFAULT_FIRST);
	    okmb.setHelpID(m_HelpBroker, "sa_unresponsive");
	    okmb.addWindowListener(new WindowAdapter() {
		public void windowClosed(WindowEvent e) {
		    MessageBox mb = (MessageBox) e.getSource();
		    int response = mb.getResponse();

		    // Only the Yes response starts a refresh. The cast of m_Node is safe here because it was
		    // set from an SADeviceNode above.
		    if (response == MessageBox.RESPONSE_YES) {
			initiateRefresh(m_Parent, (SADeviceNode) m_Node,
				m_NodeProvider);
		    } // end if()
		} // end windowClosed()
	    }); // end addWindowListener()
	    okmb.setVisible(true);
	} // end if()
    }

    private static void initiateRefresh(Window parent, final SADeviceNode rNode,
	    final NodeProvider rNodeProvider) {
	// These are set again even though refreshArray already set them, so the task's performOp and
	// success use this node.
	m_Node = rNode;
	m_NodeProvider = rNodeProvider;

	// Set up operation to perform "refresh array" on background task
	// queue
	AbstractTaskAdapter refreshTask = new AbstractTaskAdapter(parent,
		new BusyWindow(parent)) {
	    public void performOp() {
		// Runs on the background task queue behind a BusyWindow, not on the event thread.
		m_NodeProvider.refreshArray((SADeviceNode) m_Node);
	    } // end performOp
	    
	    public void success() {
		// A status of 4 after the refresh leads to the error dialog. The wording depends on
		// whether cached data was reported when refreshArray was called.
		if (m_Node.getStatus() == DomainNode.STATUS_UNRESPONSIVE) {
		    String errorType;
		    if (m_CacheDataAvailable) {
			// The cached-error text comes from SharedResource, while the not-cached text comes
			// from this package's Resource bundle.
			errorType = SharedResource.getString("TEXT_REFRESH_ERROR_CACHED");
		    } else {
			errorType = Resource.getString("TEXT_REFRESH_ERROR_NOT_CACHED");
		    } // end if/else
		    MessageBox mb = new MessageBox(m_Parent, SharedResource
			    .getString("TITLE_REFRESH_ERROR"),
			    errorType
			    ,
			    MessageBox.INFORMATION, MessageBox.OK_HELP, MessageBox.DEFAULT_FIRST);
		    mb.setHelpID(m_HelpBroker, "sa_unresponsive");
		    mb.setVisible(true);
		} // end if()
	    } // end success()
	    public void passwordCancel() {
		// Nothing to do when the password prompt is cancelled
	    } // end passwordCancel()
	}; // end AbstractTaskAdapter()
	
	// Start task on background task queue
	refreshTask.start();
    } // end initiateRefresh()

    private static Window m_Parent = null;

    private static DomainNode m_Node = null;

    private static NodeProvider m_NodeProvider = null;

    private static boolean m_CacheDataAvailable = false;

    private static HelpBroker m_HelpBroker;
}
