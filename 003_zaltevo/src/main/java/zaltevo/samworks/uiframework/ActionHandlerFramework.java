package zaltevo.samworks.uiframework;

import zaltevo.samworks.engine.EmbeddedPanel;
import zaltevo.samworks.interfaces.ActionHandler;
import zaltevo.shared.FrameworkActionMap;
import zaltevo.trace.Trace;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

import org.xml.sax.ContentHandler;

/**
 * A themed framework window whose actions are read from an XML file and run on action handlers:
 * the handler selected in the array selector bar, or the application action handler for exit
 * and help. Actions are grouped in categories and subcategories, each with an HTML page that
 * lists the actions the selected handler supports. An action runs in a window of its own or
 * embedded in the window (the embedded panel).
 */
@SuppressWarnings("serial")
public abstract class ActionHandlerFramework extends ThemeFramework
{
    /**
     * The category and subcategory of a subcategory page.
     */
    public static class Pair
    {
        private final String mi_Category;
        private final String mi_Subcategory;

        public Pair( String category, String subcategory )
        {
            mi_Category = category;
            mi_Subcategory = subcategory;
        }

        public String getCategory()
        {
            return mi_Category;
        }

        public String getSubcategory()
        {
            return mi_Subcategory;
        }

        public boolean equals( Object object )
        {
            // Null parts are equal to each other; a null subcategory stands for the category's own
            // page.
            return ( object instanceof Pair ) && equal( mi_Category, ( (Pair)object ).mi_Category )
                && equal( mi_Subcategory, ( (Pair)object ).mi_Subcategory );
        }

        public int hashCode()
        {
            // Treats null as 0, matching equals. For example, ("A", null) hashes to "A".hashCode()
            // * 31.
            return ( mi_Category == null ? 0 : mi_Category.hashCode() ) * 31
                + ( mi_Subcategory == null ? 0 : mi_Subcategory.hashCode() );
        }

        private static boolean equal( String one, String other )
        {
            return one == null ? other == null : one.equals( other );
        }
    }

    private static final int SELECTOR_GAP = 6;

    private final boolean m_Standalone;
    private ApplicationActionHandler m_ApplicationActionHandler;
    /**
     * Set only while an embedded action is showing; cancelExecutingActions clears it.
     */
    private ActionHandler m_ExecutingActionHandler = null;

    private JPanel m_ArraySelectorPanel;
    private JComboBox m_ActionHandlerComboBox;

    // Every action created, and each action by the reference its page links carry.
    private final List m_Actions = new ArrayList();
    /**
     * Keyed by the hexadecimal hashCode of each action, which is the reference a page link
     * carries.
     */
    private final Map m_ActionReferences = new HashMap();

    // The page of each category and subcategory (URL to category String or Pair), and the page of
    // each title for the breadcrumbs.
    private final Map m_HtmlToCategory = new HashMap();
    private final Map m_TitleToURL = new HashMap();

    // The entries listed in each page, in order, keyed by Pair( category, subcategory or null ):
    // actions, divider HTML, and for each subcategory a map holding its link HTML and its actions.
    private final Map m_PageEntries = new LinkedHashMap();
    private final Map m_SubcategoryLinks = new HashMap();


    public ActionHandlerFramework( int width, int height, boolean standalone )
    {
        super( width, height, standalone );
        m_Standalone = standalone;
    }


    /**
     * @return true when the window runs on its own, false when another window opened it for one
     *         storage array
     */
    public boolean isStandaloneMode()
    {
        return m_Standalone;
    }


    /**
     * Builds the window and the array selector bar, which goes under the header. The bar shows
     * once the XML file names its category.
     */
    protected void initializeGUI( String helpSetName, String helpKey )
    {
        super.initializeGUI( helpSetName, helpKey );

        m_ApplicationActionHandler = new ApplicationActionHandler( this );

        m_ArraySelectorPanel = new JPanel();
        m_ArraySelectorPanel.setLayout( new BoxLayout( m_ArraySelectorPanel, BoxLayout.X_AXIS ) );
        m_ArraySelectorPanel.setBorder( new EmptyBorder( 4, 12, 4, 12 ) );
        // Stays hidden until the XML file calls createActionHandlerCategory.
        m_ArraySelectorPanel.setVisible( false );

        // The selector keeps the width of its longest entry.
        m_ActionHandlerComboBox = new JComboBox()
            {
                public Dimension getMaximumSize()
                {
                    return getPreferredSize();
                }
            };

        Container contentPane = getContentPane();
        // The content pane must use a BorderLayout; the cast fails otherwise. A BorderLayout
        // region holds one component, so the header moves into a new north panel with the selector
        // bar below it.
        Component header = ( (BorderLayout)contentPane.getLayout() ).getLayoutComponent( BorderLayout.NORTH );
        JPanel northPanel = new JPanel( new BorderLayout() );

        // Without a header, the selector bar alone fills the north.
        if( header != null )
        {
            northPanel.add( header, BorderLayout.NORTH );
        }
        northPanel.add( m_ArraySelectorPanel, BorderLayout.SOUTH );
        contentPane.add( northPanel, BorderLayout.NORTH );
    }


