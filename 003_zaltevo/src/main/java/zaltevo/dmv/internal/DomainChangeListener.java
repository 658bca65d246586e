/*
 * Callback NodeProvider calls, on the firing thread, after each domain change.
 */
package zaltevo.dmv.internal;

import java.util.EventListener;

public interface DomainChangeListener extends EventListener
{
    void domainChanged(DomainChangeEvent event);
}
