package zaltevo.samworks.uiframework;

import java.util.ArrayList;
import java.util.List;
import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * The model of the array selector: the action handlers of a list (the framework engine), with a
 * selection. The list changes on the threads of the device provider, so each change is copied
 * when it is made and passed on, with the same indices, on the event thread; the model holds the
 * handlers as that thread has seen them. A selection change is a change of the whole list
 * (indices -1).
 */
@SuppressWarnings("serial")
public class ActionHandlerListDataModel extends AbstractListModel implements ComboBoxModel, ListDataListener
{
    /**
     * Holds the handlers as the event thread has seen them. After construction it changes only
     * inside the Runnables posted below, so it is read and written on the event thread alone.
     */
    private final List m_ActionHandlers = new ArrayList();
    private Object m_SelectedItem = null;


    public ActionHandlerListDataModel( ListModel actionHandlers )
    {
        // The engine changes its list only while it holds its own lock.
        synchronized( actionHandlers )
        {
            // The copy and the listener registration happen under the same lock, so no change can
            // fall between them. An empty list gives elementsOf(0, -1), which is an empty copy.
            m_ActionHandlers.addAll( elementsOf( actionHandlers, 0, actionHandlers.getSize() - 1 ) );
            actionHandlers.addListDataListener( this );
        }
    }


    public int getSize()
    {
        return m_ActionHandlers.size();
    }


    public Object getElementAt( int index )
    {
        return m_ActionHandlers.get( index );
    }


    public Object getSelectedItem()
    {
        return m_SelectedItem;
    }


    public void setSelectedItem( Object item )
    {
        // The comparison is by identity, so selecting the same object again fires nothing.
        if( item != m_SelectedItem )
        {
            m_SelectedItem = item;
            fireContentsChanged( this, -1, -1 );
        }
    }


    public void contentsChanged( ListDataEvent event )
    {
        final int index0 = event.getIndex0();
        final int index1 = event.getIndex1();
        // The elements are read now, on the thread that changed them, because by the time the
        // Runnable runs the source may have changed again. The indices match the source as it
        // stood at this event.
        final List changed = elementsOf( (ListModel)event.getSource(), index0, index1 );

        // invokeLater runs posted tasks in order, so the copy replays the changes in the order
        // they were made.
        SwingUtilities.invokeLater( new Runnable()
            {
                public void run()
                {
                    for( int i = index0; i <= index1; i++ )
                    {
                        m_ActionHandlers.set( i, changed.get( i - index0 ) );
                    }
                    fireContentsChanged( ActionHandlerListDataModel.this, index0, index1 );
                }
            } );
    }


    public void intervalAdded( ListDataEvent event )
    {
        final int index0 = event.getIndex0();
        final int index1 = event.getIndex1();
        final List added = elementsOf( (ListModel)event.getSource(), index0, index1 );

        SwingUtilities.invokeLater( new Runnable()
            {
                public void run()
                {
                    m_ActionHandlers.addAll( index0, added );
                    fireIntervalAdded( ActionHandlerListDataModel.this, index0, index1 );

                    // With nothing selected, the first handler added becomes the selection.
                    if( m_SelectedItem == null )
                    {
                        setSelectedItem( getElementAt( index0 ) );
                    }
                }
            } );
    }


    public void intervalRemoved( ListDataEvent event )
    {
        final int index0 = event.getIndex0();
        final int index1 = event.getIndex1();

        SwingUtilities.invokeLater( new Runnable()
            {
                public void run()
                {
                    // subList excludes its end index, hence index1 + 1. For example, index0 2 and
                    // index1 3 remove two handlers.
                    m_ActionHandlers.subList( index0, index1 + 1 ).clear();
                    fireIntervalRemoved( ActionHandlerListDataModel.this, index0, index1 );

                    // A removed selection moves to the first handler left, if any.
                    if( m_SelectedItem != null && indexOf( m_SelectedItem ) < 0 )
                    {
                        setSelectedItem( getSize() > 0 ? getElementAt( 0 ) : null );
                    }
                }
            } );
    }


    /**
     * The elements index0 to index1 of the list, read on the thread that changed it.
     */
    private static List elementsOf( ListModel list, int index0, int index1 )
    {
        List elements = new ArrayList();
        for( int i = index0; i <= index1; i++ )
        {
            elements.add( list.getElementAt( i ) );
        }
        return elements;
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
