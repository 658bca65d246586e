package zaltevo.samworks.gui;

import zaltevo.v0950api09.sam.util.InheritSystemThemeDialogPanel;

import javax.swing.JEditorPane;
import javax.swing.text.html.HTMLDocument;

class StyledEditorPane extends JEditorPane
{
    private final SimplicityFramework framework;

    StyledEditorPane(SimplicityFramework framework)
    {
        this.framework = framework;
    }

    @Override
    public void updateUI()
    {
        // The rule is added after super.updateUI() so it is reapplied each time the look and feel
        // resets the document; a plain text document has no style sheet.
        super.updateUI();
        if (InheritSystemThemeDialogPanel.STYLE_SHEET_STRING != null && this.getDocument() instanceof HTMLDocument)
        {
            ((HTMLDocument) this.getDocument()).getStyleSheet().addRule(InheritSystemThemeDialogPanel.STYLE_SHEET_STRING);
        }
    }
}
