package zaltevo.samworks.uiframework;

import java.awt.Color;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

/**
 * A border that will paint the top inset a gradient instead of a solid 
 * color.
 */
@SuppressWarnings("serial")
public class GradientTopBorder extends AbstractBorder
{
    // The color to use for the start of the gradient, occurring at the top
    // edge of the top inset.
    Color m_StartColor;


    // The color to use for the end of the gradient, occurring at the bottom
    // edge of the top inset.
    Color m_EndColor;


    // The height of the top inset (and entire border).
    int m_Height;


    /**
     * Simple constructor assigns the given values without any checking.
     * 
     * @param sColor The color to use at the top edge of the top inset.
     * @param eColor The color to use at the bottom edge of the top inset.
     * @param height The height of the top inset (and entire border).
     */
    public GradientTopBorder( Color sColor, Color eColor, int height )
    {
        m_StartColor = sColor;
        m_EndColor   = eColor;
        m_Height     = height;
    }

    
    /**
     * Returns the insets of the border.  Only the top inset is
     * important.
     * 
     * @return The insets used by this border.
     */
    public Insets getBorderInsets()
    {
        // Only the top inset is nonzero, so the border takes up no space on the sides or bottom.
        return new Insets( m_Height, 0, 0, 0 );
    }
    
    
    /**
     * Returns the insets of the border.  Only the top inset is
     * important.
     * 
     * @return The insets used by this border.
     */
    public Insets getBorderInsets( Component c, Insets insets )
    {
        // The supplied Insets object is reused to avoid allocating a new one; all four fields are
        // reset because the caller may pass stale values.
        insets.top    = m_Height;
        insets.left   = 0;
        insets.bottom = 0;
        insets.right  = 0;
        return insets;
    }


    /**
     * Returns the insets of the border.  Only the top inset is
     * important.
     * 
     * @return The insets used by this border.
     */
    public Insets getBorderInsets( Component c )
    {
        return getBorderInsets();
    }


    /**
     * Paints the top inset with a vertical gradient.
     * 
     * @param c The component this border is assigned to.
     * @param g The graphics port to render with.
     * @param x The x position of the border being painted.
     * @param y The y position of the border being painted.
     * @param w The width of the border being painted.
     * @param h The height of the border being painted.
     */
    public void paintBorder( Component c, Graphics g, int x, int y,
                             int w, int h )
    {
        // A copy of the graphics is used so that translate, paint and clip do not leak back to the
        // caller's context.
        Graphics2D g2d = (Graphics2D)g.create();
        g2d.translate(x, y);
        // The gradient spans exactly m_Height pixels, starting color at the top and ending color
        // at the bottom; with a non-cyclic paint, rows below that would take the end color.
        g2d.setPaint( new GradientPaint( 0, 0, m_StartColor, 0, m_Height, m_EndColor, false ) );
        // Clipping and filling to m_Height rather than h keeps painting within the top inset,
        // whatever height the component hands in.
        g2d.clipRect( 0, 0, w, m_Height );
        g2d.fillRect( 0, 0, w, m_Height );
        // Disposes only the copy made above.
        g2d.dispose();
    }
}
