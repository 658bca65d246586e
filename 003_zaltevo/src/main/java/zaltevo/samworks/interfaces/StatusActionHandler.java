package zaltevo.samworks.interfaces;

/**
 * An action handler with a status: 0 initializing, 1 fixing, 2 needs attention, 3 optimal,
 * 4 no response, 5 firmware unsupported, 6 unidentified, 7 software unsupported.
 */
public interface StatusActionHandler extends ActionHandler
{
    /**
     * One of the codes 0 to 7 listed above.
     */
    int getStatus();
}