    /**
     * Applies the theme to the selector bar and to the top of the tab pane.
     */
    protected void applyTheme()
    {
        m_ArraySelectorPanel.setBackground( UIManager.getColor( "selector.bkgColor" ) );

        Integer borderHeight = (Integer)UIManager.get( "tabpane.borderHeight" );

        // Without a borderHeight in the theme, the tab pane keeps its border.
        if( borderHeight != null && getCategoryTabPane() != null )
        {
            getCategoryTabPane().setBorder( new GradientTopBorder( UIManager.getColor( "tabpane.borderStartColor" ),
                                                                   UIManager.getColor( "tabpane.bkgColor" ),
                                                                   borderHeight.intValue() ) );
        }
    }


    public Container getArraySelectorPanel()
    {
        return m_ArraySelectorPanel;
    }


    /**
     * Reads the actions from an XML file found beside this class.
     */
    protected void loadActionData( String fileName, ContentHandler handler )
    {
        // Resolved relative to the runtime class, so a subclass finds files beside its own class.
        URL url = getClass().getResource( fileName );

        try
        {
            if( url == null )
            {
                Trace.println( 79, "ActionHandlerFramework - cannot find " + fileName );
            }
            else
            {
                new XMLDataFile( url.toString() ).loadData( handler );

                // The pages list their actions from the whole file.
                updateSupportedActions( true );
            }
        }
        catch( Exception exception )
        {
            Trace.println( 79, "ActionHandlerFramework - cannot load the actions from " + url );
            Trace.printStackTrace( 79, exception );
        }
        // Runs whether or not the file was found or loaded, so the subclass always finishes its
        // setup.
        loadActionDataFinished();
    }


    // ----- the calls of the XML reader

    public void createActionCategory( String title, String icon, String html, String tip, boolean alwaysShown,
                                      String showingAction )
    {
        // Only the page is recorded here; the icons, the tip and the flags are not used by this
        // class.
        addPage( html, title, title );
    }


    public void createActionCategory( String title, String selectedIcon, String unselectedIcon, String html,
                                      String tip, boolean alwaysShown, String showingAction )
    {
        addPage( html, title, title );
    }


    public void createActionSubcategory( String category, String subcategory, String html, String icon,
                                         String iconPlacement, String description )
    {
        // A subcategory page is keyed by its Pair, and its title is the subcategory name.
        addPage( html, new Pair( category, subcategory ), subcategory );

        // The category page lists the subcategory by its link, followed by its actions.
        String link = MessageFormat.format( UiFrameworkResource.getString( UiFrameworkResource.SUBCATEGORY_HTML_TEMPLATE ),
                                            new Object[] { html, subcategory, description == null ? "" : description,
                                                           icon == null ? "" : icon.substring( icon.lastIndexOf( "/" ) + 1 ) } );
        // The first entry is the link keyed by the subcategory name; createAction adds the
        // subcategory's actions after it, keyed by their ids.
        Map subcategoryEntry = new LinkedHashMap();

        subcategoryEntry.put( subcategory, link );
        m_SubcategoryLinks.put( new Pair( category, subcategory ), subcategoryEntry );
        getPageEntries( category, null ).add( subcategoryEntry );
    }


