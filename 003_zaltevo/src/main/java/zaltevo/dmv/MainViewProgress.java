package zaltevo.dmv;

import java.awt.Window;

/**
 * A window that shows the progress of a long operation such as automatic discovery.
 */
public interface MainViewProgress
{
    Window getContainingWindow();

    DMVProgressBar getProgressBar();

    DMVProgressLabel getProgressLabel();

    /**
     * Enables the controls again once the operation no longer needs them disabled.
     */
    void enableDisableButtons();

    /**
     * The operation has ended.
     */
    void operationComplete();
}
