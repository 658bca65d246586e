/*
 * Highlighter for an editor pane that clears all existing highlights whenever one is added or
 * changed.
 */
package zaltevo.samworks.gui;

import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;

// Keeps at most one highlight at a time.
class SingleHighlighter extends DefaultHighlighter
{
    private final SimplicityFramework framework;

    SingleHighlighter(SimplicityFramework framework) throws BadLocationException
    {
        this.framework = framework;
    }

    @Override
    public Object addHighlight(final int p0, final int p1, final Highlighter.HighlightPainter p) throws BadLocationException
    {
        this.removeAllHighlights();
        return super.addHighlight(p0, p1, p);
    }

    @Override
    public void changeHighlight(final Object tag, final int p0, final int p1) throws BadLocationException
    {
        // Changing is done by clearing everything and adding afresh with the tag's painter, so
        // after the call the passed tag no longer names a live highlight.
        this.removeAllHighlights();
        super.addHighlight(p0, p1, ((Highlighter.Highlight) tag).getPainter());
    }

}
