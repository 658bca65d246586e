package zaltevo.v0950api09.shared;

import java.awt.Window;

import zaltevo.trace.Trace;

/**
 * Runs performOp in the background while a busy window shows over the parent. When the work ends
 * the busy window goes, then success() is called, or on failure handleException and displayError
 * (which shows the error in a message box), all on the event thread.
 */
public abstract class AbstractTaskAdapter
{
    private final Window m_Parent;
    private final BusyWindow m_BusyWindow;

    /**
     * @param busyWindow  shown while the work runs; may be null
     */
    public AbstractTaskAdapter(Window parent, BusyWindow busyWindow)
    {
        m_Parent = parent;
        m_BusyWindow = busyWindow;
    }

    /**
     * The work, run off the event thread.
     */
    public abstract void performOp() throws Exception;

    /**
     * The work ended normally.
     */
    public void success()
    {
    }

    /**
     * The work threw; called before displayError.
     */
    public void handleException(Exception e)
    {
        Trace.printStackTrace(79, e);
    }

    /**
     * Shows the error of the work in a message box over the parent.
     */
    public void displayError(Exception e)
    {
        // Falls back to toString when the exception has no message, so the box never shows "null".
        String message = e.getLocalizedMessage();
        new MessageBox(m_Parent, SharedResource.getString("TITLE_ERROR"), message != null ? message : e.toString(),
                       MessageBox.ERROR, MessageBox.OK, MessageBox.DEFAULT_FIRST).setVisible(true);
    }

    public void start()
    {
        // With a null busy window the work runs with nothing shown.
        if (m_BusyWindow != null)
        {
            m_BusyWindow.setVisible(true);
        }
        // The busy window is up before the thread starts, so it shows even when the work ends at
        // once.
        new BackgroundTask(new BackgroundTaskComplete()
        {
            public void done()
            {
                // The busy window goes before success or the error box, so neither appears under
                // it.
                hideBusyWindow();
                success();
            }

            public void handleException(Exception e)
            {
                hideBusyWindow();
                // Qualified, because the bare name would call this completor's own handleException
                // again.
                AbstractTaskAdapter.this.handleException(e);
                displayError(e);
            }
        })
        {
            public void performOp() throws Exception
            {
                // Qualified, because the bare name would call this task's own performOp.
                AbstractTaskAdapter.this.performOp();
            }
        }.start();
    }

    private void hideBusyWindow()
    {
        if (m_BusyWindow != null)
        {
            m_BusyWindow.dispose();
        }
    }
}