    public void createAction( String category, String subcategory, String title, Boolean embed, String action,
                              String description, String contentTitle, String mnemonic, String icon,
                              String iconPlacement )
    {
        // An invalid action is traced and dropped. It appears on no page and is not given to
        // createValidAction.
        if( !isActionValid( action ) )
        {
            Trace.println( 54, "ActionHandlerFramework - no such action: " + action );
            return;
        }

        FrameworkAction frameworkAction = new FrameworkAction( this );

        frameworkAction.putValue( Action.NAME, title );
        frameworkAction.putValue( Action.LONG_DESCRIPTION, description );
        frameworkAction.putValue( FrameworkAction.ACTION, action );
        frameworkAction.putValue( FrameworkAction.CATEGORY, category );
        frameworkAction.putValue( FrameworkAction.SUBCATEGORY, subcategory );
        frameworkAction.putValue( FrameworkAction.EMBEDDED, embed );
        frameworkAction.putValue( FrameworkAction.CONTENT_TITLE, contentTitle );
        frameworkAction.putValue( FrameworkAction.ICON_PATH, icon );
        frameworkAction.putValue( FrameworkAction.ICON_PLACEMENT, iconPlacement );
        // Only the first character of the mnemonic is used.
        if( mnemonic != null && mnemonic.length() > 0 )
        {
            frameworkAction.putValue( Action.MNEMONIC_KEY,
                                      Integer.valueOf( KeyEvent.getExtendedKeyCodeForChar( mnemonic.charAt( 0 ) ) ) );
        }
        // Enabled for the handler selected now; updateSupportedActions changes this when the
        // selection changes.
        frameworkAction.setEnabled( isSupported( action ) );

        // Scripts find the action by its id in this window's group.
        FrameworkActionMap.putActionObject( this, action, frameworkAction );

        m_Actions.add( frameworkAction );
        m_ActionReferences.put( Integer.toHexString( frameworkAction.hashCode() ), frameworkAction );
        getPageEntries( category, subcategory ).add( frameworkAction );
        // Only a subcategory already declared has a link map. An action for an undeclared one goes
        // on that subcategory's page alone.
        if( subcategory != null && m_SubcategoryLinks.containsKey( new Pair( category, subcategory ) ) )
        {
            ( (Map)m_SubcategoryLinks.get( new Pair( category, subcategory ) ) ).put( action, frameworkAction );
        }

        // The subclass receives the action only after it is recorded and listed.
        createValidAction( category, subcategory, frameworkAction );
    }


    /**
     * Adds HTML between the actions of a page.
     */
    public void createActionDivider( String category, String subcategory, String html )
    {
        // Dividers are always listed, whatever the enabled state of the actions.
        getPageEntries( category, subcategory ).add( html );
    }


    /**
     * Shows the array selector bar.
     */
    public void createActionHandlerCategory()
    {
        m_ArraySelectorPanel.setVisible( true );
    }


    /**
     * Adds the array selector, with its title, to the selector bar.
     */
    public void createActionHandlerSelector( String title, Character mnemonic )
    {
        JLabel label = new JLabel( title );

        label.setForeground( UIManager.getColor( "selector.textColor" ) );
        if( mnemonic != null )
        {
            label.setDisplayedMnemonic( mnemonic.charValue() );
        }
        label.setLabelFor( m_ActionHandlerComboBox );
        m_ArraySelectorPanel.add( label );
        // Equal gaps on both sides of the selector.
        m_ArraySelectorPanel.add( Box.createHorizontalStrut( SELECTOR_GAP ) );
        m_ArraySelectorPanel.add( m_ActionHandlerComboBox );
        m_ArraySelectorPanel.add( Box.createHorizontalStrut( SELECTOR_GAP ) );
    }


    public abstract void createActionHandlerStatus( String defaultStatus );

    public abstract void createAddAction( String action );

    public abstract void createSeparator( boolean hasForeground, int width );

    public abstract void createSpacer();


    // ----- the pages

    /**
     * @return the category (a String) or the category and subcategory (a Pair) of each page, by
     *         the page's URL
     */
    public Map getHtmlToCategory()
    {
        return m_HtmlToCategory;
    }


    /**
     * @return the page of a category or subcategory, by its title
     */
    public URL getBreadCrumbURL( String title )
    {
        return (URL)m_TitleToURL.get( title );
    }


    /**
     * Lists the actions of a page again.
     *
     * @param subcategory null for the category's own page
     * @param updateEnabled whether the actions are first enabled for what the selected handler
     *        supports now
     */
    public void updateCategoryActions( String category, String subcategory, boolean updateEnabled )
    {
        if( updateEnabled )
        {
            for( Iterator iter = getPageEntries( category, subcategory ).iterator(); iter.hasNext(); )
            {
                Object entry = iter.next();

                if( entry instanceof FrameworkAction )
                {
                    updateEnabled( (FrameworkAction)entry );
                }
            }
        }
        // Without updateEnabled, the page is listed again with the enabled states as they are now.
        supportedActionsChanged( category, subcategory, getPageActions( category, subcategory ) );
    }


