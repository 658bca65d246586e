package zaltevo.v0950api09.shared;

/**
 * Told on the Swing event thread how a BackgroundTask ended.
 */
public interface BackgroundTaskComplete
{
    /**
     * performOp returned normally.
     */
    void done();

    /**
     * performOp threw the given exception.
     */
    void handleException(Exception e);
}
