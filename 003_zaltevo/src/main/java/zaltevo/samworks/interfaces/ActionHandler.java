package zaltevo.samworks.interfaces;

import zaltevo.samworks.engine.EmbeddedPanel;

import java.awt.Window;

import javax.swing.JPanel;

/**
 * Something the framework window runs its actions on: a managed storage array, or the
 * application itself (exit and help). Actions are named by their ids (FrameworkActionMap).
 */
public interface ActionHandler
{
    /**
     * Closes whatever the last action opened.
     */
    void cancelAction();

    /**
     * Runs an action inside the given embedded panel.
     * @return false when the action could not be run
     */
    boolean doAction(String action, EmbeddedPanel panel, Window parent);

    /**
     * Runs an action in its own window.
     * @return false when the action could not be run
     */
    boolean doAction(String action, Window parent);

    Object getActionData(String action);

    String getName();

    /**
     * The framework enables an action only when this handler or the application handler supports
     * it.
     */
    boolean isActionSupported(String action);

    /**
     * Whether running this action cancels the action still running.
     */
    boolean doesActionCancel(String action);

    /**
     * Whether this is the entry shown while there is nothing to manage.
     */
    boolean isDefault();

    /**
     * Called when the handler is selected.
     */
    void activate();

    JPanel getSummaryPanel();
}
