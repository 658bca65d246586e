package zaltevo.dmv;

import zaltevo.dmv.internal.NodeProvider;
import zaltevo.v0950api09.shared.BackgroundTask;
import zaltevo.v0950api09.shared.ConfirmationBox;
import zaltevo.v0950api09.shared.MessageBox;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.help.HelpBroker;
import javax.swing.SwingUtilities;

/**
 * Receives DMV log events from the node provider and the alert manager and shows them one at a
 * time in confirmation boxes. Events are queued and a single background thread hands them to the
 * event thread one by one, so at most one box is waiting for an answer at a time.
 */
public class MainLogListener implements DMVLogListener
{
	Window m_Parent;
	LogMessageThread m_MsgThread;
	Vector m_EventQueue;
	NodeProvider m_NodeProvider;		// Used to find all of the storage arrays in case we need to force a flush
	AlertManager m_AlertManager;
	HelpBroker m_HelpBroker;
    
    /**
     * Read and written only while holding the m_EventQueue lock, so the message thread sees it as
     * soon as it is woken.
     */
    boolean m_IsShutdownRequested = false;
    
	
	public MainLogListener(Window parent, NodeProvider nodeProvider, AlertManager alertManager, HelpBroker helpBroker)
	{
		m_Parent  = parent;
		m_NodeProvider = nodeProvider;
		m_AlertManager = alertManager;
		m_HelpBroker = helpBroker;
		
		m_EventQueue = new Vector(0);
		
		// The thread is started before the listener is registered, so an event that arrives during
		// construction is queued and later shown, not missed.
		m_MsgThread = new LogMessageThread(this);
		m_MsgThread.start();

		m_NodeProvider.addDMVLogListener(this);
		m_AlertManager.addDMVLogListener(this);
	}
	
    /*
     *  doDMVLog - called each time a DMVLogEvent is generated in the DMV system
     */
   public void doDMVLog(DMVLogEvent evt)
	{
		// This may run on any thread. The queue monitor guards both the vector and the wakeup, so
		// a notify cannot be lost between the consumer's emptiness check and its wait.
		synchronized( m_EventQueue )
		{
			m_EventQueue.addElement( evt );  // Queue these as they come in
			m_EventQueue.notify();
		}
	}

    /*
     *  shutdown - shut down the listener (call on exit)
     */
    public void shutdown()
    {
        //  Tell the source of the DMV Log events to no longer notify us
        m_NodeProvider.removeDMVLogListener(this);
        m_AlertManager.removeDMVLogListener(this);

        //  Tell the message thread to exit.
        synchronized( m_EventQueue )
		{
            // The flag is set under the same lock the consumer waits on. The consumer exits only
            // once the queue is empty, so events still queued at shutdown are shown first.
            m_IsShutdownRequested = true;
			m_EventQueue.notify();
		}
    }



	/*
	 *  RetryActionDispatch - helper class to intervene when a user chooses "yes" or "ok" to a confirmation box.
	 *  This is used when an unresponsive array is encountered while storing the DataStore and it is decided 
	 *  to retry it again.
	 */
	class RetryActionDispatch implements ActionListener
	{
		ConfirmationBox m_ConfBox;
        DMVLogEvent m_Event;

		public RetryActionDispatch(ConfirmationBox confBox, DMVLogEvent event)
		{
			m_ConfBox = confBox;
            m_Event = event;
		}
		
        /*
         *  Retries the flush in the background
         */
		public void actionPerformed(ActionEvent e)
		{
			// The flush runs off the event thread, so a slow or unresponsive array does not freeze
			// the UI while it retries.
			new BackgroundTask(m_ConfBox)
            {
				public void performOp()
				{
                    try {
                        //  Try to flush the data store again
                        m_NodeProvider.flush();
                    
                    } catch (Exception ex) {
                        //  Unfortunately the DataStore did not get saved on the retry, requeue up the original 
                        //  message so that we can retry again if the user so desires.
                        doDMVLog(m_Event);
                    }
                }
            }.start();
		}	
	}

	/*
	 *  class LogMessageThread -  the thread that traps each message in the queue, each message is presented in a
     *  dialog box.
     */
	static class LogMessageThread extends Thread	//  A thread of exection to display log messages
	{
		/**
		 * m_LogListenerBusy is true from the moment an event is taken until its box is answered.
		 * It is changed only under the queue lock.
		 */
		protected int m_MsgResponse;
		protected boolean m_LogListenerBusy;
		
        private final MainLogListener listener;
	
        private final int EVENT_CHECK_DELAY = 500;

		public LogMessageThread(MainLogListener listener)
		{
			super("LogMsgThread");
            this.listener = listener;
		}

