package zaltevo.dmv;

import java.awt.Dimension;

import javax.swing.JProgressBar;

/**
 * A progress bar of a fixed size.
 */
public class DMVProgressBar extends JProgressBar
{
    public DMVProgressBar(Dimension size)
    {
        setPreferredSize(size);
        // Minimum as well as preferred, so a layout that honours minimum sizes keeps the bar
        // whole.
        setMinimumSize(size);
    }
}
