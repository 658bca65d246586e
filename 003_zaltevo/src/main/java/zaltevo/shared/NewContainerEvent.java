package zaltevo.shared;

import java.awt.Container;
import java.util.EventObject;

/**
 * Asks for a container to be shown embedded in the framework window, under a title; an event
 * without a container asks for the embedded one to be removed.
 */
public class NewContainerEvent extends EventObject
{
    private final Container m_Container;
    private final String m_Title;

    /**
     * No container and no title: asks for the embedded container to be removed.
     */
    public NewContainerEvent(Object source)
    {
        this(source, null, null);
    }

    public NewContainerEvent(Object source, Container container, String title)
    {
        super(source);
        m_Container = container;
        m_Title = title;
    }

    public Container getContainer()
    {
        return m_Container;
    }

    public String getTitle()
    {
        return m_Title;
    }
}
