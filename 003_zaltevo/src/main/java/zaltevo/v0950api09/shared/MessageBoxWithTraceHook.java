/*
 * Adapts the message box as an about box. The logo becomes the message icon, and the window icon
 * is taken from the frame icon when that is an ImageIcon. Ctrl+T anywhere in the box opens a trace
 * dialog owned by the box.
 */
package zaltevo.v0950api09.shared;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

import zaltevo.trace.TraceDialog;

/**
 * An about box: a message box with the product logo and the window icon, where Ctrl+T opens the
 * trace dialog.
 */
public class MessageBoxWithTraceHook extends MessageBox
{
    public MessageBoxWithTraceHook(Window parent, String title, String message, Icon frameIcon,
                                   Icon logoIcon, int buttons, int defaultButton)
    {
        super(parent, title, message, logoIcon, buttons, defaultButton);
        // Other Icon kinds offer no image for the window, so the window keeps its default icon.
        if (frameIcon instanceof ImageIcon)
        {
            setIconImage(((ImageIcon)frameIcon).getImage());
        }
        // Registered on the root pane alongside MessageBox's Escape binding; each Ctrl+T creates
        // and shows a new trace dialog.
        getRootPane().registerKeyboardAction(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                new TraceDialog(MessageBoxWithTraceHook.this).setVisible(true);
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_T, InputEvent.CTRL_DOWN_MASK), JComponent.WHEN_IN_FOCUSED_WINDOW);
    }
}
