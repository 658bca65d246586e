package zaltevo.dmv;

import javax.swing.JLabel;

/**
 * The text shown under a progress bar.
 */
public class DMVProgressLabel extends JLabel
{
    /**
     * Starts with no text; it is filled in through MainScreen.getProgressLabel.
     */
    public DMVProgressLabel()
    {
    }
}
