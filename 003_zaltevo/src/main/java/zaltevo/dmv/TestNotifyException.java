package zaltevo.dmv;

import java.text.MessageFormat;

/**
 * Why a test e-mail or test trap could not be sent, as the numeric code its completor maps to a
 * message; the exception's own text names the code for the codes that have no message.
 */
class TestNotifyException extends Exception
{
    private final int m_ErrorCode;

    TestNotifyException( int errorCode )
    {
        // The message names the code. For example, code 12 puts "12" in the resource's argument;
        // String.valueOf keeps MessageFormat from writing a code like 1234 as "1,234".
        super( MessageFormat.format( SalsaResource.getString( "TEST_NOTIFY_ERROR" ), new Object[] { String.valueOf( errorCode ) } ) );
        m_ErrorCode = errorCode;
    }

    public int getErrorCode()
    {
        return m_ErrorCode;
    }

    /**
     * The text alone, as the error box shows it.
     */
    public String toString()
    {
        // Leaves out the class name that Throwable.toString adds, since the completor shows this
        // text directly.
        return getLocalizedMessage();
    }
}
