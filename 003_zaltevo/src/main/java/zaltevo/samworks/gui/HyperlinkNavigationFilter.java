/*
 * Caret filter for one editor pane that asks the framework whether the selection mark lies in a
 * hyperlink before letting the dot move.
 */
package zaltevo.samworks.gui;

import javax.swing.JEditorPane;
import javax.swing.text.NavigationFilter;
import javax.swing.text.Position;

class HyperlinkNavigationFilter extends NavigationFilter
{
    private final JEditorPane editorPane;
    private final SimplicityFramework framework;

    HyperlinkNavigationFilter(SimplicityFramework framework, JEditorPane editorPane)
    {
        this.framework = framework;
        this.editorPane = editorPane;
    }

    // Dragging a selection is ignored when the mark sits inside a hyperlink.
    @Override
    public void moveDot(final FilterBypass fb, final int dot, final Position.Bias bias)
    {
        // Skipping fb.moveDot leaves the dot where it was; plain setDot moves are not filtered.
        if (!this.framework.isInHyperlink(this.editorPane, fb.getCaret().getMark()))
        {
            fb.moveDot(dot, bias);
        }
    }
}
