package zaltevo.shared;

import java.awt.Window;

import javax.help.HelpBroker;

import zaltevo.samworks.engine.EmbeddedPanel;

/**
 * A panel of an action that the framework shows either embedded in its window or in a dialog.
 */
public interface FrameworkDialogPanel
{
    /**
     * Shows the panel in the framework window's embedded panel; with no embedded panel it is
     * shown in a dialog over the parent.
     */
    void showEmbedded(Window parent, EmbeddedPanel embeddedPanel, HelpBroker helpBroker);

    /**
     * Shows the panel in a dialog over the parent. A modal dialog returns when it closes.
     */
    void showDialog(Window parent, boolean modal);

    /**
     * Closes the panel, removing it from the window that shows it.
     */
    void close();

    void setTitle(String title);
}
