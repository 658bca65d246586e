/*
 * Exercises two Swing helpers. BackgroundTask runs performOp and must report through done or
 * handleException on the event dispatch thread. runTask turns that report into a value, and a
 * callback on any other thread yields a string the assertions reject. MessageBox is built and
 * driven on the event thread, either by clicking a named button or by a window-closing event. The
 * response it holds when the window closes is then compared with the expected code.
 */
package zaltevo.v0950api09.shared;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class BackgroundWorkTest
{
    /** Runs a task and returns how it ended: "done" or the exception given to handleException. */
    private Object runTask(final Exception failure) throws Exception
    {
        // The first callback to complete this sets the result. The ten-second get below turns a
        // task that never reports into a TimeoutException rather than a hung test.
        final CompletableFuture<Object> ending = new CompletableFuture<>();
        new BackgroundTask(new BackgroundTaskComplete()
        {
            public void done()
            {
                ending.complete(SwingUtilities.isEventDispatchThread() ? "done" : "done off the event thread");
            }

            public void handleException(Exception e)
            {
                ending.complete(SwingUtilities.isEventDispatchThread() ? e : "exception off the event thread");
            }
        })
        {
            public void performOp() throws Exception
            {
                if (failure != null)
                {
                    throw failure;
                }
            }
        }.start();
        return ending.get(10, TimeUnit.SECONDS);
    }

    @Test
    void backgroundTaskReportsDoneOrTheException() throws Exception
    {
        assertEquals("done", runTask(null));
        Exception failure = new java.net.UnknownHostException("mail");
        // assertSame shows that the very exception thrown by performOp reaches handleException.
        assertSame(failure, runTask(failure));
    }

    private static JButton button(Container c, String text)
    {
        // Depth-first search through nested containers; it returns null when no button has that
        // text.
        for (Component child : c.getComponents())
        {
            if (child instanceof JButton && text.equals(((JButton)child).getText()))
            {
                return (JButton)child;
            }
            if (child instanceof Container)
            {
                JButton found = button((Container)child, text);
                if (found != null)
                {
                    return found;
                }
            }
        }
        return null;
    }

    /** Shows a box, presses a button (null: closes the window) and returns the response. */
    private int answer(int buttons, int dflt, String press, String expectedDefault) throws Exception
    {
        final CompletableFuture<Integer> closed = new CompletableFuture<>();
        // Building, showing and clicking all happen inside one invokeAndWait on the event thread;
        // the response arrives later through windowClosed.
        SwingUtilities.invokeAndWait(() ->
        {
            MessageBox box = new MessageBox(null, "title", "message", MessageBox.WARNING, buttons, dflt);
            box.addWindowListener(new WindowAdapter()
            {
                public void windowClosed(WindowEvent e)
                {
                    closed.complete(((MessageBox)e.getSource()).getResponse());
                }
            });
            box.setVisible(true);
            assertEquals(expectedDefault, box.getRootPane().getDefaultButton().getText());
            if (press == null)
            {
                box.dispatchEvent(new WindowEvent(box, WindowEvent.WINDOW_CLOSING));
            }
            else
            {
                button(box.getContentPane(), press).doClick();
            }
        });
        return closed.get(10, TimeUnit.SECONDS);
    }

    @Test
    void messageBoxButtonsAnswerTheCodesTheCallersTest() throws Exception
    {
        // Needs a display, so the test is skipped on a headless machine.
        assumeFalse(GraphicsEnvironment.isHeadless());
        assertEquals(13, answer(7, 10, "OK", "OK"));
        // Closing the window without pressing a button answers 0.
        assertEquals(0, answer(7, 10, null, "OK"));
        // With buttons 8, the dflt argument picks the default: 14 makes Yes the default and 11
        // makes No the default.
        assertEquals(14, answer(8, 14, "Yes", "Yes"));
        assertEquals(16, answer(8, 11, "No", "No"));
        // No answers 16 under both 8 and 23, and with 23 and dflt 10 the default is Yes.
        assertEquals(16, answer(23, 10, "No", "Yes"));
        assertEquals(13, answer(4, 13, "OK", "OK"));
    }
}
