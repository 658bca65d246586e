package zaltevo.dmv;

import java.util.EventObject;

/**
 * A problem to tell the user (or the system log): a text and a code that says what kind of
 * problem it is (MainLogListener picks the title by the code).
 */
public class DMVLogEvent extends EventObject
{
    private final String m_Description;
    private final int m_ErrorCode;

    /**
     * EventObject throws IllegalArgumentException for a null source, so every log event needs a
     * sender.
     */
    public DMVLogEvent(Object source, String description, int errorCode)
    {
        super(source);
        m_Description = description;
        m_ErrorCode = errorCode;
    }

    public int getErrorCode()
    {
        return m_ErrorCode;
    }

    public String getDescription()
    {
        return m_Description;
    }
}
