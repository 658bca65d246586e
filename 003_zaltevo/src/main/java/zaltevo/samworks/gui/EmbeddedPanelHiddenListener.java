/*
 * Component listener that, when the watched panel is hidden, lets the framework handle the hide
 * and then returns focus to the category tab pane.
 */
package zaltevo.samworks.gui;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class EmbeddedPanelHiddenListener extends ComponentAdapter
{

    private final SimplicityFramework framework;
    EmbeddedPanelHiddenListener(SimplicityFramework framework) {
        this.framework = framework;
    }

    @Override
    public void componentHidden(final ComponentEvent e)
    {
        this.framework.embeddedPanelComponentHidden(e);
        this.framework.m_CategoryTabPane.requestFocus();
    }
}
