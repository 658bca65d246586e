/*
 * Turns a standard button into link-like text by dropping its border, fill, opacity and margin and
 * giving it a hand cursor. Where the look and feel defines a link colour it also gets that colour;
 * the shorter constructors all delegate to the full one.
 */
package zaltevo.v0950api09.shared;

import java.awt.Color;
import java.awt.Cursor;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.UIManager;

/**
 * A button drawn as a link: no border or background, link colour and a hand cursor.
 */
public class HyperlinkButton extends JButton
{
    public HyperlinkButton()
    {
        this(null, null);
    }

    public HyperlinkButton(String text)
    {
        this(text, null);
    }

    public HyperlinkButton(String text, Icon icon)
    {
        super(text, icon);
        setBorderPainted(false);
        setContentAreaFilled(false);
        setOpaque(false);
        setMargin(new java.awt.Insets(0, 0, 0, 0));
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        // Without a "default.linkColor" entry the button keeps the look and feel's normal
        // foreground.
        Color linkColor = UIManager.getColor("default.linkColor");
        if (linkColor != null)
        {
            setForeground(linkColor);
        }
    }
}
