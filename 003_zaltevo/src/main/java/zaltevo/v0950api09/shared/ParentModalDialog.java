package zaltevo.v0950api09.shared;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.JDialog;

/**
 * A dialog that is modal to its parent only: while it shows, the parent window is disabled, and
 * the parent is enabled again when it closes. setVisible(true) does not wait for the dialog to
 * close; callers learn of that through windowClosed. Closing the window (or closeWindow) disposes
 * it.
 */
public class ParentModalDialog extends JDialog
{
    private JComponent m_InitialFocus = null;
    private Window m_DisabledParent = null;

    public ParentModalDialog(Window parent)
    {
        // The dialog is modeless to Swing. Disabling the parent in setVisible gives it modality to
        // the parent only.
        super(parent, ModalityType.MODELESS);
        // The close button runs closeWindow through windowClosing, so subclasses that override it
        // also handle that way of closing.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter()
        {
            public void windowOpened(WindowEvent e)
            {
                if (m_InitialFocus != null)
                {
                    // The focus is set on opening, since requestFocusInWindow fails before the
                    // window shows.
                    m_InitialFocus.requestFocusInWindow();
                }
            }

            public void windowClosing(WindowEvent e)
            {
                closeWindow();
            }

            public void windowClosed(WindowEvent e)
            {
                enableParent();
            }
        });
    }

    /**
     * The component that gets the keyboard focus when the dialog opens.
     */
    public void setInitialFocusTo(JComponent component)
    {
        m_InitialFocus = component;
    }

    public void setVisible(boolean visible)
    {
        if (visible && !isVisible())
        {
            Window parent = getOwner();
            // A parent that is already disabled is left alone, so this dialog never enables a
            // window that another dialog disabled.
            if (parent != null && parent.isShowing() && parent.isEnabled())
            {
                parent.setEnabled(false);
                m_DisabledParent = parent;
            }
            // Only a dialog not yet placed is centred on its parent. A location set by the caller
            // is kept.
            if (getX() == 0 && getY() == 0)
            {
                setLocationRelativeTo(parent);
            }
        }
        super.setVisible(visible);
        if (!visible)
        {
            enableParent();
        }
    }

    /**
     * Closes and disposes the dialog.
     */
    protected void closeWindow()
    {
        setVisible(false);
        dispose();
    }

    /**
     * The reference is cleared, so later calls from setVisible(false) and windowClosed do nothing.
     */
    private void enableParent()
    {
        if (m_DisabledParent != null)
        {
            m_DisabledParent.setEnabled(true);
            m_DisabledParent.toFront();
            m_DisabledParent = null;
        }
    }
}
