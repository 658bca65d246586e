package zaltevo.dmv;

import java.awt.Window;

/**
 * A window that shows the progress of a long operation such as automatic discovery.
 */
public interface MainViewProgress
{
    /**
     * The window in which the progress bar and label are shown.
     */
    Window getContainingWindow();

    DMVProgressBar getProgressBar();

    DMVProgressLabel getProgressLabel();

    /**
     * The operation has ended.
     */
    void operationComplete();
}
