package zaltevo.samworks.uiframework;

import zaltevo.samworks.interfaces.ActionHandler;
import zaltevo.samworks.interfaces.StatusActionHandler;

import java.awt.Component;
import java.util.Map;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JList;

/**
 * Shows an action handler in the array selector: its name and the icon of its status. The
 * default entry shows its name alone; a handler without a name is an unidentified array.
 */
@SuppressWarnings("serial")
public class ActionHandlerRenderer extends DefaultListCellRenderer
{
    /**
     * The keys are Integers, so the int status is boxed before the lookup.
     */
    private final Map m_StatusIcons;


    /**
     * @param statusIcons the icon of each status, keyed by the status as an Integer
     */
    public ActionHandlerRenderer( Map statusIcons )
    {
        m_StatusIcons = statusIcons;
    }


    public Component getListCellRendererComponent( JList list, Object value, int index, boolean isSelected,
                                                   boolean cellHasFocus )
    {
        String name = null;
        Icon icon = null;

        if( value instanceof ActionHandler )
        {
            ActionHandler handler = (ActionHandler)value;

            name = handler.getName();
            // A null name and an empty name both show the unidentified-array text.
            if( name == null || name.length() == 0 )
            {
                name = UiFrameworkResource.getString( UiFrameworkResource.UNIDENTIFIED_ARRAY_NAME );
            }
            // The default entry and handlers without a status get no icon. A status with no entry
            // in the map also gives no icon.
            if( !handler.isDefault() && ( handler instanceof StatusActionHandler ) )
            {
                icon = (Icon)m_StatusIcons.get( Integer.valueOf( ( (StatusActionHandler)handler ).getStatus() ) );
            }
        }

        // A value that is not an ActionHandler renders with a null name.
        super.getListCellRendererComponent( list, name, index, isSelected, cellHasFocus );
        // This must follow super, which sets the icon from the value and so clears it here.
        setIcon( icon );
        return this;
    }
}
