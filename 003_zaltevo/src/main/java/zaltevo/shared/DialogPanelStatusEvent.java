package zaltevo.shared;

import java.util.EventObject;

/**
 * A change a dialog panel reports to the window that shows it. Types: HELP_ID 1 (the data is the
 * help topic), NO_HELP 2, CARD_NAME 3 (the data is the name of the card now shown).
 */
public class DialogPanelStatusEvent extends EventObject
{
    public static final int HELP_ID = 1;
    public static final int NO_HELP = 2;
    public static final int CARD_NAME = 3;

    private final int m_EventType;
    private final Object m_DataObject;

    /**
     * The data is null, which suits NO_HELP; the event type is not checked against the three
     * constants.
     */
    public DialogPanelStatusEvent(Object source, int eventType)
    {
        this(source, eventType, null);
    }

    public DialogPanelStatusEvent(Object source, int eventType, Object dataObject)
    {
        super(source);
        m_EventType = eventType;
        m_DataObject = dataObject;
    }

    public int getEventType()
    {
        return m_EventType;
    }

    public Object getDataObject()
    {
        return m_DataObject;
    }
}
