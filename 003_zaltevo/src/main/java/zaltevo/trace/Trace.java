package zaltevo.trace;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Program-wide tracing. Nothing is traced until components are enabled, from the command line or
 * the trace dialog. Each line is printed with the time and the component's tag, to the trace file
 * when one was given, else to standard output.
 */
public class Trace
{
    /**
     * Created when the class loads; the constructor fills the table from TRACE_COMPONENTS.
     */
    private static final Trace m_Trace = new Trace();

    private final Map m_Components = new HashMap();
    private final Set m_Enabled = new HashSet();
    private PrintStream m_Out = System.out;
    private String m_FileName = null;
    private final SimpleDateFormat m_TimeFormat = new SimpleDateFormat("HH:mm:ss.SSS");

    private Trace()
    {
        for (int i = 0; i < TraceConstants.TRACE_COMPONENTS.length; ++i)
        {
            TraceComponent tc = TraceConstants.TRACE_COMPONENTS[i];
            // Keyed by number, so a repeated number would keep only the later component.
            m_Components.put(new Integer(tc.getComponentID()), tc);
        }
    }

    public static Trace getTrace()
    {
        return m_Trace;
    }

    /**
     * Traces exactly the given components from now on. An empty array traces all of them. Output
     * goes to the named file, which is overwritten, or to standard output when the name is null.
     *
     * @throws IllegalArgumentException a number is not a trace component; nothing changes
     * @throws IOException the file cannot be opened; nothing changes
     */
    public synchronized void enableComponents(int[] comps, String file)
        throws IOException, IllegalArgumentException
    {
        // The new set is built and checked before any state changes, so a bad number leaves
        // tracing as it was.
        Set enabled = new HashSet();
        if (comps == null || comps.length == 0)
        {
            enabled.addAll(m_Components.keySet());
        }
        else
        {
            for (int i = 0; i < comps.length; ++i)
            {
                Integer id = new Integer(comps[i]);
                if (!m_Components.containsKey(id))
                {
                    throw new IllegalArgumentException("Invalid trace component " + comps[i]);
                }
                enabled.add(id);
            }
        }

        // The new file is opened before the old one is closed, so a failure to open leaves the old
        // output in use. The file is truncated, and auto-flush is on.
        PrintStream out = System.out;
        if (file != null)
        {
            out = new PrintStream(new FileOutputStream(file), true);
        }
        // Standard output is never closed.
        if (m_Out != System.out)
        {
            m_Out.close();
        }
        m_Out = out;
        m_FileName = file;
        m_Enabled.clear();
        m_Enabled.addAll(enabled);
    }

    /**
     * Stops all tracing and closes the trace file.
     */
    public synchronized void disableAll()
    {
        if (m_Out != System.out)
        {
            m_Out.close();
        }
        m_Out = System.out;
        m_FileName = null;
        m_Enabled.clear();
    }

    /**
     * The components being traced, in the order of TRACE_COMPONENTS.
     */
    public synchronized int[] getEnabledComponents()
    {
        // Every enabled number is in TRACE_COMPONENTS, because enableComponents accepts no other,
        // so the array is always filled.
        int[] ids = new int[m_Enabled.size()];
        int n = 0;
        for (int i = 0; i < TraceConstants.TRACE_COMPONENTS.length; ++i)
        {
            int id = TraceConstants.TRACE_COMPONENTS[i].getComponentID();
            if (m_Enabled.contains(new Integer(id)))
            {
                ids[n++] = id;
            }
        }
        return ids;
    }

    /**
     * The trace file, or null while tracing to standard output.
     */
    public synchronized String getFileName()
    {
        return m_FileName;
    }

    public static boolean isTracing(int comp)
    {
        // Static callers lock the same object as the synchronized instance methods, so they see a
        // consistent set.
        synchronized (m_Trace)
        {
            return m_Trace.m_Enabled.contains(new Integer(comp));
        }
    }

    public static void println(int comp, String text)
    {
        m_Trace.write(comp, text, true);
    }

    public static void print(int comp, String text)
    {
        m_Trace.write(comp, text, false);
    }

    public static void printf(int comp, String format, Object... args)
    {
        // The format is built only while tracing. Unlike println, no line end is added.
        if (isTracing(comp))
        {
            m_Trace.write(comp, String.format(format, args), false);
        }
    }

    public static void printStackTrace(int comp, Throwable t)
    {
        // Holding the lock keeps the stack trace right after its header line and stops the output
        // being switched halfway through.
        synchronized (m_Trace)
        {
            if (isTracing(comp))
            {
                m_Trace.write(comp, String.valueOf(t), true);
                t.printStackTrace(m_Trace.m_Out);
            }
        }
    }

    private synchronized void write(int comp, String text, boolean newLine)
    {
        if (!isTracing(comp))
        {
            return;
        }
        // Never null, because only known numbers can be enabled.
        TraceComponent tc = (TraceComponent)m_Components.get(new Integer(comp));
        // A line reads, for example, "14:03:07.512 ERR: text". The shared date format is used only
        // under this lock.
        m_Out.print(m_TimeFormat.format(new Date()) + " " + tc.getComponentTag() + ": " + text);
        if (newLine)
        {
            m_Out.println();
        }
        m_Out.flush();
    }
}
