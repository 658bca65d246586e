/*
 * Window listener that ends the JVM with status -1 in windowClosed, which fires only after the
 * window has been disposed.
 */
package zaltevo.samworks.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ExitOnCloseAdapter extends WindowAdapter
{
    private final SimplicityFramework framework;

    ExitOnCloseAdapter(SimplicityFramework framework)
    {
        this.framework = framework;
    }

    @Override
    public void windowClosed(WindowEvent e)
    {
        System.exit(-1);
    }
}
