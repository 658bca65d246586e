package zaltevo.shared;

import zaltevo.trace.Trace;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Base of the menu handlers. An action command names the public, argument-less method of the
 * handler that carries it out, so a menu item or a keyboard action with the command "addDevice"
 * runs addDevice().
 */
public abstract class AbstractActionMenuHandler implements ActionListener
{
    /**
     * Stays 0 until setCurrentTask is called, and is used only in trace text.
     */
    protected int m_CurrentTask = 0;

    public void actionPerformed(ActionEvent event)
    {
        String command = event.getActionCommand();
        try
        {
            // getMethod finds only public methods with no parameters, inherited ones included. The
            // command must match the name exactly.
            Method method = getClass().getMethod(command);
            method.invoke(this);
        }
        catch (InvocationTargetException e)
        {
            // Unwraps the handler's own exception so it propagates unchanged. Checked causes are
            // wrapped in IllegalStateException.
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException)
                throw (RuntimeException)cause;
            if (cause instanceof Error)
                throw (Error)cause;
            throw new IllegalStateException(cause);
        }
        catch (ReflectiveOperationException e)
        {
            Trace.println(79, getClass().getName() + " has no action " + command);
            Trace.printStackTrace(79, e);
        }
    }

    /**
     * Records the task now running.
     */
    protected void setCurrentTask(int task)
    {
        m_CurrentTask = task;
    }

    protected void setCurrentTaskDescription(String description)
    {
        // The check avoids building the message when tracing is off.
        if (Trace.isTracing(53))
            Trace.println(53, "Menu task " + m_CurrentTask + ": " + description);
    }
}
