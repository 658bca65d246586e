package zaltevo.shared;

/**
 * Writes messages to a system log. The levels are the system log severities: 3 error, 6 information.
 */
public interface SystemLogger
{
    void log(String message, int level);
}