    /**
     * Enables the actions the selected handler supports and lists the actions of the pages again.
     *
     * @param always whether the pages are listed again even when no action changed
     */
    public void updateSupportedActions( boolean always )
    {
        boolean changed = false;

        for( Iterator iter = m_Actions.iterator(); iter.hasNext(); )
        {
            // The |= operator updates every action; with || the loop would stop at the first
            // change.
            changed |= updateEnabled( (FrameworkAction)iter.next() );
        }
        if( changed || always )
        {
            // A category's page takes the actions given for any of its subcategories, so each
            // category's own list comes after those of its subcategories.
            List pages = new ArrayList( m_PageEntries.keySet() );

            for( int i = pages.size() - 1; i >= 0; i-- )
            {
                Pair page = (Pair)pages.get( i );

                supportedActionsChanged( page.getCategory(), page.getSubcategory(),
                                         getPageActions( page.getCategory(), page.getSubcategory() ) );
            }
        }
    }


    // ----- the array selector

    public void setActionHandlerModel( ActionHandlerListDataModel model )
    {
        m_ActionHandlerComboBox.setModel( model );
    }


    public ComboBoxModel getActionHandlerModel()
    {
        return m_ActionHandlerComboBox.getModel();
    }


    public void setActionHandlerRenderer( ActionHandlerRenderer renderer )
    {
        m_ActionHandlerComboBox.setRenderer( renderer );
    }


    /**
     * From now on, selecting a handler calls selectedActionHandlerChanged.
     */
    public void addItemListenerToActionHandlerComboBox()
    {
        m_ActionHandlerComboBox.addItemListener( new ItemListener()
            {
                public void itemStateChanged( ItemEvent event )
                {
                    // Only the newly selected item's event counts. The deselection of the old item
                    // is ignored, so each change calls selectedActionHandlerChanged once.
                    if( event.getStateChange() == ItemEvent.SELECTED )
                    {
                        selectedActionHandlerChanged();
                    }
                }
            } );
    }


    public ActionHandler getSelectedActionHandler()
    {
        // The model must hold only ActionHandlers, or this cast fails.
        return (ActionHandler)m_ActionHandlerComboBox.getSelectedItem();
    }


    public void setSelectedActionHandler( ActionHandler handler )
    {
        m_ActionHandlerComboBox.setSelectedItem( handler );
    }


    // ----- running actions

    public ApplicationActionHandler getApplicationActionHandler()
    {
        return m_ApplicationActionHandler;
    }


    /**
     * Runs an action: exit and help on the application action handler, any other on the selected
     * handler. An embedded action shows in the embedded panel and keeps its handler as the
     * executing one until the panel is hidden.
     */
    protected void doAction( FrameworkAction action )
    {
        String id = (String)action.getValue( FrameworkAction.ACTION );
        Boolean embedded = (Boolean)action.getValue( FrameworkAction.EMBEDDED );
        // Exit and help go to the application handler even while an array is selected.
        ActionHandler handler = m_ApplicationActionHandler.isActionSupported( id ) ?
            m_ApplicationActionHandler : getSelectedActionHandler();

        // Disabled actions, and actions with no handler selected, are ignored without a message.
        if( !action.isEnabled() || handler == null )
        {
            return;
        }
        if( ( m_ExecutingActionHandler != null ) && handler.doesActionCancel( id ) )
        {
            // Cancelling clears the executing handler, so the rerun below does not cancel again.
            cancelExecutingActions( true );

            // The cancelled task closes on events already queued; the action runs after them.
            SwingUtilities.invokeLater( new Runnable()
                {
                    public void run()
                    {
                        doAction( action );
                    }
                } );
            return;
        }

        // Actions of the application handler never run embedded.
        if( ( handler != m_ApplicationActionHandler ) && ( embedded != null ) && embedded.booleanValue() )
        {
            EmbeddedPanel panel = getEmbeddedPanel();

            panel.setActionName( (String)action.getValue( Action.NAME ) );
            // The panel is shown before the handler runs, so the handler can fill it.
            showEmbeddedPanel( true );
            // The handler stays the executing one only if it succeeded and left the panel visible.
            if( handler.doAction( id, panel, this ) && panel.isVisible() )
            {
                m_ExecutingActionHandler = handler;
            }
            else
            {
                // Nothing was shown in the panel.
                showEmbeddedPanel( false );
            }
        }
        else
        {
            // A failure here is not reported back to the window.
            handler.doAction( id, this );
        }
    }


    /**
     * Runs the action a page link names: the reference of a listed action, or an action id such as
     * help_&lt;topic&gt;.
     */
    protected void doAction( String reference )
    {
        FrameworkAction action = (FrameworkAction)m_ActionReferences.get( reference );

        if( action == null )
        {
            // An unknown reference becomes an action with that id. It has no EMBEDDED value, so it
            // runs in its own window.
            action = new FrameworkAction( this );
            action.putValue( FrameworkAction.ACTION, reference );
        }
        doAction( action );
    }


