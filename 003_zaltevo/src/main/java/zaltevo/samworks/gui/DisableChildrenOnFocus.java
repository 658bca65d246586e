/*
 * Focus listener that, each time the editor pane gains focus, disables every component two levels
 * below the pane, leaving the pane's direct children enabled.
 */
package zaltevo.samworks.gui;

import java.awt.Container;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JEditorPane;

class DisableChildrenOnFocus extends FocusAdapter
{
    Container childContainer;
    Container grandChildContainer;
    private final JEditorPane editorPane;
    private final SimplicityFramework framework;

    DisableChildrenOnFocus(SimplicityFramework framework, JEditorPane editorPane)
    {
        this.framework = framework;
        this.editorPane = editorPane;
    }

    @Override
    public void focusGained(FocusEvent e)
    {
        // Both loops cast to Container, so each child must be one or the cast throws; with two
        // children of three components each, six are disabled.
        for (int i = 0; i < this.editorPane.getComponentCount(); i++)
        {
            this.childContainer = (Container) this.editorPane.getComponent(i);
            for (int j = 0; j < this.childContainer.getComponentCount(); j++)
            {
                this.grandChildContainer = (Container) this.childContainer.getComponent(j);
                this.grandChildContainer.setEnabled(false);
            }
        }
    }
}
