/*
 * Button action that loads a fixed URL into a fixed editor pane, reaching the framework through
 * the listener's framework field; it cancels executing actions before loading.
 */
package zaltevo.samworks.gui;

import java.awt.event.ActionEvent;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JEditorPane;

class CategoryTabLoadUrlAction extends AbstractAction
{
    private final JEditorPane pane;
    private final URL url;
    private final SimplicityFramework.CategoryTabChangeListener listener;

    CategoryTabLoadUrlAction(SimplicityFramework.CategoryTabChangeListener listener, JEditorPane pane, URL url)
    {
        this.listener = listener;
        this.pane = pane;
        this.url = url;
    }

    @Override
    public void actionPerformed(final ActionEvent e)
    {
        this.listener.framework.cancelExecutingActions(true);

        // A null event comes from a direct call with no button, so breadcrumbs stay as they are.
        if (e != null)
        {
            this.listener.framework.removeBreadCrumbs((JButton) e.getSource());
        }
        this.listener.framework.loadURL(this.pane, this.url);
    }
}
