/*
 * Button action that replays a stored hyperlink event, loading its URL into the editor pane that
 * fired it.
 */
package zaltevo.samworks.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;

class HyperlinkLoadAction extends AbstractAction
{
    private final HyperlinkEvent hyperlinkEvent;
    private final SimplicityFramework framework;

    HyperlinkLoadAction(SimplicityFramework framework, HyperlinkEvent e)
    {
        this.framework = framework;
        this.hyperlinkEvent = e;
    }

    @Override
    public void actionPerformed(final ActionEvent e)
    {
        this.framework.cancelExecutingActions(true);
        // Unlike LoadUrlAction there is no null check, so a real event from a JButton is required.
        this.framework.removeBreadCrumbs((JButton) e.getSource());
        this.framework.loadURL((JEditorPane) this.hyperlinkEvent.getSource(), this.hyperlinkEvent.getURL());
    }
}
