package zaltevo.samworks.uiframework;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * An extension of <code>AbstractAction</code> that can
 * be given to a <code>ActionHandlerFramework</code> to process.
 */
@SuppressWarnings("serial")
public class FrameworkAction extends AbstractAction
{
    /**
     * Name of the action IDs.
     */
    public static final String ACTION = "Action";


    /**
     * Name of the category that the action could be put 
     * into.
     */
    public static final String CATEGORY = "Category";


    /**
     * Name of the subcategory that the action could be put 
     * into.
     */
    public static final String SUBCATEGORY = "Subcategory";


    /**
     * Name of the title field that the action could be displayed 
     * under. This is different than the "ACTION" identifier for the
     * action and most of the time would not be equal to it.
     */
    public static final String CONTENT_TITLE = "ContentTitle";


    /**
     * Name of the embedded flag.
     */
    public static final String EMBEDDED = "Embedded";


    /**
     * Name of the path of an icon.
     */
   public static final String ICON_PATH = "IconPath";


    /**
     * Name of the placement of a wizard panel's embedded
     * graphic (icon).
     */
   public static final String ICON_PLACEMENT = "IconPlacement";


   /**
    * A reference to the framework to actually process the action.  When
    * as action is invoked, it is actually used by the framework to process
    * the action.
    */
    private ActionHandlerFramework m_ActionHandlerFramework;


    /**
     * Simple constructor that assigns the supplied reference to the 
     * framework so the action can be processed if chosen by the user.
     * 
     * @param framework Framework to process this action.
     */
    public FrameworkAction( ActionHandlerFramework framework )
    {
        // A null framework is allowed; the action then does nothing when fired.
        m_ActionHandlerFramework = framework;
    }

    
    public void actionPerformed( ActionEvent e )
    {
        // The action itself is passed, so the framework can read ACTION, CATEGORY and the other
        // keyed values from it.
        if( m_ActionHandlerFramework != null )
            m_ActionHandlerFramework.doAction( this );
    }


    /**
     * Retrieves the current value of the action's <code>Action</code>
     * property.
     *
     * @return The current name set for this action.
     */
    public String toString()
    {
        // Returns null when no ACTION value has been set, and throws ClassCastException if a
        // non-String was stored under it.
        return (String)getValue( ACTION );
    }

}