    public ActionHandler getExecutingActionHandler()
    {
        return m_ExecutingActionHandler;
    }


    public void setExecutingActionHandler( ActionHandler handler )
    {
        m_ExecutingActionHandler = handler;
    }


    /**
     * @return whether the handler of the executing action is still in the array selector
     */
    public boolean containsExecutingActionHandler()
    {
        ComboBoxModel model = getActionHandlerModel();

        // Compares by identity, not by equals.
        for( int i = 0; ( m_ExecutingActionHandler != null ) && ( i < model.getSize() ); i++ )
        {
            if( model.getElementAt( i ) == m_ExecutingActionHandler )
            {
                return true;
            }
        }
        return false;
    }


    /**
     * Cancels the executing action.
     *
     * @param hidePanel whether the embedded panel is also hidden if the action left it showing
     */
    public void cancelExecutingActions( boolean hidePanel )
    {
        ActionHandler handler = m_ExecutingActionHandler;

        // Cleared before cancelAction, so a call made during the cancel finds nothing to cancel.
        m_ExecutingActionHandler = null;
        if( handler != null )
        {
            handler.cancelAction();
        }
        if( hidePanel && getEmbeddedPanel().isVisible() )
        {
            // The panel's content is removed before it is hidden.
            getEmbeddedPanel().removeContainer();
            getEmbeddedPanel().setVisible( false );
        }
    }


    // ----- what the window itself provides

    protected abstract boolean isActionValid( String action );

    protected abstract void loadActionDataFinished();

    public abstract void createValidAction( String category, String subcategory, FrameworkAction action );

    protected abstract void supportedActionsChanged( String category, String subcategory, Map actions );

    protected abstract void selectedActionHandlerChanged();

    protected abstract EmbeddedPanel getEmbeddedPanel();

    public abstract void showEmbeddedPanel( boolean show );

    protected abstract ThemeTabbedPane getCategoryTabPane();


    // ----- helpers

    private void addPage( String html, Object category, String title )
    {
        // A null or empty html gives no page. A page that cannot be found is traced and skipped.
        URL url = ( html == null || html.length() == 0 ) ? null : getClass().getResource( html );

        if( url != null )
        {
            m_HtmlToCategory.put( url, category );
            // When two pages share a title, the later one wins.
            m_TitleToURL.put( title, url );
        }
        else if( html != null && html.length() > 0 )
        {
            Trace.println( 79, "ActionHandlerFramework - cannot find the page " + html );
        }
    }


    private List getPageEntries( String category, String subcategory )
    {
        // Pair equality makes repeated calls for one page return the same list.
        Pair page = new Pair( category, subcategory );
        List entries = (List)m_PageEntries.get( page );

        if( entries == null )
        {
            entries = new ArrayList();
            m_PageEntries.put( page, entries );
        }
        return entries;
    }


    /**
     * The entries of a page, in order; a subcategory is left out while none of its actions is
     * enabled.
     */
    private Map getPageActions( String category, String subcategory )
    {
        Map actions = new LinkedHashMap();

        for( Iterator iter = getPageEntries( category, subcategory ).iterator(); iter.hasNext(); )
        {
            Object entry = iter.next();
            boolean listed = true;

            if( entry instanceof Map )
            {
                // A map holds the link plus the subcategory's actions. Size 1 means no actions,
                // and such a subcategory stays listed; with actions, it is listed only when at
                // least one is enabled.
                listed = ( (Map)entry ).size() == 1;
                for( Iterator values = ( (Map)entry ).values().iterator(); values.hasNext(); )
                {
                    Object value = values.next();

                    listed |= ( value instanceof FrameworkAction ) && ( (FrameworkAction)value ).isEnabled();
                }
            }
            if( listed )
            {
                // Keys are 0, 1, 2 in listing order. For example, entries A, hidden B, C give 0 to
                // A and 1 to C.
                actions.put( Integer.valueOf( actions.size() ), entry );
            }
        }
        return actions;
    }


    private boolean isSupported( String action )
    {
        ActionHandler handler = getSelectedActionHandler();

        // The application handler's actions count as supported whatever the selection.
        return m_ApplicationActionHandler.isActionSupported( action )
            || ( ( handler != null ) && handler.isActionSupported( action ) );
    }


    /**
     * @return whether the action's enabled state changed
     */
    private boolean updateEnabled( FrameworkAction action )
    {
        boolean supported = isSupported( (String)action.getValue( FrameworkAction.ACTION ) );

        if( supported == action.isEnabled() )
        {
            return false;
        }
        action.setEnabled( supported );
        return true;
    }
}
