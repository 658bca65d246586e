package zaltevo.v0950api09.shared;

import javax.swing.SwingUtilities;

/**
 * A thread that runs performOp off the event thread, then tells its BackgroundTaskComplete on the
 * event thread: done() when performOp returned, handleException(e) when it threw. A null completor
 * is told nothing.
 */
public abstract class BackgroundTask extends Thread
{
    private final BackgroundTaskComplete m_Complete;

    public BackgroundTask(BackgroundTaskComplete complete)
    {
        m_Complete = complete;
    }

    /**
     * The work, run on this thread.
     */
    public abstract void performOp() throws Exception;

    public void run()
    {
        // Only Exceptions are caught. An Error ends the thread and the completor is never told.
        Exception failure = null;
        try
        {
            performOp();
        }
        catch (Exception e)
        {
            failure = e;
        }
        // With no completor, the outcome is dropped, including any exception.
        if (m_Complete == null)
        {
            return;
        }
        // A final copy for the inner class, since failure is assigned twice.
        final Exception exception = failure;
        // The completor runs on the event thread, and only after performOp has ended.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                if (exception == null)
                {
                    m_Complete.done();
                }
                else
                {
                    m_Complete.handleException(exception);
                }
            }
        });
    }
}
