/*
 * Runs discovery on its own thread. It asks the node provider to discover device nodes, passes
 * them to mergeDiscoveredNodes and reports the count or a failure in the progress window. Every
 * Swing call is queued with invokeLater because run executes off the event thread. The final label
 * and operationComplete are queued in that order, so the result is shown before completion is
 * signalled.
 */
package zaltevo.dmv;

import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.trace.Trace;

import java.text.MessageFormat;

import javax.swing.SwingUtilities;

/**
 * Automatic discovery: finds every storage array the node provider can reach and takes them
 * under management, showing its progress in the given window. It always ends with
 * operationComplete.
 */
public class AutoDiscoveryThread extends Thread
{
    private final MainViewProgress m_Progress;
    private final NodeProvider m_NodeProvider;

    public AutoDiscoveryThread(MainViewProgress progress, NodeProvider nodeProvider)
    {
        super("AutoDiscoveryThread");
        m_Progress = progress;
        m_NodeProvider = nodeProvider;
    }

    public void run()
    {
        // Starts as the failure text, so an exception from discovery, merging or formatting leaves
        // it in place.
        String result = SalsaResource.getString("GUI_DISCOVERY_FAILED");
        try
        {
            showProgress(SalsaResource.getString("GUI_DISCOVERY_PERFORMING_AUTO_DISCOVERY"), false);
            DomainNode[] nodes = m_NodeProvider.discoverAllDeviceNodes();

            // The check keeps the message from being built when level 35 is off.
            if (Trace.isTracing(35))
            {
                Trace.println(35, "Automatic discovery found " + nodes.length + " storage arrays");
            }
            m_NodeProvider.mergeDiscoveredNodes(nodes);
            result = MessageFormat.format(SalsaResource.getString("GUI_DISCOVERY_FOUND"),
                                          new Object[] { Integer.valueOf(nodes.length) });
        }
        catch (Exception e)
        {
            Trace.printStackTrace(79, e);
        }
        finally
        {
            // Runs after success or failure alike, filling the bar to its maximum and showing the
            // result text.
            showProgress(result, true);
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    m_Progress.operationComplete();
                }
            });
        }
    }

    private void showProgress(final String text, final boolean done)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                // Indeterminate while working, and full once done.
                m_Progress.getProgressBar().setIndeterminate(!done);
                m_Progress.getProgressBar().setValue(done ? m_Progress.getProgressBar().getMaximum() : 0);
                m_Progress.getProgressLabel().setText(text);
            }
        });
    }
}
