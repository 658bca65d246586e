/*
 * An undecorated, modeless dialog that shows the BUSY_MESSAGE text with a wait cursor, centred on
 * its parent. Every dispose records that it happened, so isDisposed can later tell whether the
 * window is gone.
 */
package zaltevo.v0950api09.shared;

import java.awt.Cursor;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * A small borderless "please wait" window over its parent while work runs in the background.
 * Closing it disposes it.
 */
public class BusyWindow extends JDialog
{
    private boolean m_Disposed = false;

    public BusyWindow(Window parent)
    {
        // Because the dialog is modeless, setVisible(true) returns at once and the caller can go
        // on to start the work.
        super(parent, ModalityType.MODELESS);
        setUndecorated(true);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        JPanel panel = new JPanel();
        panel.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createLineBorder(UIManager.getColor("controlShadow")),
            BorderFactory.createEmptyBorder(12, 18, 12, 18)));
        panel.add(new JLabel(SharedResource.getString("BUSY_MESSAGE")));
        setContentPane(panel);
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // Packing first gives the window its size, so setLocationRelativeTo can centre it
        // correctly.
        pack();
        setLocationRelativeTo(parent);
    }

    public void dispose()
    {
        // Closing with DISPOSE_ON_CLOSE also comes here, so the flag is set either way.
        m_Disposed = true;
        super.dispose();
    }

    public boolean isDisposed()
    {
        return m_Disposed;
    }
}
