/*
 * Receives a dialog's requests to embed or remove a container.
 */
package zaltevo.shared;

import java.util.EventListener;

public interface NewContainerListener extends EventListener
{
    void displayNewContainer(NewContainerEvent event);
}
