package zaltevo.shared;

import java.util.Vector;

/**
 * The one registry of system loggers in this process. A message logged here goes to every
 * registered logger.
 */
public class SystemLog implements SystemLogger
{
    private static final SystemLog m_SystemLog = new SystemLog();

    /**
     * A Vector, so registering and logging may happen on different threads.
     */
    private final Vector m_Loggers = new Vector();

    private SystemLog()
    {
    }

    public static SystemLog getSystemLog()
    {
        return m_SystemLog;
    }

    public void registerLogger(SystemLogger logger)
    {
        // A logger registered twice still gets each message once.
        if (!m_Loggers.contains(logger))
        {
            m_Loggers.addElement(logger);
        }
    }

    public void log(String message, int level)
    {
        // Logging works on a copy, so a logger may register another while a message is delivered.
        Object[] loggers = m_Loggers.toArray();
        for (int i = 0; i < loggers.length; i++)
        {
            ((SystemLogger)loggers[i]).log(message, level);
        }
    }
}
