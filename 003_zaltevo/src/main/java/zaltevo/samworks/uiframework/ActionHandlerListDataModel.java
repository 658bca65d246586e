package zaltevo.samworks.uiframework;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * The model of the array selector: the action handlers of a list (the framework engine), with a
 * selection. Changes of the list are passed on with the same indices; a selection change is a
 * change of the whole list (indices -1).
 */
@SuppressWarnings("serial")
public class ActionHandlerListDataModel extends AbstractListModel implements ComboBoxModel, ListDataListener
{
    private final ListModel m_ActionHandlers;
    private Object m_SelectedItem = null;


    public ActionHandlerListDataModel( ListModel actionHandlers )
    {
        m_ActionHandlers = actionHandlers;
        m_ActionHandlers.addListDataListener( this );
    }


    public int getSize()
    {
        return m_ActionHandlers.getSize();
    }


    public Object getElementAt( int index )
    {
        return m_ActionHandlers.getElementAt( index );
    }


    public Object getSelectedItem()
    {
        return m_SelectedItem;
    }


    public void setSelectedItem( Object item )
    {
        if( item != m_SelectedItem )
        {
            m_SelectedItem = item;
            fireContentsChanged( this, -1, -1 );
        }
    }


    public void contentsChanged( ListDataEvent event )
    {
        fireContentsChanged( this, event.getIndex0(), event.getIndex1() );
    }


    public void intervalAdded( ListDataEvent event )
    {
        fireIntervalAdded( this, event.getIndex0(), event.getIndex1() );

        // With nothing selected, the first handler added becomes the selection.
        if( m_SelectedItem == null )
        {
            setSelectedItem( getElementAt( event.getIndex0() ) );
        }
    }


    public void intervalRemoved( ListDataEvent event )
    {
        fireIntervalRemoved( this, event.getIndex0(), event.getIndex1() );

        // A removed selection moves to the first handler left, if any.
        if( m_SelectedItem != null && indexOf( m_SelectedItem ) < 0 )
        {
            setSelectedItem( getSize() > 0 ? getElementAt( 0 ) : null );
        }
    }


    private int indexOf( Object item )
    {
        for( int i = 0; i < getSize(); i++ )
        {
            if( getElementAt( i ) == item )
            {
                return i;
            }
        }
        return -1;
    }
}
