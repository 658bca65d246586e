package zaltevo.v0950api09.shared;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A text field document that takes at most the given number of characters; longer input is cut.
 */
public class FixedLengthDocument extends PlainDocument
{
    private final int m_MaxLength;

    public FixedLengthDocument(int maxLength)
    {
        m_MaxLength = maxLength;
    }

    /**
     * Null text is ignored. Text that does not fit is cut to the room left. For example, with a
     * maximum of 8 and 6 characters held, pasting "abcd" inserts "ab".
     */
    public void insertString(int offset, String text, AttributeSet attributes)
        throws BadLocationException
    {
        if (text == null)
        {
            return;
        }
        int room = m_MaxLength - getLength();
        // A full document takes nothing.
        if (room <= 0)
        {
            return;
        }
        if (text.length() > room)
        {
            text = text.substring(0, room);
        }
        super.insertString(offset, text, attributes);
    }
}
