package zaltevo.samworks.engine;

/**
 * The framework engine could not start; the message is the one shown to the user.
 */
public class FrameworkEngineException extends Exception
{
    /**
     * The cause keeps the underlying failure for tracing.
     */
    public FrameworkEngineException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
