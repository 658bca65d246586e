package zaltevo.shared;

import java.util.Hashtable;

/**
 * A management window that another window opens for one storage array, whatever version of the
 * user interface library it is built on.
 */
public interface NonVersionedManagementWindow
{
    /**
     * Shows the window with the given user interface preferences (its bounds are kept there).
     */
    void start(Hashtable uiPrefs);

    boolean isRunning();
}
