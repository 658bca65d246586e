/*
 * Paints a one-pixel dotted rectangle around a component in the look and feel's button focus
 * colour, or the component's foreground when none is set. It reserves a one-pixel inset on every
 * side whether or not the component has focus, so the layout does not shift when focus moves.
 */
package zaltevo.v0950api09.shared;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;

import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;

/**
 * A one-pixel dotted rectangle drawn while the component has the keyboard focus.
 */
public class FocusHighlightBorder extends AbstractBorder
{
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
    {
        // Without focus nothing is drawn; the rectangle appears or goes only when the component is
        // repainted.
        if (!c.hasFocus())
        {
            return;
        }
        // Works on a copy of the graphics so the colour and stroke changes do not carry over to
        // the caller's context; the copy is disposed below.
        Graphics2D g2 = (Graphics2D)g.create();
        Color color = UIManager.getColor("Button.focus");
        g2.setColor(color != null ? color : c.getForeground());
        // The dash pattern {1, 1} draws one pixel on and one pixel off, which gives the dotted
        // look.
        g2.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1,
                                     new float[] { 1, 1 }, 0));
        // Subtracting one keeps the right and bottom lines inside the bounds; for a width of 20
        // the lines run from x to x + 19.
        g2.drawRect(x, y, width - 1, height - 1);
        g2.dispose();
    }

    public Insets getBorderInsets(Component c, Insets insets)
    {
        insets.set(1, 1, 1, 1);
        return insets;
    }
}
