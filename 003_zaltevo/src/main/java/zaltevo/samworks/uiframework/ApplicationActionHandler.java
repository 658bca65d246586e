/*
 * Passes exit and help actions from the application menu or toolbar on to a ThemeFramework, which
 * does the actual work. Only the two-argument doAction and the support and cancel queries do real
 * work; the embedded doAction, cancelAction, getActionData and getName all throw
 * UnsupportedOperationException.
 */
package zaltevo.samworks.uiframework;

import zaltevo.samworks.engine.EmbeddedPanel;
import zaltevo.samworks.interfaces.ActionHandler;

import java.awt.Window;

import javax.swing.JPanel;

/**
 * Handles processing of system level actions, like exit and help.
 */
public class ApplicationActionHandler implements ActionHandler
{
    // System action identifiers.
    public static final String EXIT_ACTION = "exit";
    public static final String HELP_ACTION = "help";

    // This actually does the work when commands are invoked.
    private final ThemeFramework m_Framework;


    public ApplicationActionHandler(ThemeFramework framework)
    {
        m_Framework = framework;
    }


    public void cancelAction()
    {
        throw new UnsupportedOperationException("The ApplicationActionHandler doesn't support canceling commands");
    }


    public boolean doAction(String id, EmbeddedPanel overlayPanel, Window window)
    {
        throw new UnsupportedOperationException("The ApplicationActionHandler doesn't support embedded commands");
    }


    /**
     * Matching ignores case. Exit must match the whole id, while help only has to be a prefix.
     * Returns true when the action was handled and false otherwise; the window argument is not
     * used.
     */
    public boolean doAction(String action, Window frame)
    {
        String actionIdCheck = action.toLowerCase();
        if (actionIdCheck.equals(EXIT_ACTION))
        {
            m_Framework.exit();
        }
        else if (actionIdCheck.startsWith(HELP_ACTION))
        {
            // Determine if a particular help subject is requested.
            String helpId = (actionIdCheck.length() == HELP_ACTION.length()) ? null : action.substring(HELP_ACTION.length() + 1);
            // The subject comes from the original-case id after skipping one separator character,
            // so "help:Intro" gives "Intro". Plain "help" gives null, which tells the framework to
            // open help without choosing a page.
            m_Framework.help(helpId);
        }
        else
        {
            return false;
        }
        return true;
    }

    public Object getActionData(String id)
    {
        throw new UnsupportedOperationException("The ApplicationActionHandler doesn't support action data commands");
    }


    public String getName()
    {
        throw new UnsupportedOperationException("The ApplicationActionHandler doesn't have a name");
    }


    public boolean isActionSupported(String actionId)
    {
        String actionIdCheck = actionId.toLowerCase();
        // Applies the same tests as doAction, so true here means doAction(action, window) will
        // handle the id and return true.
        return actionIdCheck.equals(EXIT_ACTION) || actionIdCheck.startsWith(HELP_ACTION);
    }


    public boolean doesActionCancel(String actionId)
    {
        String actionIdCheck = actionId.toLowerCase();
        // Help ids do not cancel the current action. Exit and every other id, supported or not,
        // count as cancelling.
        return !actionIdCheck.startsWith(HELP_ACTION);
    }


    public boolean isDefault()
    {
        return false;
    }

    public void activate() { }

    public JPanel getSummaryPanel()
    {
        return null;
    }
}
