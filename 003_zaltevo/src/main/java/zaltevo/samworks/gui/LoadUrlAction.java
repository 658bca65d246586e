/*
 * Button action that loads a fixed URL into a fixed editor pane, first cancelling executing
 * actions and, when triggered by a button, trimming breadcrumbs at that button.
 */
package zaltevo.samworks.gui;

import java.awt.event.ActionEvent;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JEditorPane;

class LoadUrlAction extends AbstractAction
{
    private final JEditorPane pane;
    private final URL url;
    private final SimplicityFramework framework;

    LoadUrlAction(SimplicityFramework framework, JEditorPane pane, URL url)
    {
        this.framework = framework;
        this.pane = pane;
        this.url = url;
    }

    @Override
    public void actionPerformed(final ActionEvent e)
    {
        this.framework.cancelExecutingActions(true);

        // A null event allows direct calls that bypass the breadcrumb update.
        if (e != null)
        {
            this.framework.removeBreadCrumbs((JButton) e.getSource());
        }
        this.framework.loadURL(this.pane, this.url);
    }
}
