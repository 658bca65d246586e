package zaltevo.v0950api09.sam.util;

import java.awt.Window;
import java.net.UnknownHostException;

import zaltevo.v0950api09.shared.AbstractTaskAdapter;
import zaltevo.v0950api09.shared.BusyWindow;

/**
 * A background task over a window, with a busy window while it runs (see AbstractTaskAdapter).
 */
public abstract class BackgroundTaskAdapter extends AbstractTaskAdapter
{
    /**
     * UnknownHostException is declared for the callers, which start tasks that look up hosts and
     * handle a lookup failure where they start them; failures of performOp itself come to
     * handleException and displayError.
     */
    public BackgroundTaskAdapter(Window parent) throws UnknownHostException
    {
        // Each adapter builds its own busy window over the parent. AbstractTaskAdapter disposes it
        // when the work ends, whatever the outcome.
        super(parent, new BusyWindow(parent));
    }
}
