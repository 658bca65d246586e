/*
 * Callback receiving each DMVLogEvent so the listener can present it.
 */
package zaltevo.dmv;

import java.util.EventListener;

public interface DMVLogListener extends EventListener
{
    void doDMVLog(DMVLogEvent event);
}
