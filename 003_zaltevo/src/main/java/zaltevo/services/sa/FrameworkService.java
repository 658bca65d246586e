package zaltevo.services.sa;

import zaltevo.shared.UpdateActionsListener;

import java.awt.Container;
import java.awt.Window;

import javax.help.HelpBroker;

/**
 * The management screens of one storage array, as the framework window uses them. Action ids are
 * those of FrameworkActionMap.
 */
public interface FrameworkService
{
    /**
     * The screen of an action: 36 the summary (a container that is a SummaryPanelInterface),
     * 37 the initial setup tasks (null when there are none to show), any other management action
     * a FrameworkDialog or a FrameworkDialogPanel; null when the array offers nothing for it.
     *
     * @param embed the screen is shown inside the framework window rather than as a window
     */
    Container getFrameworkContainer(int actionId, Window parent, HelpBroker helpBroker,
                                    boolean embed);

    /**
     * Answers of the management software: 41 its HelpSet (or null), 55 its help topic (a String),
     * 48 its version, 49 its time stamp, 50 the array's name (Strings).
     */
    Object performFrameworkAction(int actionId);

    /**
     * Whether the array offers the named action (a FrameworkActionMap name).
     */
    boolean isActionValid(String action);

    /**
     * Told when the set of actions the array offers changes.
     */
    void addUpdateActionsListener(UpdateActionsListener listener);

    /**
     * Counterpart of addUpdateActionsListener. It takes no listener argument, so the
     * implementation alone decides which added listeners it drops.
     */
    void removeUpdateActionsListener();
}
