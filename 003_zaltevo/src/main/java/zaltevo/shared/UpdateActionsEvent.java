package zaltevo.shared;

import java.util.EventObject;

/**
 * The set of actions an array supports has changed.
 */
public class UpdateActionsEvent extends EventObject
{
    private final String m_WorldWideName;

    public UpdateActionsEvent(Object source, String worldWideName)
    {
        super(source);
        m_WorldWideName = worldWideName;
    }

    /**
     * The world wide name of the array, in hexadecimal.
     */
    public String getWorldWideName()
    {
        return m_WorldWideName;
    }
}
