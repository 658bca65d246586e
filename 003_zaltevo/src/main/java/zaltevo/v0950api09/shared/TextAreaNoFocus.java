package zaltevo.v0950api09.shared;

import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * Wrapped text that reads like a label: not editable, not focusable, transparent, in the label
 * font.
 */
public class TextAreaNoFocus extends JTextArea
{
    public TextAreaNoFocus()
    {
        this(null, 0, 0);
    }

    public TextAreaNoFocus(String text)
    {
        this(text, 0, 0);
    }

    public TextAreaNoFocus(String text, int rows, int columns)
    {
        // Rows or columns of 0 let the layout decide that size.
        super(text, rows, columns);
        setEditable(false);
        setFocusable(false);
        setLineWrap(true);
        setWrapStyleWord(true);
        setOpaque(false);
        // With no border and the label font, the text lines up with labels around it.
        setBorder(null);
        setFont(UIManager.getFont("Label.font"));
    }
}