		public void run()
		{
			Runnable  start;
			DMVLogEvent event;
			
			while(true)
			{
				synchronized( listener.m_EventQueue )
				{
					//  Wait for the m_EventQueue vector to have elements and the message pane to not be busy
					while( listener.m_EventQueue.isEmpty() || m_LogListenerBusy ) {
						try
						{
							listener.m_EventQueue.wait();
						}
						catch ( InterruptedException ie )
						{
                            //  Ignore this exception
						}
                        
                        // This break leaves only the wait loop, and only once no box is waiting for
                        // an answer. If events remain, one is still dequeued below, so shutdown
                        // does not discard pending messages.
                        if (listener.m_IsShutdownRequested && !m_LogListenerBusy) {
                            break;
                        }
					}
					// The queue is empty here only after a shutdown request, which ends the
					// thread.
					if (listener.m_EventQueue.isEmpty()) {
						return;
                    }
                    
                    //  Popup the first item in the queue
					event = (DMVLogEvent)listener.m_EventQueue.firstElement();
					listener.m_EventQueue.removeElementAt(0);
					listener.m_EventQueue.trimToSize();
					// Set before releasing the lock, so the next pass waits until
					// notifyThread(false) reports that the box has been answered.
					m_LogListenerBusy=true;
				}
				start = new LogDisplayTask(event);
				SwingUtilities.invokeLater(start);  // send event to AWT
			}
		}

		/**
		 * notifyAll is used because both this thread and doDMVLog share the monitor. Passing false
		 * lets the next queued event be shown.
		 */
		void notifyThread( boolean inUse )
		{
			synchronized( listener.m_EventQueue )
			{
				m_LogListenerBusy = inUse;
				listener.m_EventQueue.notifyAll();
			}
		}

		/*
		 *  LogDisplayTask - the instance of work to display a log message to the user
		 */
		class LogDisplayTask implements Runnable {
            DMVLogEvent m_Event;
            boolean m_HelpButtonRequired;
			String m_HelpID;
            
            ConfirmationBox m_ConfBox;

			public LogDisplayTask(DMVLogEvent evt)
			{
				m_Event = evt;
			}
            
			public void run()
			{
				String title;
				
                m_HelpButtonRequired = false;
				//  Determine the "title" of the message box, based on the specific error code
				switch (m_Event.getErrorCode()) {
				case 0:
					title = SalsaResource.getString("TITLE_LOG_MGMT_CLASS");
					break;

				case 1:
					// Only code 1 gets a help button, which points at the unresponsive-array
					// recovery topic.
					m_HelpID = "recover_unresp_SA";
					m_HelpButtonRequired = true;

					title = SalsaResource.getString("TITLE_LOG_MGMT_CLASS");
					break;
					
				case 2:
				case 9:
					title = SalsaResource.getString("TITLE_LOG_ALERT_ERROR");
					break;
					
				case 3:
				case 6:
				case 10:
				case 11:
				case 12:
				case 13:
				case 14:
					title = SalsaResource.getString("TITLE_LOG_EMAIL_ERROR");
					break;
					
				case 4:
				case 5:
				case 8:
					title = SalsaResource.getString("TITLE_LOG_SNMP_ERROR");
					break;
					
				case 7:
				case 20:
					title = SalsaResource.getString("TITLE_DATASTORE_WRITE_ERROR");
					break;
					
				case 15:
					title = SalsaResource.getString("TITLE_LOG_STATUS_MON_ERROR");
					break;

				case 16:
					title = SalsaResource.getString("TITLE_LOG_AUTO_DISCOV_ERROR");
					break;
					
				default:
					title = SalsaResource.getString("TITLE_UNEXPECTED_DMV_LOG_EVENT_ERROR");
					break;
				}

                //  Releases the message thread once the box has been answered
				ActionListener okCancelActionListener = new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						notifyThread(false);
					}
                };

                if (m_HelpButtonRequired) {
                    //	Present the warning message box with the array name and help button.
					m_ConfBox = 
                        new ConfirmationBox(listener.m_Parent, title, 
                                            m_Event.getDescription(),
                                            MessageBox.ERROR,
                                            MessageBox.OK_HELP, MessageBox.DEFAULT_FIRST);
                    
					m_ConfBox.setHelpID(listener.m_HelpBroker, m_HelpID);	//	Set up help button
                    
					//  OK also retries the flush of the data store
					final ActionListener retryActionListener = listener.new RetryActionDispatch(m_ConfBox, m_Event);
					m_ConfBox.setActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							okCancelActionListener.actionPerformed(e);
							if (m_ConfBox.getResponse() == MessageBox.RESPONSE_OK)
								retryActionListener.actionPerformed(e);
						}
					});
					m_ConfBox.setVisible(true);
                } else {
                    //  Present just a generic warning message
					m_ConfBox = 
                        new ConfirmationBox(listener.m_Parent, title, 
                                            m_Event.getDescription(),
                                            MessageBox.ERROR,
                                            MessageBox.OK, MessageBox.DEFAULT_FIRST);

					m_ConfBox.setActionListener(okCancelActionListener);

					m_ConfBox.setVisible(true);
                }
                
			}
		}
        
  }
}
