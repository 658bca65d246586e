/*
 * Reports an error in two ways: it traces the title, message and stack trace at level 79, then
 * shows an error box with a single OK button over the parent window.
 */
package zaltevo.dmv.util;

import java.awt.Window;

import zaltevo.trace.Trace;
import zaltevo.v0950api09.shared.MessageBox;

/**
 * Shows an error to the user and traces it.
 */
public class ExceptionHandler
{
    private ExceptionHandler()
    {
    }

    public static void showDialog(Window parent, Exception exception, String message, String title)
    {
        Trace.println(79, title + ": " + message);
        Trace.printStackTrace(79, exception);
        new MessageBox(parent, title, message, MessageBox.ERROR, MessageBox.OK, MessageBox.DEFAULT_FIRST)
            .setVisible(true);
    }
}
