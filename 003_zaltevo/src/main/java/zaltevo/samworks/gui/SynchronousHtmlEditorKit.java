/*
 * HTML editor kit whose documents load synchronously, so a page set on a pane using it is fully
 * read before the call returns.
 */
package zaltevo.samworks.gui;

import javax.swing.text.Document;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

class SynchronousHtmlEditorKit extends HTMLEditorKit
{
    private final SimplicityFramework framework;

    SynchronousHtmlEditorKit(SimplicityFramework framework) {
        this.framework = framework;
    }

    @Override
    public Document createDefaultDocument()
    {
        // The cast holds because HTMLEditorKit creates an HTMLDocument.
        final HTMLDocument document = (HTMLDocument) super.createDefaultDocument();
        // A negative priority makes the document load synchronously.
        document.setAsynchronousLoadPriority(-1);
        return document;
    }
}
