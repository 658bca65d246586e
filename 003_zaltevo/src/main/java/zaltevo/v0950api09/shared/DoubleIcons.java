/*
 * Paints one of two icons and swaps them on a Swing Timer. Each paint records the component
 * painted on, or the table, list or tree holding a cell renderer, and starts the timer. Each tick
 * flips the icon and repaints every recorded component that is showing. When none is showing, the
 * timer stops until the next paint.
 */
package zaltevo.v0950api09.shared;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.CellRendererPane;
import javax.swing.Icon;
import javax.swing.Timer;

/**
 * An icon that shows its two icons in turn, each for the given number of seconds. The components
 * it is painted on are repainted at each swap.
 */
public class DoubleIcons implements Icon, ActionListener
{
    private final Icon m_First;
    private final Icon m_Second;
    private final Timer m_Timer;
    /**
     * The map is used as a set of components, with null values. Its weak keys let a component that
     * is dropped elsewhere be collected.
     */
    private final Map m_Painted = new WeakHashMap();
    private boolean m_ShowingSecond = false;

    public DoubleIcons(Icon first, Icon second, int swapSeconds)
    {
        m_First = first;
        m_Second = second;
        // Zero or negative seconds become 1000 ms; 3 seconds gives 3000 ms.
        m_Timer = new Timer(Math.max(1, swapSeconds) * 1000, this);
    }

    public void paintIcon(Component c, Graphics g, int x, int y)
    {
        // A renderer paints for the table, list or tree that holds it.
        Component target = c;
        if (c.getParent() instanceof CellRendererPane)
        {
            // The renderer's parent is the CellRendererPane, and that pane's parent is the table,
            // list or tree that must be repainted.
            target = c.getParent().getParent();
        }
        if (target != null)
        {
            m_Painted.put(target, null);
            if (!m_Timer.isRunning())
            {
                m_Timer.start();
            }
        }
        // A null icon paints nothing for its half of the cycle.
        Icon icon = m_ShowingSecond ? m_Second : m_First;
        if (icon != null)
        {
            icon.paintIcon(c, g, x, y);
        }
    }

    public int getIconWidth()
    {
        // With icons of 16x16 and 24x12 this reports 24x16, so the size does not change on a swap.
        return Math.max(width(m_First), width(m_Second));
    }

    public int getIconHeight()
    {
        return Math.max(height(m_First), height(m_Second));
    }

    public void actionPerformed(ActionEvent e)
    {
        // The flag flips before the repaints, so each repaint draws the other icon.
        m_ShowingSecond = !m_ShowingSecond;
        boolean anyShowing = false;
        for (Iterator i = m_Painted.keySet().iterator(); i.hasNext();)
        {
            Component c = (Component)i.next();
            if (c.isShowing())
            {
                anyShowing = true;
                c.repaint();
            }
        }
        if (!anyShowing)
        {
            // Started again by the next paint.
            m_Timer.stop();
            // Forgetting the recorded components keeps hidden ones from being repainted; the flag
            // stays where it was.
            m_Painted.clear();
        }
    }

    private static int width(Icon icon)
    {
        return icon == null ? 0 : icon.getIconWidth();
    }

    private static int height(Icon icon)
    {
        return icon == null ? 0 : icon.getIconHeight();
    }
}
