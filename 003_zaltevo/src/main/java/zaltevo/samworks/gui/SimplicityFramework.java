package zaltevo.samworks.gui;

import zaltevo.dmv.SalsaResource;
import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.internal.SADeviceNode;
import zaltevo.samworks.engine.EmbeddedPanel;
import zaltevo.samworks.engine.FrameworkEngine;
import zaltevo.samworks.engine.FrameworkEngineException;
import zaltevo.samworks.interfaces.ActionHandler;
import zaltevo.samworks.interfaces.StatusActionHandler;
import zaltevo.samworks.uiframework.ActionHandlerFramework;
import zaltevo.samworks.uiframework.ActionHandlerListDataModel;
import zaltevo.samworks.uiframework.ActionHandlerRenderer;
import zaltevo.samworks.uiframework.FrameworkAction;
import zaltevo.samworks.uiframework.ThemeTabbedPane;
import zaltevo.shared.BytesToHexString;
import zaltevo.shared.DefaultHelpBrokerExtension;
import zaltevo.shared.FrameworkActionMap;
import zaltevo.shared.NonVersionedManagementWindow;
import zaltevo.shared.ScreenReaderSupport;
import zaltevo.trace.Trace;
import zaltevo.trace.TraceComponent;
import zaltevo.trace.TraceConstants;
import zaltevo.v0950api09.sam.util.InheritSystemThemeDialogPanel;
import zaltevo.v0950api09.shared.ApplicationLock;
import zaltevo.v0950api09.shared.DoubleIcons;
import zaltevo.v0950api09.shared.FocusHighlightBorder;
import zaltevo.v0950api09.shared.HyperlinkButton;
import zaltevo.v0950api09.shared.MessageBox;
import zaltevo.v0950api09.shared.SamSourceProvider;
import zaltevo.v0950api09.shared.Utilities;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.URL;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.accessibility.AccessibleHypertext;
import javax.help.HelpSet;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.plaf.basic.BasicSeparatorUI;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Highlighter;
import javax.swing.text.NavigationFilter;
import javax.swing.text.Position;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

public class SimplicityFramework
    extends ActionHandlerFramework
    implements ListDataListener, NonVersionedManagementWindow, SamSourceProvider
{
    // HTML comment markers that delimit the action list inside the HTML document.
    protected static final String END_ACTION_COMMENT = " end actions ";
    protected static final String START_ACTION_COMMENT = " start actions ";

    // The initial HTML tag which precedes a config / maint title in the action button.
    private static final String ACTION_BUTTON_HTML_TAGS = "<html><u>";
    private static final String COMMENT_ELEMENT_NAME = "comment";
    // Identifies the editor pane in a tab in the tab pane.
    private static final String EDITOR_PANE_COMPONENT = "editorPane";
    // Specifies the card in the card layout which corresponds to the display of the embedded panel.
    private static final String EMBEDDED_CARD = "embedded";

    // Amount of time between each attempted garbage collection.
    private static final int GARBAGE_COLLECTOR_DELAY = 10000;
    // The file extension that we're checking for to tell between external links and internal links.
    private static final String HTML_FILE_EXTENSION = ".html";
    // The tag I need to look for to tell if the content is going into a table.
    private static final String HTML_TABLE_ROW_TAG = "<tr";
    // The characters which can separate tags for parsing.
    private static final String HTML_TAG_TOKENS = "< >=";
    // How many pixels between the icon and text in the array selector buttons.
    private static final int ICON_TEXT_GAP = 2;
    // The value for the IconPlacement attribute that indicates the left placement of the icon.
    private static final String LEFT_ICON_PLACEMENT_VALUE = "left";
    private static final String METAL_LAF_CLASS_NAME = "javax.swing.plaf.metal.MetalLookAndFeel";
    private static final String MOTIF_LAF_CLASS_NAME = "com.sun.java.swing.plaf.motif.MotifLookAndFeel";
    // Specifies the card in the card layout which corresponds to the display of a non-embedded panel.
    private static final String NON_EMBEDDED_CARD = "non-embedded";
    // Specifies the card in the card layout which corresponds to the display of the summary panel.
    private static final String SUMMARY_CARD = "summary";
    // Specifies the component in the card which corresponds to the summary panel.
    private static final String SUMMARY_PANEL = "summaryPanel";

    // The normal state's status.
    private static final int NORMAL_STATUS = 3;
    // This is the height of the array selector separators
    private static final int SEPARATOR_HEIGHT = 10;
    // This is the name of the xml file that specifies our actions.
    private static final String SIMPLICITY_XML_FILE_NAME = "Simplicity.xml";
    private static final int TAB_FONT_SIZE = 11;
    private static final String TEXT_HTML_CONTENT_TYPE = "text/html";
    // Identifies the toggle panel within a tab in the tab pane.
    private static final String TOGGLE_PANEL_COMPONENT = "toggle panel";
    // How often to report the memory usage.
    private static final int TRACE_MEMORY_USAGE_DELAY_MULTIPLIER = 6;

    private static class HidingPair
    {
        private String mi_Category;
        private String mi_Action;

        public HidingPair(String category, String actionname)
        {
            mi_Category = category;
            mi_Action = actionname;
        }

        public String getCategory()
        {
            return mi_Category;
        }

        public String getAction()
        {
            return mi_Action;
        }
    }

    private static class ArrayOwnershipLookup implements FrameworkActionMap.ArrayToGroupLookup
    {
        public Object getGroupForArrayWWN(Set frameworks, byte[] wwn)
        {
            // Returns the first framework whose engine manages the given array, or null if none
            // does.
            for (Iterator fwIter = frameworks.iterator(); fwIter.hasNext();)
            {
                SimplicityFramework framework = (SimplicityFramework) fwIter.next();

                if (framework.getFrameworkEngine().isArrayWWNManaged(wwn))
                {
                    return framework;
                }
            }
            if (Trace.isTracing(79))
            {
                Trace.println(79,
                    "SimplicityFramework - could not find an instance that manages array with WWN = " + BytesToHexString.getHexString(wwn));
            }
            return null;
        }
    }

    private static final class ActionButton extends HyperlinkButton
    {
        public void setEnabled(boolean isEnabled)
        {
            // Setting the same state again does nothing. Otherwise, disabling the button also
            // hides it.
            if (isEnabled == isEnabled())
            {
                return;
            }

            // Call super's method to enable / disable this button.
            super.setEnabled(isEnabled);

            // Set the visual state of the button.
            setVisible(isEnabled);

            // Make sure that there is a separator before the button.
            Container parent = getParent();

            if (parent == null)
            {
                return;
            }

            // Is there a separator before this button.
            for (int i = 1; i < parent.getComponentCount(); ++i)
            {
                if (parent.getComponent(i).equals(this))
                {
                    if ((parent.getComponent(i - 1) instanceof JSeparator)
                        && ((JSeparator) parent.getComponent(i - 1)).isForegroundSet())
                    {
                        parent.getComponent(i - 1).setVisible(isEnabled);
                    }
                    break;
                }
            }
        }
        public void updateUI()
        {
            // The button font is a bold version of the look and feel's button font. It is set
            // before the UI is updated again so that a look and feel change keeps the bold style.
            if(UIManager.getFont("Button.font") != null)
            {
                setFont(new Font( UIManager.getFont("Button.font").getName(),
                                  Font.BOLD,
                                  UIManager.getFont("Button.font").getSize()));
            }
            super.updateUI();
        }
    }

    private static class GarbageCollectorThread extends Thread
    {
        public void run()
        {
            // Continuously perform garbage collection.
            Runtime runtime = Runtime.getRuntime();
            NumberFormat numberFormat = NumberFormat.getInstance();
            int traceMemoryUsageDelayCounter = TRACE_MEMORY_USAGE_DELAY_MULTIPLIER;

            setName("GarbageCollectorThread");

            // The application is terminating if the stop flag is true
            while (!m_Stop)
            {
                // check to see if we are tracing and every TRACE_MEMORY_USAGE_DELAY_MULTIPLER runs through
                if (Trace.isTracing(80)
                    && (++traceMemoryUsageDelayCounter >= TRACE_MEMORY_USAGE_DELAY_MULTIPLIER))
                {
                    // we're here!  report on memory and reset the multiple counter
                    traceMemoryUsageDelayCounter = 0;

                    Trace.println(80,
                        numberFormat.format(runtime.freeMemory()) + " out of " +
                        numberFormat.format(runtime.totalMemory()) + " bytes free");
                }

                try
                {
                    // Run the garbage collector and sleep for however long it takes
                    // until the next time to run the garbage collector. The sleeping
                    // is done to give the garbage collector a chance to run.
                    System.gc();
                    System.runFinalization();
                    // The loop checks the stop flag only between sleeps. After
                    // setGarbageCollectorStop it can take up to one more delay before the thread
                    // ends.
                    Thread.sleep(GARBAGE_COLLECTOR_DELAY);
                }
                catch (Exception e)
                {
                    Trace.println(79, "Exception occurred in GarbageCollectorThread");
                    Trace.printStackTrace(79, e);
                }
            }
        }
    }
    
    private static volatile boolean m_Stop = false;

    private static final String HELP_INITIAL_KEY = "add_device";
    private static final String HELP_SET_PATH = "zaltevo/samworks/help/helpset";
    private static final String INTEGRATED_HELP_INITIAL_KEY = "simplicity_using";
    private static final String ZALTEVO_STRING = "zaltevo/";
    private static final String INTEGRATED_HELP_SET_PATH = "/sam/samworks/help/helpset";
    private FrameworkAction m_AddAction;
    private FrameworkEngine m_FrameworkEngine;
    private String m_SavedTabTitle = null;

    // This panel is where the HTML for the breadcrumbs gets created.
    private JPanel m_ButtonPanel;

    ThemeTabbedPane m_CategoryTabPane;

    private JPanel m_ContentPanel;
    private JComponent m_CurrentCardPanel;
    private EmbeddedPanel m_EmbeddedPanel;
    private Action m_RestoreAction;
    private JLabel m_StatusLabel;
    private StatusActionHandler m_ActionHandler = null;

    // This is a Set containing the valid actions from getAllActions(), kept while the actions are loaded.
    private Set m_ValidActions;

    // This is list of the names of the actions in the breadcrumbs.
    private ArrayList m_BreadCrumbList;
    // This list stores the HidingPairs that will relate categories with actions that will
    // control their displayed state.
    private ArrayList m_HidableCategories;
    // True if there is an updateVisibleTabs already scheduled.
    private boolean m_IsUpdateActionsQueued = false;
    // Signifies whether or not the framework is active.
    private boolean m_IsRunning = false;
    // Storage space for the users preferences on how the UI (User Interface) looks.
    private Hashtable m_PreferenceHashtable;
    // Remember which was the last to be added so we can select it later.
    private StatusActionHandler m_LastArrayAdded = null;
    private DefaultHelpBrokerExtension m_HelpBroker;
    private NodeProvider m_NodeProvider = null;

    /**
     * The storage array node this framework belongs to.
     */
    private SADeviceNode m_SADeviceNode;

    private String m_VersionString;

    // Register the lookup that finds the framework instance managing a given array.
    static
    {
        FrameworkActionMap.registerArrayToGroupMapper( new ArrayOwnershipLookup() );
    }

    /**
     * Constructor used when the Simplicity frame is running in STANDALONE mode.
     */
    public SimplicityFramework()
    {
        super( Integer.decode( Resource.getString("DEFAULT_WIDTH") ).intValue(), 
               Integer.decode( Resource.getString("DEFAULT_HEIGHT") ).intValue(),
               true);
    }

    /**
     * Construct the frame.
     * @param nodeProvider NodeProvider instance used by FrameWorkEngine instance created here. 
     * @param sadeviceNode SADeviceNode representing the storage array this Simplicity belongs to.
     * @param versionString indicates the library and document version we run against.
     */
    public SimplicityFramework( final NodeProvider nodeProvider, SADeviceNode sadeviceNode, String versionString )
    {
        super( Integer.decode( Resource.getString("DEFAULT_WIDTH") ).intValue(), 
               Integer.decode( Resource.getString("DEFAULT_HEIGHT") ).intValue(),
               false );

        m_SADeviceNode = sadeviceNode;
        m_NodeProvider = nodeProvider;
        m_VersionString = versionString;

        try
        {
            // GUI building, which includes reading the XML, runs later on the event thread rather
            // than in the constructor's caller.
            SwingUtilities.invokeLater( new Runnable()
                {
                    public void run()
                    {
                        ImageIcon icon = Resource.getIcon( SimplicityFramework.class, "INTEGRATED_FRAMEWORK_ICON" );
                        if( icon != null )
                        {
                            SimplicityFramework.this.setIconImage( icon.getImage() );
                        }

                        updateFrameTitle();

                        initializeGUIfromXML( SIMPLICITY_XML_FILE_NAME );

                        // Open the initial setup panel once the framework becomes showing.
                        SimplicityFramework.this.addHierarchyListener
                            (
                                new HierarchyListener()
                                {
                                    public void hierarchyChanged( HierarchyEvent hierarchyEvent )
                                    {
                                        // The initial setup panel opens only when the frame
                                        // actually becomes showing. The selected handler must not
                                        // be the default one, and its status must not be any of 4,
                                        // 5, 6 or 7.
                                        if( ( hierarchyEvent.getChangeFlags() &
                                            HierarchyEvent.SHOWING_CHANGED ) != 0 &&
                                            m_ActionHandler != null &&
                                            !m_ActionHandler.isDefault() &&
                                            m_ActionHandler.getStatus() != DomainNode.STATUS_UNIDENTIFIED &&
                                            m_ActionHandler.getStatus() != DomainNode.STATUS_UNRESPONSIVE &&
                                            m_ActionHandler.getStatus() != DomainNode.STATUS_FIRMWARE_UNSUPPORTED &&
                                            m_ActionHandler.getStatus() != DomainNode.STATUS_SOFTWARE_UNSUPPORTED &&
                                            isShowing() )
                                        {
                                            // Invoke the initial tab.
                                            m_ActionHandler.getActionData( "OpenInitialSetupPanel" );
                                        }
                                    } // end hierarchyChanged()
                                }   // end anonymous HierarchyListener instance
                            ); // end addHierarchyListener() call
                    } // end run()
                } );          // end anonymous Runnable instance for invokeLater() call
        } // end try
        catch( Exception anException )
        {
            Trace.println( 79, "SimplicityFramework - initializeGUIfromXML(integrated)." );
            Trace.printStackTrace( 79, anException );
        }
    }   // end SimplicityFramework(3) constructor

    /**
     * Event triggered when an array changes status.
     */
    public void contentsChanged( ListDataEvent theEvent )
    {
        // determine what actions to perform.  get the index of the selected action handler.
        int selectedIndex = m_FrameworkEngine.indexOf( getSelectedActionHandler() );

        // check to see if the selected action handler is either before or after the indeces specified
        if( ( theEvent.getIndex0() != -1 ) &&
            ( theEvent.getIndex1() != -1 ) && 
            ( ( theEvent.getIndex0() > selectedIndex ) || ( selectedIndex > theEvent.getIndex1() ) ) )
        {
            // the action handlers in the affected range are not affecting the selected action handler.
            // update the status and the icon here.

            SwingUtilities.invokeLater( new Runnable() 
                {
                    public void run()
                    {
                        updateActionHandlerStatus();
                    }
                } );
        }
        else if( !m_IsUpdateActionsQueued )
        {
            // set the flag so I don't run this code a zillion times between event dispatching.
            m_IsUpdateActionsQueued = true;

            // we need to update quite a bit of stuff if we get a change to the selected action handler.
            // update the tabs, get our status and the icon, and make the new actions available.
            SwingUtilities.invokeLater( new Runnable()
                {
                    public void run()
                    {
                        // reset the flag to false so that contentsChanged() can update the actions after this run.
                        m_IsUpdateActionsQueued = false;
                        updateVisibleTabs();                // shows and hides tabs related to hiding pairs.
                        updateActionHandlerStatus();        // get the status of all the arrays the user is managing.
                        updateSupportedActions( false );    // add any new actions that are supported by the action handler.
                        mergeHelpSets();
                    }
                } );
        }
        if( !isStandaloneMode() )
        {
            SwingUtilities.invokeLater( new Runnable()
                {
                    public void run()
                    {
                        updateFrameTitle();
                    }
                } );
        }
    }   // end contentsChanged() method

    /**
     * Creates a new category in the tab pane.
     * @param name the name of the category
     */
    public void createActionCategory( String name, 
                                      String icon, 
                                      String uri,
                                      String tip,
                                      boolean alwaysVisible,
                                      String validAction )
    {
        super.createActionCategory( name, icon, uri, tip, alwaysVisible, validAction );

        // Create a tab panel.
        JPanel tabPanel = createTabPanel( uri );

        // Load up the icon to be used with this new tab.
        ImageIcon tabIcon = null;

        if( icon != null && getClass().getResource( icon ) != null )
        {
            tabIcon = new ImageIcon( getClass().getResource( icon ) );
        }

        // Based on the alwaysVisible, put up an entry in hidableCategories.
        if( !alwaysVisible )
        {
            m_HidableCategories.add( new HidingPair( name, validAction ) );
        }

        // Add the new tab to the end of the existing tabs.
        m_CategoryTabPane.addTab( name, tabIcon, tabPanel, tip );

        // Set the new category to be the current selected category so the actions
        // added next go here.
        m_CategoryTabPane.setSelectedTab( name );

    }   // end createActionCategory( name, icon, uri, tip, alwaysVisible, validAction) method.

    /**
     * Creates a new category with icons in the JComponent.
     * @param name the name of the category
     * @param selectedIconName 
     * @param deselectedIconName 
     * @param uri the name of the HTML page.
     * @param tip the tool tip for the tab
     * @param alwaysVisible identifies whether or not this tab is always visible
     * @param validAction the validation action which controls the tab visibility
     */
    public void createActionCategory( String name, 
                                      String selectedIconName, 
                                      String deselectedIconName,
                                      String uri,
                                      String tip, 
                                      boolean alwaysVisible,
                                      String validAction )
    {
        ImageIcon selectedTabIcon = null;
        ImageIcon deselectedTabIcon = null;

        super.createActionCategory( name, selectedIconName, deselectedIconName, uri, tip, alwaysVisible, validAction );

        // Create a tab panel.
        JPanel panel = createTabPanel( uri );

        // Load up the icons to be used with this new tab.
        if( getClass().getResource( selectedIconName ) != null )
        {
            selectedTabIcon = new ImageIcon( getClass().getResource( selectedIconName ) );
        }
        if( getClass().getResource( deselectedIconName ) != null )
        {
            deselectedTabIcon = new ImageIcon( getClass().getResource( deselectedIconName ) );
        }

        // Based on the alwaysVisible, put up an entry in hidableCategories.
        if( !alwaysVisible )
        {
            m_HidableCategories.add( new HidingPair( name, validAction ) );
        }

        // Add the new tab to the end of the existing tabs.
        m_CategoryTabPane.addTab( name, selectedTabIcon, deselectedTabIcon, panel, tip );

        // Set the new category to be the current selected category so the actions
        // added next go here.
        m_CategoryTabPane.setSelectedTab( name );
    }   // end createActionCategory( name, selectedIconName, deselectedIconName, uri, tip, alwaysVisible, validAction) method.

    /**
     * @param category
     * @param icon
     * @param action 
     */
    public void createActionDivider( String category, String icon, String action )
    {
        super.createActionDivider( category, icon, action );

        if( icon == null )
        {   // a null IconPath means to add the HTML as is.
            // A divider with a null icon path is inserted as raw HTML.
            insertHTMLInActionList( action, m_CategoryTabPane.getIndexOf( category ) );
        }
    }

    /*
     * @param defaultStatus
     */
    public void createActionHandlerStatus( String defaultStatus )
    {
        m_StatusLabel.setText( defaultStatus );
        // line up the status with the storage array selector
        getArraySelectorPanel().add( m_StatusLabel );
    }

    public void createAddAction( String name )
    {
        m_AddAction = new FrameworkAction( this );
        m_AddAction.putValue( "Action", name );
    }

    /**
     * @param hasForeground
     * @param maxWidth
     */
    public void createSeparator( boolean hasForeground, int maxWidth )
    {
        // This is the private implementation of the serparator.
        JSeparator separator = new JSeparator( SwingConstants.VERTICAL );
        separator.setUI( new ActionSeparatorUI() );
        separator.setMaximumSize( new Dimension( maxWidth, SEPARATOR_HEIGHT ) );
        separator.setMinimumSize( new Dimension( maxWidth, SEPARATOR_HEIGHT ) );
        separator.setPreferredSize( new Dimension( maxWidth, SEPARATOR_HEIGHT ) );
        // A null foreground makes ActionSeparatorUI paint nothing, which leaves blank space of the
        // separator's size.
        separator.setForeground( hasForeground ? UIManager.getColor("selector.separatorColor") : null );
        getArraySelectorPanel().add( separator );
    }

    public void createSpacer()
    {
        getArraySelectorPanel().add( Box.createHorizontalGlue() );
    }

    // This is used when loading the actions.
    // Create an action button, for the App category, 
    // or insert the action HTML, for all other categories
    public void createValidAction( String category, String subCategory, FrameworkAction action )
    {
        int index = m_CategoryTabPane.getIndexOf( category );

        // The App category has no action page. Its actions become buttons in the array selector.
        if( category.equals( "App" ) )
        {
            createArraySelectorActionButton( action );
        }
        else if( action.isEnabled() )
        {
            JComponent componentPanel;

            if( index == -1 )
            {
                // this should never happen.
                componentPanel = m_CurrentCardPanel;
            }
            else if( m_SavedTabTitle == null )
            {
                // no tab title has been saved yet, so use the card for this category.
                componentPanel = (JComponent)m_CategoryTabPane.getComponentAt( index );
            }
            else if( m_SavedTabTitle.equals( category ) )
            {
                // the saved tab title is the category that I'm trying to add to.
                componentPanel = m_CurrentCardPanel;
            }
            else
            {
                // the saved tab title isn't the same as the category I'm trying to add to,
                // so find the specific card and for this category.
                componentPanel = (JComponent)m_CategoryTabPane.getComponentAt( index );
            }

            // Entries are written only when the pane is showing this category and subcategory.
            // Pages of other categories are skipped.
            if( !isCurrentlyDisplayed( category, subCategory, (JEditorPane)findComponentByName( componentPanel, EDITOR_PANE_COMPONENT ) ) )
            {
                return;
            }
            String name = (String)action.getValue( "Name" );
            String longDescription = (String)action.getValue( "LongDescription" );
            String iconName = (String)action.getValue( "IconPath" );

            if( iconName != null )
            {
                iconName = iconName.substring( iconName.lastIndexOf( "/" ) + 1 );
            }

            String htmlCode = null;

            if( iconName == null )
            {
                // The action's hash code, written in hex, becomes part of the generated HTML.
                htmlCode = MessageFormat.format( Resource.getString( "ACTION_HTML_TEMPLATE" ),
                                                 new Object[] { Integer.toHexString( action.hashCode() ),
                                                                name, longDescription } );
            }
            else
            {
                htmlCode = MessageFormat.format( Resource.getString( "ACTION_HTML_ICON_TEMPLATE" ),
                                                 new Object[] { iconName,
                                                                Integer.toHexString(action.hashCode()),
                                                                name, longDescription });
            }

            insertHTMLInActionList( htmlCode, m_CategoryTabPane.getIndexOf( category ) );
        }
    }   // end createValidAction( category, subCategory, action ) method

    /**
     * Saves all the user's preferences and exits the framework.
     */
    public void exit()
    {
        try
        {
            // Save the bounds of the framework to be used on the next run.
            if( isStandaloneMode() )
            {
                // In standalone mode the bounds, the maximized bits and the selected item are
                // saved through the engine. Otherwise the bounds go into the shared preference
                // table.
                m_FrameworkEngine.saveBounds( getBounds() );

                // Save the maximized window state here.
                m_FrameworkEngine.saveWindowState( getExtendedState() & Frame.MAXIMIZED_BOTH );

                m_FrameworkEngine.saveItem(getSelectedActionHandler());
            } else
            {
                // Save the new bounds into the preference hashtable.
                m_PreferenceHashtable.put( "zaltevo.v0950api09.sam.main.MainFrame_BOUNDS", getBounds() );
            }
        }
        catch( Exception exception )
        {
            Trace.printStackTrace( 79, exception );
        }
        m_IsRunning = false;
        super.exit();
    }

    /**
     * Load the hyperlink that was just activated into the JEditorPane
     */
    public void hyperlinkActivated( HyperlinkEvent event )
    {
        URL description = event.getURL();
        String hashKey;
        
        // Links ending in .html load inside the pane and add a breadcrumb. Any other link
        // description is run as an action name.
        if( event.getDescription().endsWith( HTML_FILE_EXTENSION ) )
        {
            JEditorPane editorPane = (JEditorPane)event.getSource();

            loadURL( editorPane, description );

            Object o = getHtmlToCategory().get( description );
            
            if( o instanceof Pair )
            {
                hashKey = ( ( Pair )o ).getSubcategory();
            }
            else
            {
                // This should never happen: the loaded page has no subcategory in the htmlToCategory map.
                hashKey = (String)o;
                if( Trace.isTracing( 79 ) )
                {
                    Trace.println( 79, "SimplicityFramework - " +
                             "hyperlinkActivated(): should never be here - hyper link event from a HTML page, " +
                             "while there lacks of a subcategory name in htmlToCategory map." );
                }
            }

            addBreadCrumb( hashKey,
                            new AbstractAction( "Handler for array breadcrumb" ) {
                                public void actionPerformed( ActionEvent actionEvent )
                                {
                                    loadURL( (JEditorPane)event.getSource(), event.getURL() );
                                }
                            } );
            
            // After loading, the caret goes to the start of the document, highlights are removed
            // and focus moves to the first component.
            editorPane.setCaretPosition( editorPane.getDocument().getStartPosition().getOffset() );

            editorPane.getHighlighter().removeAllHighlights();
            
            // set the focus to the top of the text and search for the first link.
            getFocusTraversalPolicy().getFirstComponent( editorPane.getFocusCycleRootAncestor() ).requestFocus();
            
            if( ScreenReaderSupport.isAccessBridgeInstalled() )
            {
                SwingUtilities.invokeLater( new Runnable()
                    {
                        public void run()
                        {
                            ScreenReaderSupport.readContainer( m_CurrentCardPanel, false );
                        }
                    } );
            }
        }
        else
        {
            // Have the super-class carry out the action.
            doAction( event.getDescription() );
        }
    }   // end hyperlinkActivate() method

    public void intervalAdded( final ListDataEvent theEvent )
    {
        // Only the first index of the added range is looked at. In standalone mode it is
        // remembered so that setLastAddedSelected can select it later.
        final StatusActionHandler statusActionHandler = (StatusActionHandler)((ListModel)theEvent.getSource()).getElementAt( theEvent.getIndex0() );

        if( isStandaloneMode() )
        {
            m_LastArrayAdded = statusActionHandler;
        }
        SwingUtilities.invokeLater( new Runnable()
            {
                public void run()
                {
                    // don't update the status panel if it's already at normal status.
                    // we could be adding a normal array to a group of normal arrays.
                    if( statusActionHandler.getStatus() != NORMAL_STATUS )
                    {
                        // update the aggregate status and status icon.
                        updateActionHandlerStatus();
                    }
                    doAddActionIfNeeded();
                }
            } );
    }

    public void intervalRemoved( ListDataEvent theEvent )
    {
        SwingUtilities.invokeLater( new Runnable()
            {
                public void run()
                {
                    // update the aggregate status and status icon.
                    updateActionHandlerStatus();

                    // When no executing action handler remains after the removal, executing
                    // actions are cancelled.
                    if( !containsExecutingActionHandler() )
                    {
                        // an action handler just got removed from the local action handler,
                        // so cancel the executing actions for action handlers that don't exist
                        // anymore.
                        cancelExecutingActions( true );
                    }
                }
            } );
    }

    /**
     * This is the one and only main entry point that the application has.
     * It starts things off and that's about it.
     * @param args
     */
    public static void main( String[] args )
    {
        // set the look and feel to be that of the native OS.
        setLookAndFeel();

        // Only one instance runs per lock. A second instance shows a message and exits with status
        // 0 once that message is closed.
        if( ApplicationLock.lock() )
        {
            // do a check for a restricted platform and set the locale to be English if necessary.
            if( Utilities.isLanguageRestrictedOnPlatform() )
            {
                Locale oldLocale = Locale.getDefault();

                try
                {
                    // Only the language is forced to English. The country and variant of the
                    // previous default locale are kept. If the security manager refuses, the old
                    // locale stays.
                    Locale.setDefault( new Locale( "en", oldLocale.getCountry(), oldLocale.getVariant() ) );
                }
                catch( SecurityException exception )
                {
                    if( Trace.isTracing( 79 ) )
                    {
                        Trace.println( 79, "Can't set locale to English. Continue." );
                    }
                }
            }

            // Create the framework.
            final SimplicityFramework simplicityFramework = new SimplicityFramework();

            ImageIcon icon = Resource.getIcon( SimplicityFramework.class, "FRAMEWORK_ICON" );

            if( icon != null )
            {
                simplicityFramework.setIconImage( icon.getImage() );
            }

            simplicityFramework.setTitle( Resource.getString( "FRAMEWORK_TITLE" ) );

            if( args.length > 0 )
            {
                simplicityFramework.parseArguments( args );
            }

            // Run the initialize items on the event thread using invokeLater().
            SwingUtilities.invokeLater( new Runnable()
                {
                    public void run()
                    {
                        // start up the garbage collector on a separate thread.
                        new GarbageCollectorThread().start();

                        // Initialize the framework.
                        simplicityFramework.initializeGUIfromXML( SIMPLICITY_XML_FILE_NAME );

                        simplicityFramework.show();
                    }
                } );    // end anonymous Runnable instance setup

        } // end if( ApplicationLock.lock() )
        else
        {
            // The application is already running, so tell the user.
            MessageBox messageBox = new MessageBox( null,
                                                    Resource.getString( "APP_ALREADY_RUNNING_TITLE" ),
                                                    Resource.getString( "APP_ALREADY_RUNNING_MESSAGE" ),
                                                    MessageBox.INFORMATION,
                                                    MessageBox.OK,
                                                    MessageBox.DEFAULT_FIRST );

            // Just quit immediately when the user dismisses the information MessageBox.
            messageBox.addWindowListener( 
                new WindowAdapter() 
                {
                    public void windowClosed( WindowEvent event ) {
                        System.exit( 0 );
                    }
                } );

            messageBox.setVisible( true );
        }
    }   // end main() method

    /**
     * Method responsible for stopping the GarbageThread
     */
    public void setGarbageCollectorStop()
    {
        m_Stop = true;
    }

    /**
     * Show the embedded panel or the non-embedded panel.
     */
    public void showEmbeddedPanel( boolean canShow )
    {
        // Only do this if it's opposite to the current action.
        if( canShow == isEmbeddedPanelShowing() )
        {
            return;
        }

        if( canShow )
        {
            ( (CardLayout)m_CurrentCardPanel.getLayout() ).show( m_CurrentCardPanel, EMBEDDED_CARD );
        }
        else
        {
            ( (CardLayout)m_CurrentCardPanel.getLayout() ).show( m_CurrentCardPanel, NON_EMBEDDED_CARD );
        }
        if( ScreenReaderSupport.isAccessBridgeInstalled() )
        {
            SwingUtilities.invokeLater( new Runnable() 
                {
                    public void run()
                    {
                        ScreenReaderSupport.readContainer( m_CurrentCardPanel, false );
                    }
                } );
        }

    }
    
    /**
     * @return whether or not the framework is active.
     */
    public boolean isRunning()
    {
        return m_IsRunning;
    }

    /**
     * Starts the framework at the given location.
     */
    public void start( final int x, final int y )
    {
        m_IsRunning = true;

        if( !isVisible() )
        {
            setLocation( x, y );

            SwingUtilities.invokeLater( new Runnable() 
                {
                    public void run()
                    {
                        setVisible( true );
                    }
                } );
        }
    }

    /**
     * Starts the framework with the given UI preferences.
     */
    public void start(Hashtable uiPrefs)
    {
        // The framework is already running.
        if (m_IsRunning)
        {
            return;
        }

        // Allow the framework to start.
        m_IsRunning = true;

        // Save the UI preferences as soon as possible so they can be used throughout.
        m_PreferenceHashtable = uiPrefs;

        // The help broker restores its preferences from the table that was just stored.
        if (m_HelpBroker != null)
        {
            m_HelpBroker.setPreferenceHashtable(m_PreferenceHashtable);
            m_HelpBroker.restorePreferences();
        }

            // Loading the quick start page
            setSelectedActionHandler((ActionHandler)m_FrameworkEngine.elementAt(1));


        if (!isVisible())
        {
            // Verify that there was a previous setting of the bounds.
            Rectangle bounds = (Rectangle)m_PreferenceHashtable.get("zaltevo.v0950api09.sam.main.MainFrame_BOUNDS");

            // With no saved bounds, the window is centered at the default size.
            if (bounds != null)
            {
                setBounds(bounds);
            }
            else
            {
                setBounds( calculateCenterBounds( Integer.decode( Resource.getString("DEFAULT_WIDTH")).intValue(), 
                           Integer.decode( Resource.getString("DEFAULT_HEIGHT")).intValue() ) );
            }

            SwingUtilities.invokeLater( new Runnable() 
                {
                    public void run()
                    {
                        setVisible(true);
                        toFront();
                    }
                } );
        }
    }

    /**
     * Closes the framework window if it is visible.
     */
    public void stop()
    {
        SwingUtilities.invokeLater( new Runnable() 
            {
                public void run()
                {
                    if (isVisible())
                    {
                        // The window is closed by posting a closing event, so the normal close
                        // listeners run.
                        dispatchEvent(new WindowEvent(SimplicityFramework.this, WindowEvent.WINDOW_CLOSING));
                    }
                }
            } );
    }

    /**
     * Runs later on the event thread. Only standalone mode selects the remembered handler, and the
     * reference is cleared once it has been selected.
     */
    public synchronized void setLastAddedSelected()
    {
        SwingUtilities.invokeLater( new Runnable()
            {
                public void run()
                {
                    if( isStandaloneMode() && ( m_LastArrayAdded != null ) )
                    {
                        setSelectedActionHandler( m_LastArrayAdded );
                        m_LastArrayAdded = null;
                    }
                }
            } );
    }

    protected void supportedActionsChanged( String category, String subCategory, Map actions )
    {
        int index = m_CategoryTabPane.getIndexOf( category );

        if( category.equals( "App" ) )
        {
            // The App category has no action list page.
            return;
        }

        // The card panel is picked the same way as in createValidAction. When the category is the
        // tab that is currently shown, the current card panel is used; otherwise the panel stored
        // at the tab's index is used.
        JComponent componentPanel = null;

        if( index == -1 )
        {
            // this should never happen.
            componentPanel = m_CurrentCardPanel;
        }
        else if( m_SavedTabTitle == null )
        {
            componentPanel = (JComponent)m_CategoryTabPane.getComponentAt( index );
        }
        else if( m_SavedTabTitle.equals( category ) )
        {
            componentPanel = m_CurrentCardPanel;
        }
        else
        {
            componentPanel = (JComponent)m_CategoryTabPane.getComponentAt( index );
        }
        JEditorPane editorPane = (JEditorPane)findComponentByName( componentPanel, EDITOR_PANE_COMPONENT );

        if( !isCurrentlyDisplayed( category, subCategory, editorPane ))
        {
            return;
        }

        HTMLDocument document = (HTMLDocument) editorPane.getDocument();

        try
        {
            int startOffset = getActionStartOffset( editorPane );

            // The range between the end of the start-actions comment and the start of the
            // end-actions comment is removed. The current actions are then inserted again at the
            // end-actions comment. If either comment is missing, its offset is -1 and the remove
            // throws BadLocationException, which is only traced.
            document.remove( startOffset, getActionEndOffset( editorPane ) - startOffset );
        }
        catch (BadLocationException e)
        {
            Trace.printStackTrace( 79, e );
        }
        // Each value in the map is handled by its type. A FrameworkAction becomes an action entry,
        // a String is inserted as HTML, and for a nested Map only its first value is used, and
        // only if that value is a String.
        for (Iterator iter = actions.values().iterator(); iter.hasNext();)
        {
            Object next = iter.next();

            if (next instanceof FrameworkAction)
            {
                createValidAction(category, subCategory, (FrameworkAction) next);
            }
            else if (next instanceof String)
            {
                insertHTMLInActionList( (String)next, m_CategoryTabPane.getIndexOf( category ) );
            }
            else if (next instanceof Map)
            {
                Map tabMap = (Map) next;
                Iterator tabIter = tabMap.values().iterator();

                // Only the first entry of the map is inserted.
                if (tabIter.hasNext())
                {
                    Object tabContentHTML = tabIter.next();

                    if (tabContentHTML instanceof String)
                    {
                        insertHTMLInActionList( (String)tabContentHTML, m_CategoryTabPane.getIndexOf( category ) );
                    }
                }
            }
        }
    }   // end supportedActionsChanged() method.

    /**
     * Executes the action and, for embedded actions, rebuilds the breadcrumbs.
     */
    protected void doAction(FrameworkAction action)
    {
        String category = (String) action.getValue("Category");
        Boolean value = (Boolean) action.getValue("Embedded");

        if (!isEnabled())
        {
            if (Trace.isTracing(79))
            {
                Trace.println(79, "SimplicityFramework - ignoring received action request while framework disabled (due to a modal child window) - action was " + action);
            }
            // Can't work with the framework when we're disabled (a modal dialog is on the screen).
            return;
        }

        // Check to see if the category for this action exists yet. If it does make sure
        // it's visible.
        if (m_CategoryTabPane.getIndexOf(category) >= 0
                && !category.equals(m_CategoryTabPane.getTitleAt(m_CategoryTabPane.getSelectedIndex())))
        {
            m_CategoryTabPane.setSelectedTab(category);
        }

        // Call super's execute action.
        super.doAction(action);

        // When the getExecutingActionHandler() is not null, a request for submitting a dialog to the user has been issued.
        if ((getExecutingActionHandler() != null) && value != null && value.booleanValue())
        {
            // clear out the button panel so we can add a new row of buttons.
            m_ButtonPanel.removeAll();
            m_BreadCrumbList.clear();

            JComponent container = findComponentByName( (JComponent) m_CategoryTabPane.getSelectedComponent(), TOGGLE_PANEL_COMPONENT );

            if( container != null )
            {
                // Get the reference to the editor pane.
                JEditorPane editorPane = (JEditorPane)findComponentByName( container, EDITOR_PANE_COMPONENT );

                if (editorPane == null)
                {
                    // The breadcrumb panel and list are cleared whenever there is no editor pane,
                    // even though they were already cleared just above.
                    m_ButtonPanel.removeAll();
                    m_BreadCrumbList.clear();
                    m_CurrentCardPanel.getParent().validate();
                    m_CurrentCardPanel.getParent().repaint();
                    return;
                }

                if (category != null)
                {
                    createBreadCrumb(category, editorPane);
                }

                String subCategory = null == action ? null : (String) action.getValue("Subcategory");

                if (subCategory != null)
                {
                    createBreadCrumb(subCategory, editorPane);
                }
            }

            String componentString = (String) action.getValue("ContentTitle");

            addBreadCrumb(componentString, null );
        }
    }   // end doAction( FrameworkAction ) method.

    protected static JComponent findComponentByName(JComponent container, String componentName)
    {
        if (componentName.equals(container.getName()))
        {
            return container;
        }

        int count = container.getComponentCount();

        for (int i = 0; i < count; i++)
        {
            JComponent component = findComponentByName((JComponent) container.getComponent(i), componentName);
            if( component != null )
            {
                return component;
            }
        }
        return null;
    }


    /**
     * @return Returns the categoryTabPane.
     */
    protected ThemeTabbedPane getCategoryTabPane()
    {
        return m_CategoryTabPane;
    }

    /**
     * @return Returns the embeddedPanel.
     */
    protected EmbeddedPanel getEmbeddedPanel()
    {
        return m_EmbeddedPanel;
    }

    protected void initializeGUI( String helpSetPath, String initialHelpKey )
    {
        super.initializeGUI( helpSetPath, initialHelpKey );

        // Initialize the components.
        initComponents();

        // Add the embedded panel to the content panel.
        m_ContentPanel.add( getEmbeddedPanel(), BorderLayout.CENTER );

        // Loads the theme constants.
        applyTheme();

        // Save this for later.
        m_HelpBroker = getHelpBroker();

        initializeFrameworkEngine();

        if( isStandaloneMode() )
        {
            // do restore processing for the Simplicity bounds here.
            Rectangle bounds = m_FrameworkEngine.getSavedBounds();
            Rectangle calculatedBounds = calculateCenterBounds( Integer.decode( Resource.getString("DEFAULT_WIDTH") ).intValue(), 
                           Integer.decode( Resource.getString("DEFAULT_HEIGHT") ).intValue() );

            if( bounds != null )
            {
                setBounds( bounds );
            }
            else
            {
                setBounds( calculatedBounds );
            }

            // Get the saved window state (minimized, maximized, etc.)
            Integer windowState = m_FrameworkEngine.getSavedWindowState();
    
            if( windowState != null )
            {
                // Check to see if both of the maximized flags are set. The horizontal and vertical
                // flags are set independent of one another.
                if( ( windowState.intValue() & ( Frame.MAXIMIZED_HORIZ | Frame.MAXIMIZED_VERT ) ) == ( Frame.MAXIMIZED_HORIZ | Frame.MAXIMIZED_VERT ) )
                {
                    setBounds( calculatedBounds );
                }
                setExtendedState( windowState.intValue() );
            }
        }
        // end saved bounds restore processing

        // Make a copy of this set since the set returned is read-only.
        m_ValidActions = new HashSet( m_FrameworkEngine.getAllActions() );

        // Set the model for the framework.
        ActionHandlerListDataModel model = new ActionHandlerListDataModel( m_FrameworkEngine );
        // Listen to changes in the action handler model.
        model.addListDataListener( this );
        setActionHandlerModel( model );

        // The renderer is provided with a table of status icons.
        setActionHandlerRenderer( new ActionHandlerRenderer( loadStatusIcons() ) );

        // The selection is cleared before the combo box listener is attached, and only then is the
        // saved item restored. That way the restore reaches selectedActionHandlerChanged as a real
        // change.
        if( isStandaloneMode() )
        {
            setSelectedActionHandler( null );
        }
        addItemListenerToActionHandlerComboBox();
        if( isStandaloneMode() )
        {
            // do restore processing for selected array here.
            Object object = m_FrameworkEngine.getSavedItem();

            // If an array selected was not found.
            if( object == null )
            {
                // Generic page with Add button will be show.
                object = m_FrameworkEngine.firstElement();
            }
            setSelectedActionHandler((ActionHandler)object);
        }
        // end selected array restore processing
    }   // end initializeGUI() method

    protected void initializeGUIfromXML( String newXMLFileName )
    {
        if( isStandaloneMode() )
        {
            initializeGUI( HELP_SET_PATH, HELP_INITIAL_KEY );
            loadActionData( newXMLFileName, new SaxEventHandler( this, "standalone" ) );
        }
        else 
        {
            initializeGUI( ZALTEVO_STRING + m_VersionString + INTEGRATED_HELP_SET_PATH, INTEGRATED_HELP_INITIAL_KEY );
            loadActionData( newXMLFileName, new SaxEventHandler( this, "integrated" ) );
        }

        // Show the first tab initially.
        m_CategoryTabPane.setSelectedIndex( 0 );

        updateActionHandlerStatus();

        // If the ActionsHandler in the framework is default, add a new array...
        doAddActionIfNeeded();
    }

    /**
     * This is called when the selected array in the combo box has been changed by the user.
     */
    protected void selectedActionHandlerChanged()
    {
        // Selecting a new handler always goes back to the first tab, but only once tabs exist.
        if( ( m_CategoryTabPane != null ) &&
            ( m_CategoryTabPane.getComponentCount() > 0 ) &&
            ( m_CategoryTabPane.getTabCount() > 0 ) )
        {
            m_CategoryTabPane.setSelectedIndex( 0 );
        }

        SwingUtilities.invokeLater( new Runnable()
            {
                public void run()
                {
                    // We must monitor status changes.
                    StatusActionHandler oldArray = m_ActionHandler;

                    m_ActionHandler = (StatusActionHandler)getSelectedActionHandler();

                    // Panels of the previous handler are closed only when the selection really
                    // changed and the previous handler was not the default one.
                    if( ( oldArray != null ) && ( oldArray != m_ActionHandler ) && !oldArray.isDefault() )
                    {
                        // destroy previous panels in EmbeddedPanel.
                            oldArray.doAction( "CloseAllPanels", SimplicityFramework.this );
                    }

                    // Let the action handler do any necessary background work.
                    m_ActionHandler.activate();
                    // Specify the Help Set to be used.
                    mergeHelpSets();
                
                    // The summary panel is found by name. It must be removed before the new one is
                    // added, otherwise each selection would add another card.
                    JComponent summaryPanel = findComponentByName(m_CurrentCardPanel, SUMMARY_PANEL);
        
                    if (summaryPanel != null)
                    {
                        // remove the summary panel from the cards.
                        m_CurrentCardPanel.remove( summaryPanel );
                    }

                    // Switch and populate the summary panel if an array is associated to it.
                    if( !m_ActionHandler.isDefault() )
                    {
                        JPanel summary = m_ActionHandler.getSummaryPanel();
                
                        // This name must be set because this is how we find this panel to replace it if we switch selection.
                        summary.setName( SUMMARY_PANEL );
        
                        // Add the newly created summary panel.
                        m_CurrentCardPanel.add( summary, SUMMARY_CARD );
        
                        ( (CardLayout)m_CurrentCardPanel.getLayout() ).show( m_CurrentCardPanel, SUMMARY_CARD );


                        // In standalone mode a status of 4 triggers a link refresh in place of
                        // opening the initial setup panel.
                        if( isStandaloneMode() && ( m_ActionHandler.getStatus() == DomainNode.STATUS_UNRESPONSIVE ) )
                        {
                            // refresh the array's link.
                            m_ActionHandler.doAction( "refreshLink", JOptionPane.getFrameForComponent(
                                                                        SimplicityFramework.this ) );
                        }
                        else if( m_ActionHandler.getStatus() != DomainNode.STATUS_UNIDENTIFIED &&
                                 m_ActionHandler.getStatus() != DomainNode.STATUS_UNRESPONSIVE &&
                                 m_ActionHandler.getStatus() != DomainNode.STATUS_FIRMWARE_UNSUPPORTED &&
                                 m_ActionHandler.getStatus() != DomainNode.STATUS_SOFTWARE_UNSUPPORTED &&
                                 isShowing() )
                        {
                            // Invoke the initial tab when active.
                            m_ActionHandler.getActionData( "OpenInitialSetupPanel" );

                            m_CategoryTabPane.getSelectedComponent().requestFocus();
                        }
                        
                    }
        
                    if( ScreenReaderSupport.isAccessBridgeInstalled() )
                    {
                        SwingUtilities.invokeLater( new Runnable() 
                            {
                                public void run()
                                {
                                    ScreenReaderSupport.readContainer( m_CurrentCardPanel, true );
                                }
                            } );
                    }
                }
            } );
    }

    protected void setValidActions( Set validActions )
    {
        m_ValidActions = validActions;
    }
    
    // Validates an action to determine whether it can be executed.
    protected boolean isActionValid( String action )
    {
        // The set is null once loadActionDataFinished has run. After that, every validation fails
        // and a trace is written.
        if( m_ValidActions == null )
        {
            Trace.println( 54,
                "Actions cannot be validated after startup." );
            return false;
        }
        else
        {
            // An action is valid if it was listed at startup or if the application action handler
            // supports it.
            return m_ValidActions.contains( action ) || getApplicationActionHandler().isActionSupported( action );
        }
    }

    protected boolean isEmbeddedPanelShowing()
    {
        return m_ContentPanel.isShowing();
    }

    /**
     * This drops the action set once loading is done. Later validations then fail.
     */
    protected void loadActionDataFinished()
    {
        // Actions are no longer needed and taking up serious space.
        m_ValidActions = null;
    }

    /**
     * Loads the array status icons.
     */
    protected Map loadStatusIcons()
    {
        // A hash map to store the icons.
        Map iconsTable = new HashMap();

        // Create status icons using bundle resources.
        Icon unsupportedArray = SalsaResource.getIcon( getClass(), "ICON_UNSUPPORTED_ARRAY" );
        Icon firmwareUnsupportedArray =
            SalsaResource.getIcon( getClass(), "ICON_FIRMWARE_UNSUPPORTED_ARRAY" );
        Icon softwareUnsupportedArray =
            SalsaResource.getIcon( getClass(), "ICON_SOFTWARE_UNSUPPORTED_ARRAY" );

        // Both icons are being swapped in the swap period.
        DoubleIcons swFailedUnsupportedSupportedIcon =
            new DoubleIcons( unsupportedArray, softwareUnsupportedArray, 1 );

        // Both icons are being swapped in the swap period.
        DoubleIcons fwFailedUnsupportedSupportedIcon =
            new DoubleIcons( unsupportedArray, firmwareUnsupportedArray, 1 );

        // Status numbers are mapped to their icons. Statuses 5 and 7 each alternate between two
        // icons.
        iconsTable.put( Integer.valueOf( 3 ),
                SalsaResource.getIcon( getClass(), "ICON_STORAGE_ARRAY_OPTIMAL" ) );

        iconsTable.put( Integer.valueOf( 2 ),
                SalsaResource.getIcon( getClass(), "ICON_STORAGE_ARRAY_NEEDS_ATTENTION" ) );

        iconsTable.put( Integer.valueOf( 4 ),
                SalsaResource.getIcon( getClass(), "ICON_STORAGE_ARRAY_NO_RESPONSE" ) );

        iconsTable.put( Integer.valueOf( 5 ), fwFailedUnsupportedSupportedIcon );

        iconsTable.put( Integer.valueOf( 7 ), swFailedUnsupportedSupportedIcon );

        iconsTable.put( Integer.valueOf( 1 ),
            SalsaResource.getIcon( getClass(), "ICON_STORAGE_ARRAY_FIXING" ) );
        
        iconsTable.put( Integer.valueOf( 0 ),
                SalsaResource.getIcon( getClass(), "ICON_INITIALIZATION" ) );

        iconsTable.put( Integer.valueOf( 6 ),
            SalsaResource.getIcon( getClass(), "ICON_UNIDENTIFIED_DEVICE" ) );

        return iconsTable;
    }

    /**
     * Load the HTML / XHTML page from the URL.
     *
     * @param editorPane The editor pane to receive the HTML page.
     * @param url The URL of the page needing loaded.
     */
    protected void loadURL( JEditorPane editorPane, URL url )
    {
        // Save off the current cursor of the editor pane.
        Cursor startCursor = editorPane.getCursor();

        // Set the cursor to be in the wait state.
        Cursor newCursor = Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR );

        // This would be used when we stop loading the page to gracefully fallback
        // to what our state was before we entered this method.
        Document fallbackDocument = editorPane.getDocument();

        // Set the wait cursor on the Editor Pane.
        editorPane.setCursor( newCursor );

        try
        {
            // Reloading the page already shown is skipped, so the category actions are not
            // rebuilt. The style sheet rule is still added again.
            if( editorPane.getPage().sameFile( url ) )
            {
                // the user hit the same link and we're in the exact page of that.
            }
            else
            {
                // New place to go to, so load it and perform the other new page stuff.
                editorPane.setPage( url );

                // After a new page loads, the actions for its category are refreshed. A Pair marks
                // a subcategory page and a plain String marks a main category page.
                Object obj = getHtmlToCategory().get( url );

                if( obj != null )
                {
                    if( obj instanceof Pair )
                    {
                        // this is a subcategory page.
                        updateCategoryActions( ( (Pair)obj ).getCategory(), ( (Pair)obj ).getSubcategory(), true );
                    }
                    else
                    {
                        // this is a main category page.
                        updateCategoryActions( (String)obj, null, true );
                    }
                }
            }
            
            if( InheritSystemThemeDialogPanel.STYLE_SHEET_STRING != null )
            {
                ((HTMLDocument)editorPane.getDocument()).getStyleSheet()
                    .addRule(InheritSystemThemeDialogPanel.STYLE_SHEET_STRING);
            }
        }
        catch( IOException ioe )
        {
            // set the fall back document on the editor pane.
            editorPane.setDocument( fallbackDocument );
            Trace.println( 79, "gotoLink - Could not load URL \"" + url + "\"" );
            Trace.printStackTrace( 79, ioe );
        }
        finally
        {
            // Return the cursor back to the way it was going in.
            editorPane.setCursor( startCursor );
        }
    }

    /**
     * Simple routine that determines the LookAndFeel to be used.
     */
    protected static void setLookAndFeel()
    {
        try
        {
            // don't override a System property.
            if( System.getProperty( "swing.defaultlaf" ) == null )
            {
                // Use the native LookAndFeel unless it is Metal, in which case use Motif.
                String classForLaf = UIManager.getSystemLookAndFeelClassName();

                if( classForLaf.compareTo( METAL_LAF_CLASS_NAME ) != 0 )
                {
                    UIManager.setLookAndFeel( classForLaf );

                    // fix Motif LAF to handle Shift-Arrow keys as native Windows would.
                    if( classForLaf.compareTo( MOTIF_LAF_CLASS_NAME ) == 0 )
                    {
                        UIManager.put( "Tree.changeSelectionWithFocus", Boolean.TRUE );
                    }
                }
                else
                {
                    // Attempt to set the Motif L&F 
                    UIManager.setLookAndFeel( MOTIF_LAF_CLASS_NAME );

                    UIManager.put( "Tree.changeSelectionWithFocus", Boolean.TRUE );
                }
            }
        }
        catch( UnsupportedLookAndFeelException ulafe )
        {
            // L&F not allowed on this platform by the JDK.
            if( Trace.isTracing( 79 ) )
            {
                Trace.printf( 79, "L&F not allowed on this platform: %s\n", ulafe.toString() );
            }
        }
        catch( ClassNotFoundException cnfe )
        {
            // Class not found so L&F not available.
            if( Trace.isTracing( 79 ) )
            {
                Trace.printf( 79, "L&F class not found: %s\n", cnfe.toString() );
            }
        }
        catch( InstantiationException ie )
        {
            // Unable to instantiate the L&F class.
            if( Trace.isTracing( 79 ) )
            {
                Trace.printf( 79, "Unable to instantiate L&F class: %s\n", ie.toString() );
            }
        }
        catch( IllegalAccessException newIllegalAccess )
        {
            // L&F class was not accessible.
            if( Trace.isTracing( 79 ) )
            {
                Trace.printf( 79, "L&F class not accessible: %s\n",
                    newIllegalAccess.toString() );
            }
        }
        catch( Exception e )
        {
            // Some other exception has been encountered while trying to set the L&F.
            if( Trace.isTracing( 79 ) )
            {
                Trace.printf( 79, "Unidentified error loading L&F: %s\n", e.toString() );
            }
        }
    }   // end setLookAndFeel() method.

    /**
     * Updates the overall status of all the arrays the user is managing.
     * Displays a status string followed by an icon.
     */
    protected final void updateActionHandlerStatus()
    {
        ListModel actionHandlers = m_FrameworkEngine;

        int non_optimal = 0;
        int total_number_of_arrays = actionHandlers.getSize();

        String status = null;
        Icon icon = null;

        // only check if I really need this:
        if( ( total_number_of_arrays == 1 ) && ( (ActionHandler)actionHandlers.getElementAt( 0 ) ).isDefault() )
        {
            // the default case:  don't display a status.
            status = null;
            icon = null;
        }
        else
        {
            // count all the arrays we're managing which aren't optimal. The default entry, kept
            // beside the array in integrated mode, is no array.
            for( int i = 0; i < actionHandlers.getSize(); i++ )
            {
                if( ( (ActionHandler)actionHandlers.getElementAt( i ) ).isDefault() )
                {
                    --total_number_of_arrays;
                }
                else if( ( (StatusActionHandler)actionHandlers.getElementAt( i ) ).getStatus() !=
                    NORMAL_STATUS )
                {
                    ++non_optimal;
                }
            }

            // check the various cases to put up an icon and a string to specify the aggregate status.
            if( ( non_optimal <= 0 ) && ( total_number_of_arrays == 1 ) )
            {
                // the case of a single array in a state of optimal.
                status = Resource.getString( "ARRAY_IS_OPTIMAL" );
                icon = UIManager.getIcon( "selector.optimalIcon" );
            }
            else if( ( non_optimal <= 0 ) && ( total_number_of_arrays > 1 ) )
            {
                // the case of multiple arrays in a state of optimal.
                status = Resource.getString( "ALL_ARRAYS_OPTIMAL" );
                icon = UIManager.getIcon( "selector.optimalIcon" );
            }
            else if( ( non_optimal == 1 ) && ( total_number_of_arrays == 1 ) )
            {
                // the case of a single array in a state of non-optimal.
                status = Resource.getString( "ARRAY_IS_NON_OPTIMAL" );
                icon = UIManager.getIcon( "selector.nonOptimalIcon" );
            }
            else if( ( non_optimal == 1 ) && ( total_number_of_arrays > 1 ) )
            {
                // the case of one out of many arrays in a state of non-optimal.
                status = Resource.getString( "ONE_ARRAY_NON_OPTIMAL" );
                icon = UIManager.getIcon( "selector.nonOptimalIcon" );
            }
            else
            {   // more than one non-optimal state.
                status = MessageFormat.format( Resource.getString( "ARRAYS_NON_OPTIMAL" ),
                                               new Object[] { Integer.valueOf( non_optimal ) } );
                icon = UIManager.getIcon( "selector.nonOptimalIcon" );
            }
        }

        // align the text and the icon and set it on the status label.
        m_StatusLabel.setText( status );
        m_StatusLabel.setHorizontalTextPosition( SwingConstants.LEADING );
        m_StatusLabel.setIcon( icon );
    }

    /**
     * Creates the framework engine for the standalone or the integrated case.
     */
    private void initializeFrameworkEngine()
    {
        try
        {
            if( isStandaloneMode() )
            {
                // Create listener to listen for shutdown by the user.
                FrameworkCouplerShutdownListener windowListener = new FrameworkCouplerShutdownListener( this );
    
                m_FrameworkEngine = new FrameworkEngine( this, m_HelpBroker,
                                                         Resource.getString( "NO_DEVICES_LABEL" ),
                                                         windowListener );
            }
            else
            {
                m_FrameworkEngine = new FrameworkEngine( this, m_HelpBroker,
                                                         Resource.getString( "NO_DEVICES_LABEL" ),
                                                         m_NodeProvider, m_SADeviceNode );
            }                                     
        }
        catch( FrameworkEngineException exception )
        {
            Trace.println( 79, "SimplicityFramework - error initializing FrameworkEngine." );
            Trace.printStackTrace( 79, exception );

            // Hide the splash screen so it doesn't cover the message box.
            hideSplashScreen();

            // If the engine cannot start, the error is shown and the process exits with -1 once
            // the message is closed. The splash screen is hidden first so it does not cover the
            // message.
            MessageBox messageBox = new MessageBox( JOptionPane.getFrameForComponent( this ),
                                                    Resource.getString( "TITLE_STARTING_ENGINE" ),
                                                    exception.getLocalizedMessage(),
                                                    MessageBox.ERROR,
                                                    MessageBox.OK,
                                                    MessageBox.DEFAULT_FIRST );
            // quit the Simplicity immediately when the user is acknowledged.
            messageBox.addWindowListener(
                new WindowAdapter()
                {
                    public void windowClosed( WindowEvent event )
                    {
                        System.exit( -1 );
                    }
                } );

            messageBox.setVisible( true );
        }
    }

    /**
     * When the current action handler can display help set from other packages (e.g. AMW help, etc)
     * merge them with the Simplicity basic help set.
     */
    private void mergeHelpSets()
    {
        if( ( m_ActionHandler != null ) && !m_ActionHandler.isDefault() )
        {
            // A non-default handler supplies its own help set and topic to merge. Otherwise the
            // basic help set alone is used.
            useHelpSet( (HelpSet)m_ActionHandler.getActionData( "getHelpSet" ),
                                  (String)m_ActionHandler.getActionData( "getAMWHelpTopic" ) );
        }
        else
        {
            useHelpSet( null, null );
        }
    }

    private void parseArguments( String[] args )
    {
        boolean useTrace = false;
        boolean impropperArgs = false;
        String traceFileName = null;
        int[] traceComps = null;

        for( int i = 0; i < args.length; ++i )
        {
            if( args[i].equalsIgnoreCase( Resource.getString( "TRACE_ARGUMENT" ) ) )
            {
                ++i;

                // The trace flag needs a value after it. A missing or non-numeric value prints the
                // component list and exits with -1 once all arguments have been read.
                if( args.length == i )
                {
                    // there's no argument to follow so print
                    // the usage message and exit.
                    impropperArgs = true;
                }
                else
                {
                    if( args[i].equalsIgnoreCase( Resource.getString( "TRACE_ALL" ) ) )
                    {
                        // An empty array requests all trace components, and an array holding only
                        // 79 requests the errors component. Any other value must parse as a single
                        // component number.
                        traceComps = new int[0];
                    }
                    else if( args[i].equalsIgnoreCase( Resource.getString( "TRACE_ALL_ERRORS" ) ) )
                    {
                        traceComps = new int[] { 79 };
                    }
                    else
                    {
                        traceComps = new int[1];
                        try
                        {
                            traceComps[0] = Integer.parseInt( args[i] );
                        }
                        catch( NumberFormatException e )
                        {
                            impropperArgs = true;
                            // keep parsing the remaining arguments; the usage is printed afterwards.
                            continue;
                        }
                    }
                    useTrace = true;
                }
            }
            else if( args[i].equalsIgnoreCase( Resource.getString( "TRACE_FILE_ARGUMENT" ) ) )
            {
                ++i;

                if( args.length > i )
                {
                    traceFileName = args[i];
                }
            }
        }
        if( impropperArgs )
        {
            for( int i = 0; i < TraceConstants.TRACE_COMPONENTS.length; ++i )
            {
                TraceComponent tc = TraceConstants.TRACE_COMPONENTS[i];

                System.out.println( tc.getComponentID() + " - " + tc.getComponentTag() + " - " + tc.getComponentName() );
            }
            System.exit( -1 );
        }

        if( useTrace )
        {
            try
            {
                Trace.getTrace().enableComponents( traceComps, traceFileName );
            }
            catch( IllegalArgumentException e )
            {
                // An invalid component number names traceComps[0] in the message. The
                // all-components case is an empty array, so it is not reported here.
                System.out.println( MessageFormat.format( Resource.getString( "TRACE_INVALID_COMPONENT" ),
                                                          new Object[] { Integer.valueOf( traceComps[0] ) } ) );
                System.out.println( Resource.getString( "USAGE_MESSAGE" ) );
                System.exit( -1 );
            }
            catch( IOException e )
            {
                // A null or empty component array means all components were requested, so the
                // message names only the file.
                if( traceComps == null || traceComps.length == 0 )
                {
                    System.out.println( MessageFormat.format( Resource.getString( "TRACE_ERROR_ON_ALL_COMPONENTS" ),
                                                              new Object[] { traceFileName } ) );
                }
                else
                {
                    System.out.println( MessageFormat.format( Resource.getString( "TRACE_ERROR_ON_COMPONENT" ),
                                                              new Object[] { Integer.valueOf( traceComps[0] ), traceFileName } ) );
                }
                System.out.println( Resource.getString( "USAGE_MESSAGE" ) );
                System.exit( -1 );
            }
        }
    }

    private void createArraySelectorActionButton( FrameworkAction action )
    {
        // Button used to perform the action.
        JButton actionButton = new ActionButton();

        String iconPlacement = (String)action.getValue( "IconPlacement" );
        String icon = (String)action.getValue( "IconPath" );

        if( !isStandaloneMode() )
        {
            actionButton.setForeground( UIManager.getColor( "header.textColor" ) );
        }

        getArraySelectorPanel().add( actionButton );
        actionButton.setAction( action );

        if( icon != null )
        {
            action.putValue( Action.SMALL_ICON, new ImageIcon( getClass().getResource( icon ) ) );
        }

        // Left placement puts the text on the right of the icon. Any other value puts it on the
        // left.
        if( iconPlacement != null )
        {
            // An icon on the left means the text goes to the right of it.
            actionButton.setHorizontalTextPosition(
                iconPlacement.equalsIgnoreCase( LEFT_ICON_PLACEMENT_VALUE ) ?
                    SwingConstants.RIGHT : SwingConstants.LEFT );
            actionButton.setIconTextGap( ICON_TEXT_GAP );
        }

        actionButton.setToolTipText( (String)action.getValue( "LongDescription" ) );

        // This will cause the html tags to be added back to the action name and the value to be saved.
        actionButton.setText( ACTION_BUTTON_HTML_TAGS + (String)action.getValue( "Name" ) );

        // The maximum size is set to the preferred size so the box layout does not stretch the
        // button.
        actionButton.setMaximumSize( actionButton.getPreferredSize() );
    }   // end createArraySelectorActionButton() method.

    /**
     * Create the pane that will contain the actions and the html
     * <BODY> of the documentation which relates to the actions.
     */
    private JComponent createEditorPanel( String page )
    {
        final JEditorPane editorPane = new JEditorPane()
            {
                public boolean isManagingFocus()
                {
                    return true;
                }
            };

        InputMap customKeyMap = new InputMap();
        int enterKey = KeyEvent.VK_ENTER;

        // Make the editor kit this way so the hyperlinks won't be underlined and the background colors will be honored.
        editorPane.setEditorKitForContentType( TEXT_HTML_CONTENT_TYPE, new HTMLEditorKit()
            {
                public StyleSheet getStyleSheet()
                {
                    StyleSheet styleSheet = super.getStyleSheet();
    
                    // get rid of the underline on hyperlinks.
                    styleSheet.addRule( "a {text-decoration: none; color: #008}" );
    
                    // honor the background color of the body at runtime:
                    styleSheet.addRule( "body {color: #000; font-family: 'Dialog'; font-size: 10px;}" );
    
                    return styleSheet;
                }   // end getStyleSheet() method.
            } );    // end anonymous class derived from HTMLEditorKit

        editorPane.setFocusCycleRoot( false );
        // Focus traversal keys are disabled so that Tab reaches the key map and steps through
        // links. LinkHandler moves focus out of the pane once the last link is passed.
        editorPane.setFocusTraversalKeysEnabled( false );
        InputMap oldEditorPaneInputMap = SwingUtilities.getUIInputMap( editorPane, JComponent.WHEN_FOCUSED );

        // Copy all key bindings except those for tab, shift-tab and enter.
        for( int i = 0; i < oldEditorPaneInputMap.allKeys().length; ++i )
        {
            // Tab, shift-tab and enter are left out when the editor's key bindings are copied.
            // They are then bound to the link navigation and activation actions below, instead of
            // moving focus or inserting text.
            if( ( oldEditorPaneInputMap.allKeys()[i].getKeyCode()
                  != KeyStroke.getKeyStroke( KeyEvent.VK_TAB, 0, true ).getKeyCode() ) &&
                ( oldEditorPaneInputMap.allKeys()[i].getKeyCode()
                  != KeyStroke.getKeyStroke( KeyEvent.VK_TAB, InputEvent.SHIFT_MASK, true ).getKeyCode() )
                &&
                ( oldEditorPaneInputMap.allKeys()[i].getKeyCode()
                  != KeyStroke.getKeyStroke( enterKey, 0, true ).getKeyCode() ) )
            {
                customKeyMap.put( oldEditorPaneInputMap.allKeys()[i],
                                  oldEditorPaneInputMap.get( oldEditorPaneInputMap.allKeys()[i] ) );
            }
        }
        customKeyMap.put( KeyStroke.getKeyStroke( KeyEvent.VK_TAB, 0, false ), "next-link-action" );
        customKeyMap.put( KeyStroke.getKeyStroke( KeyEvent.VK_TAB, InputEvent.SHIFT_MASK, false ), "previous-link-action" );
        customKeyMap.put( KeyStroke.getKeyStroke( enterKey, 0, false ), "activate-link-action" );
        SwingUtilities.replaceUIInputMap( editorPane, JComponent.WHEN_FOCUSED, customKeyMap );

        // Highlight the link text with the fallback highlight color.
        editorPane.setHighlighter( new DefaultHighlighter()
            {
                // Every highlight is painted with the theme's fallback highlight colour, whatever
                // painter the caller passes in.
                public Object addHighlight( int p0, int p1, Highlighter.HighlightPainter painter )
                    throws BadLocationException
                {
                    return super.addHighlight( p0, p1, new DefaultHighlighter.DefaultHighlightPainter(
                        UIManager.getColor( "selector.fallbackHighlightColor" ) ) );
                }   // end addHighlight() method.
            } );    // end anonymous class derived from DefaultHighlighter

        editorPane.setSelectedTextColor( UIManager.getColor( "selector.linkColor" ) );

        // Gets rid of the hand cursors, underlining, etc.
        // of the links
        editorPane.setEditorKitForContentType( TEXT_HTML_CONTENT_TYPE, new HTMLEditorKit()
            {
                public Document createDefaultDocument(){
                    StyleSheet styles = getStyleSheet();
                    StyleSheet ss = new StyleSheet();

                    ss.addStyleSheet( styles );

                    HTMLDocument doc = new HTMLDocument( ss );
                    doc.setParser( getParser() );
                    // Pages load synchronously: the action list is inserted into a page right
                    // after setPage, which needs the page read by then.
                    doc.setAsynchronousLoadPriority( -1 );
                    doc.setTokenThreshold( 100 );

                    return doc;
                }   // end createDefaultDocument() method.
            } );    // end anonymous class extended from the HTMLEditorKit class.

        editorPane.addHyperlinkListener( new HyperlinkListener() {
            public void hyperlinkUpdate(HyperlinkEvent event)
                {   
                    if (event.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED))
                    {
                    hyperlinkActivated(event);
                    }
            }
        } );

        editorPane.setEditable( false );
        editorPane.setBorder( null );
        editorPane.setName( EDITOR_PANE_COMPONENT );
        editorPane.setOpaque( false );

        final JScrollPane scrollPane = new JScrollPane( editorPane );

        scrollPane.setBorder( new javax.swing.border.EmptyBorder( 0, 12, 0, 0 ) );
        scrollPane.setOpaque( false );
        scrollPane.getViewport().setOpaque( false );
        // Set the initial contents to be the main HTML file
        // from which all the other HTML files will be accessed.
        try
        {
            editorPane.setPage( getClass().getResource( page ) );
        }
        catch (IOException e)
        {
            Trace.println(79, "createEditorPanel - cannot set the HTML page in the editor.");
            Trace.printStackTrace(79, e);
        }

        // Repaint when the focus changes so the highlight follows the focus.
        editorPane.addFocusListener( new FocusListener()
            {
                public void focusGained( FocusEvent e )
                {
                    editorPane.repaint();
                }

                public void focusLost( FocusEvent e )
                {
                    editorPane.repaint();
                }
            });     // end anoynmous class definition

        // Keep the highlights over a temporary loss of focus.
        editorPane.addFocusListener( new FocusListener()
            {
                private Highlighter.Highlight[] mi_Highlights;

                public void focusGained( FocusEvent e )
                {
                    if( mi_Highlights != null )
                    {
                        for( int i = 0; i < mi_Highlights.length; ++i )
                        {
                            try
                            {
                                editorPane.getHighlighter().addHighlight( mi_Highlights[i].getStartOffset(),
                                    mi_Highlights[i].getEndOffset(), mi_Highlights[i].getPainter() );
                            }
                            catch( BadLocationException ble )
                            {
                            }
                        }
                    }
                }

                public void focusLost( FocusEvent e )
                {
                    // Highlights are saved only when focus is lost temporarily, for example to a
                    // popup, and are restored when focus returns. On a permanent loss the saved
                    // highlights are cleared.
                    mi_Highlights = e.isTemporary() ? editorPane.getHighlighter().getHighlights() : null;
                    editorPane.getHighlighter().removeAllHighlights();
                }
            });     // end anoynmous class definition

        LinkHandler linkhandler = new LinkHandler( editorPane );

        editorPane.addKeyListener( linkhandler );
        editorPane.addMouseListener( linkhandler );

        editorPane.setNavigationFilter( new NavigationFilter()
            {
                // A caret landing inside a link is moved to the link's end, so the link is treated
                // as one stop. The screen reader reads the sentence only when the caret was
                // actually moved.
                public void moveDot( NavigationFilter.FilterBypass filterBypass, int dot, Position.Bias bias )
                {
                    int newDot = dot;

                    // if the dot is part of a link, move it to the end of the link.
                    if( isInHyperlink( editorPane, newDot ) )
                    {
                        AccessibleHypertext accessibleText = 
                            (AccessibleHypertext)editorPane.getAccessibleContext().getAccessibleText();
                        int linkIndex = accessibleText.getLinkIndex( newDot );

                        if( linkIndex >= 0 )
                        {
                            newDot = accessibleText.getLink( linkIndex ).getEndIndex();
                        }
                    }
                    filterBypass.moveDot( newDot, bias );

                    if( ( dot != newDot ) && ScreenReaderSupport.isAccessBridgeInstalled() )
                    {
                        AccessibleHypertext accessibleText = 
                            (AccessibleHypertext)editorPane.getAccessibleContext().getAccessibleText();

                        ScreenReaderSupport.read( accessibleText.getAtIndex( AccessibleHypertext.SENTENCE,
                            newDot ).trim(), editorPane );
                    }
                }   // end moveDot() method.
            } );    // end creating anonymous class derived from NavigationFilter.

        return scrollPane;
    }   // end createEditorPanel() method.

    private JPanel createTabPanel( String page )
    {
        JPanel tabPanel = new JPanel();

        // Use a border layout.
        BorderLayout layout = new BorderLayout( 0, 0 );

        tabPanel.setLayout( layout );

        JPanel panelToToggle = new JPanel( new CardLayout( 0, 0 ) );

        panelToToggle.setName( TOGGLE_PANEL_COMPONENT );
        panelToToggle.setOpaque( false );

        // An empty page path leaves the toggle panel without an editor pane. Code that looks up
        // the editor pane handles the null result by clearing breadcrumbs.
        if( page.length() > 0 ) 
        {
            // Don't add anything if the page path is empty.
            panelToToggle.add( createEditorPanel( page ), NON_EMBEDDED_CARD );
        }
        tabPanel.add( panelToToggle, BorderLayout.CENTER );

        // Add the panel to the new tab.
        tabPanel.setBackground( UIManager.getColor( "content.bkgColor" ) );

        return tabPanel;
    }   // end createTabPanel() method.

    /**
     * These components do not have a GUI Designer, so create them here.
     * This is only called from the AWT event thread.
     */
    private void initComponents()
    {
        // create the label which displays the status and a shared status icon.
        m_StatusLabel = new JLabel();

        // The embedded panel starts hidden. Hiding it later resets the executing handler, restores
        // the breadcrumbs and returns to the page card.
        m_EmbeddedPanel = new EmbeddedPanel();

        // Always make sure the panel is invisible by default.
        m_EmbeddedPanel.setVisible( false );
        m_EmbeddedPanel.addComponentListener( new ComponentListener()
            {
                public void componentShown( ComponentEvent e )
                {
                }
    
                public void componentHidden( ComponentEvent e )
                {
                    embeddedPanelComponentHidden( e );
                }
    
                public void componentResized( ComponentEvent e )
                {
                }
    
                public void componentMoved( ComponentEvent e )
                {
                }
            } );
        m_ContentPanel = new JPanel();
        m_ContentPanel.setLayout( new BorderLayout() );
        // The content panel's name doubles as the embedded card key. It is added under that key
        // when a tab is selected.
        m_ContentPanel.setName( EMBEDDED_CARD );

        m_ContentPanel.setOpaque( false );

        m_ButtonPanel = new JPanel( new FlowLayout( FlowLayout.LEFT, 3, 6 ) );
        m_BreadCrumbList = new ArrayList();
        m_HidableCategories = new ArrayList();
        m_ButtonPanel.setBorder( new EmptyBorder( 0, 9, 1, 0 ) );
        m_ButtonPanel.setOpaque( false );
        // The breadcrumb panel is visible only while it holds more than one component. A lone
        // breadcrumb therefore stays hidden, and it shows once a second breadcrumb and its
        // separator are added.
        m_ButtonPanel.addContainerListener( new ContainerListener()
            {
                public void componentAdded(ContainerEvent e)
                {
                    m_ButtonPanel.setVisible( m_ButtonPanel.getComponentCount() > 1 );
                }    // end componentAdded() method.
    
                public void componentRemoved( ContainerEvent e )
                {
                    m_ButtonPanel.setVisible( m_ButtonPanel.getComponentCount() > 1 );
                }
            } );

        // The tab pane holding one tab per category.
        m_CategoryTabPane = new ThemeTabbedPane();

        m_CategoryTabPane.setFont( new Font("SansSerif", Font.BOLD, TAB_FONT_SIZE));

        // add a change listener to monitor for the selection of a new category
        m_CategoryTabPane.getModel().addChangeListener( new CategoryTabChangeListener() );
    
        getContentPane().add( "Center", m_CategoryTabPane );
    }   // end initComponents() method.

    /**
     * Inserts the HTML into the action list of the page in the given tab. The
     * content is inserted before END_ACTION_COMMENT.
     *
     * @param html the HTML to insert.
     * @param selectedIndex the index of the tab holding the page; a negative index means the current card panel.
     */
    private void insertHTMLInActionList( String html, int selectedIndex )
    {
        // Get a reference to the editor pane.
        JEditorPane editorPane = (JEditorPane)findComponentByName( 
            ( selectedIndex < 0 ) ? m_CurrentCardPanel : (JComponent)m_CategoryTabPane.getComponentAt( selectedIndex ),
            EDITOR_PANE_COMPONENT );

        InsertHTMLAction insertAction = null;

        // HTML containing a table row is inserted as a TR. It goes inside the table found at the
        // offset, falling back to a body-level insert.
        if( html.indexOf( HTML_TABLE_ROW_TAG ) >= 0 )
        {   // the content is going into a table
            insertAction = new InsertHTMLAction( html, null, HTML.Tag.TR, HTML.Tag.BODY, HTML.Tag.TABLE );
        }
        else 
        {   // the content is anywhere else, so the paragraph and body rule applies where we'll search up
            // until we find the body element.
            // first determine what tag we're looking for.
            StringTokenizer parser = new StringTokenizer( html, HTML_TAG_TOKENS );
            HTML.Tag desiredTag = parser.hasMoreElements() ? HTML.getTag( (String)parser.nextElement() ) : null;

            insertAction = new InsertHTMLAction( html, HTML.Tag.P, desiredTag, HTML.Tag.BODY, desiredTag );
        }
        // The insert point is the start of the end-actions comment, so each call appends after the
        // entries already in the list.
        insertAction.insertHTML( editorPane, getActionEndOffset( editorPane ) );
    }   // end insertHTMLInActionList() method.

    /**
     * returns true if the editor pane's caret location offset is within a link.
     */
    final boolean isInHyperlink( JEditorPane editorPane, int caretPosition )
    {
        HTMLDocument document = (HTMLDocument)editorPane.getDocument();
        Element element = document.getCharacterElement( caretPosition );

        if( element.isLeaf() )
        {
            AttributeSet anchorAttributeSet = (AttributeSet)element.getAttributes().getAttribute( HTML.Tag.A );

            return ( ( anchorAttributeSet != null ) &&
                ( anchorAttributeSet.getAttribute( HTML.Attribute.HREF ) != null ) );
        }
        else
        {
            return false;
        }
    }

    /**
     * A helper method to do a depth first search of the Element
     * hierarchy to find an Element that matches what we're seeking.
     *
     * @param root The root of the Element tree we're search.
     * @param elementName The name of the element attributes we're seeking.
     * @param attributeName The name of the attribute we're seeking.
     * @param attributeValue The value of the attribute being sought.
     * @return The Element that contains the attribute; otherwise, null.
     */
    private Element locateElement( Element root, String elementName, Object attributeName, String attributeValue )
    {
        Element element = null;

        // This is a depth-first search that stops at the first element whose name and attribute
        // value match.
        if( root.getName().equalsIgnoreCase( elementName ) && root.getAttributes().containsAttribute( attributeName, attributeValue ) )
        {
            element = root;
        }
        else 
        {
            int count = root.getElementCount();

            for( int index = 0; index < count && element == null; ++index )
            {
                element = locateElement( root.getElement( index ), elementName, attributeName, attributeValue );
            }
        }
        return element;
    }   // end locateElement() method.

    /**
     * Searches all root elements of the document for the matching element.
     *
     * @param document
     * @param elementName
     * @param attributeName
     * @param attributeValue
     * @return The matching Element; otherwise, null.
     */
    private Element locateElementInDocument( StyledDocument document, String elementName, 
                                             Object attributeName, String attributeValue ) 
   {
        Element element = null;
        Element[] rootElements = document.getRootElements();

        for( int i = 0; i < rootElements.length && element == null; ++i )
        {
            element = locateElement( rootElements[i], elementName, attributeName, attributeValue );
        }
        return element;
    }

    /**
     * Remove breadcrumb buttons after (but not including) the given
     * button from the list of breadcrumbs currently being displayed.
     * 
     * @param breadcrumb the new last breadcrumb
     */
    final void removeBreadCrumbs( JButton breadcrumb )
    {
        int index;
        int componentCount = m_ButtonPanel.getComponentCount();
        Object[] messageFormatArguments = new Object[] { null };
        // Walks the panel from its last component back toward the given button, removing
        // everything after it. Each JButton removed also pops one name off the end of
        // m_BreadCrumbList, so the list and the buttons stay in step. Separator labels are removed
        // without touching the list.
        for( index = componentCount - 1; index >= 0; --index )
        {
            Component component = m_ButtonPanel.getComponent( index );

            if( component == breadcrumb )
            {
                break;
            }
            if( component instanceof JButton )
            {
                m_BreadCrumbList.remove( m_BreadCrumbList.size() - 1 );
            }
            m_ButtonPanel.remove( index ); // this can cause jumping.
        }
        // After trimming, the last list entry belongs to the kept button. The button shows that
        // name again in its plain, non-underlined form and is disabled as the current position. If
        // nothing was removed, the button's text is simply set again.
        messageFormatArguments[0] = (String)m_BreadCrumbList.get( m_BreadCrumbList.size() - 1 );
        if( messageFormatArguments[0] != null )
        {
            breadcrumb.setText( MessageFormat.format( 
                                Resource.getString("BREADCRUMB_LABEL"), messageFormatArguments ) );
        }
        breadcrumb.setForeground( UIManager.getColor( "breadcrumb.inactiveLinkColor" ) );
        breadcrumb.setEnabled( false );
        m_ButtonPanel.validate();
        m_ButtonPanel.repaint();
    }

    private void addBreadCrumb( String buttonLabel, Action restoreAction )
    {
        JButton breadcrumbButton = new JButton();
        JButton previousButton = null;
        Object[] messageFormatArguments = new Object[] { null };

        boolean addSeparator  = false;

        String platform = System.getProperty( "os.name" );

        // The panel holds breadcrumb buttons with separator labels between them. If the last
        // component is a button, it was the previous breadcrumb and needs a separator before the
        // new one. Otherwise it is a label, and the button sits just before it, at count - 2.
        if( m_ButtonPanel.getComponentCount() > 0 )
        {
            Component component = m_ButtonPanel.getComponent( m_ButtonPanel.getComponentCount() - 1 );

            if( component instanceof JButton )
            {   // the last button is the previously last breadcrumb.
                previousButton = (JButton)component;
                addSeparator = true;
            }
            else
            {   // the last component doesn't represent the last breadcrumb.
                previousButton = (JButton)m_ButtonPanel.getComponent( m_ButtonPanel.getComponentCount() - 2 );
            }
            // The previous breadcrumb becomes a live link. Its text is switched to the underlined
            // form, it gets the link colour, and it is enabled. Its name is read from the end of
            // m_BreadCrumbList, which must hold one entry per button.
            messageFormatArguments[0] = (String)m_BreadCrumbList.get( m_BreadCrumbList.size() - 1 );
            if( messageFormatArguments[0] != null )
            {
                previousButton.setText( MessageFormat.format( 
                     Resource.getString("BREADCRUMB_UNDERLINE_LABEL"), messageFormatArguments ) );
            }
            previousButton.setForeground( UIManager.getColor( "selector.linkColor" ) );

            previousButton.setEnabled( true );

            if( addSeparator )
            {   // only add separators between breadcrumbs.
                JLabel label = new JLabel( Resource.getString( "BREADCRUMB_SEPERATOR" ) );

                m_ButtonPanel.add( label );
            }
        }
        // A null label adds no button. In that case the call only turns the previous breadcrumb
        // into a link, and adds a separator if the previous component was a button.
        if( buttonLabel != null )
        {
            breadcrumbButton.setAction( restoreAction );

            breadcrumbButton.setBorder( BorderFactory.createCompoundBorder(
                new FocusHighlightBorder(),
                BorderFactory.createEmptyBorder( 0, 0, 0, 0 )) );

            // Focus painting is turned off on Windows unless it is XP with the non-classic theme.
            // On that theme the default focus painting is kept.
            if( ( platform.indexOf( "Windows" ) != -1 ) &&
                ( ( platform.indexOf( "XP" ) == -1 ) ||
                Utilities.usingXPClassic() ) )
            {
                // don't do this for windows xp -- non-classic though.
                breadcrumbButton.setFocusPainted( false );
            }
            breadcrumbButton.setContentAreaFilled( false );
            breadcrumbButton.setCursor( Cursor.getPredefinedCursor( Cursor.HAND_CURSOR ) );

            breadcrumbButton.setForeground( UIManager.getColor( "breadcrumb.inactiveLinkColor" ) );
            // The newest breadcrumb always starts disabled, in the inactive colour, because it
            // names the page being shown. It only becomes clickable once another breadcrumb is
            // added after it.
            breadcrumbButton.setEnabled( false );
            messageFormatArguments[0] = buttonLabel;
            breadcrumbButton.setText(MessageFormat.format(
                    Resource.getString("BREADCRUMB_LABEL"), messageFormatArguments ));

            // The name is appended to m_BreadCrumbList alongside the button. removeBreadCrumbs and
            // restoreBreadCrumb rely on the list order matching the button order.
            m_BreadCrumbList.add( buttonLabel );
            m_ButtonPanel.add( breadcrumbButton);
        }
    }   // end addBreadCrumb() method.

    /**
     * calculate the a centered bounds on the screen. If the width or height is
     * greater than the screen size, don't allow it to be bigger than the viewable
     * area of the screen, minus some extra aesthetic appeal.
     * 
     * @param width This is the width of the window to center.
     * @param height This is the height of the window to center.
     * @return an integer rectangle of the bounds for the window.
     */
    private static Rectangle calculateCenterBounds( int width, int height )
    {
        Rectangle maximumBounds = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();

        // A size larger than the usable screen is shrunk to the screen size minus 20 pixels. For
        // example, 1300 wide on a 1280-wide screen becomes 1260, centered at x = 10 plus the
        // screen origin.
        if( width > maximumBounds.width )
        {
            width = maximumBounds.width - EXTRA_WIDTH;
        }
        if( height > maximumBounds.height )
        {
            height = maximumBounds.height - EXTRA_HEIGHT;
        }
        int x = ( maximumBounds.width - width ) / 2 + maximumBounds.x;
        int y = ( maximumBounds.height - height ) / 2 + maximumBounds.y;

        return new Rectangle( x, y, width, height );
    }

    private final static int EXTRA_HEIGHT = 20;
    private final static int EXTRA_WIDTH = 20;
     /**
     * Provide access to name for the scripts.
     *
     * @return This may not return anything of interest before the
     *              script has been associated with a proxy.
     */
    public String getStorageArrayName()
    {
        // Before any handler is selected, the no-devices label is returned.
        if( m_ActionHandler != null )
        {
            return m_ActionHandler.getName();
        }
        return Resource.getString( "NO_DEVICES_LABEL" );
    }   // end getStorageArrayName()

    private void updateFrameTitle()
    {
        String[] placeHolders = new String[1];

        placeHolders[0] = m_SADeviceNode.getName();

        // An empty array name is shown as the unknown-array label.
        if( placeHolders[0].length() < 1 )
        {
            placeHolders[0] = Resource.getString( "UNKNOWN_ARRAY_NAME" );
        }
        setTitle( MessageFormat.format( Resource.getString( "INTEGRATED_SIMPLICITY_TITLE" ), placeHolders ) );
    }


    /**
     * Update whether or not the tab for this particular hide is visible.
     */
    private void updateVisibleTabs()
    {
        // Check all the hiding tab / action pairs.
        ActionHandler handler = getSelectedActionHandler();

        if( handler == null )
        {
            // we can't do anything since there is no currently selected array, so don't.
            return;
        }

        for( int i = 0; i < m_HidableCategories.size(); ++i )
        {
            HidingPair hidingPair = (HidingPair)m_HidableCategories.get( i );
            // Each hidable tab is shown only while the selected handler supports the action paired
            // with it.
            boolean shouldBeVisible = handler.isActionSupported( hidingPair.getAction() );

            m_CategoryTabPane.setVisibleCategory( shouldBeVisible, hidingPair.getCategory() );
        }

        // Showing or hiding tabs can change the selected tab, so select the saved tab again.
        if( m_SavedTabTitle != m_CategoryTabPane.getTitleAt( m_CategoryTabPane.getSelectedIndex() ) )
        {
            m_CategoryTabPane.setSelectedTab( m_SavedTabTitle );
        }
    }

    /**
     * Checks whether the editor pane currently displays the page of the category / subcategory.
     * @param category the category of the URL which is being loaded.
     * @param subcategory
     * @param editorPane the EditorPane under question.
     */
    private boolean isCurrentlyDisplayed( String category, String subcategory, JEditorPane editorPane )
    {
        // if a null editor pane is passed, don't do anything.
        if( editorPane != null )
        {
            // get the category that matches the editor pane's page URL whether it be a main or sub category.
            
            Object obj = getHtmlToCategory().get( editorPane.getPage() );
    
            // A Pair mapping matches only when both its category and subcategory match, ignoring
            // case. A plain String matches on the category alone. A null pane or an unmapped page
            // never matches.
            if( ( obj != null ) && ( ( obj instanceof Pair ) || ( (String) obj ).equalsIgnoreCase( category ) ) )
            {   // it's a valid category so let's check more deeply.
                if( ( obj instanceof Pair ) &&
                ( !( (Pair)obj ).getCategory().equalsIgnoreCase( category ) ||
                !( (Pair)obj ).getSubcategory().equalsIgnoreCase( subcategory ) ) )
                {
                    // this editor pane does not match this category and subcaregory, so this is the
                    // wrong category / subcategory pair.
                    return false;
                }
                return true;
            }
        }
        return false;
    }   // end isCurrentlyDisplayed() method.

    /**
     * @return the framework engine.
     */
    private FrameworkEngine getFrameworkEngine()
    {
        return m_FrameworkEngine;
    }

    private class InsertHTMLAction extends HTMLEditorKit.InsertHTMLTextAction
    {
        protected InsertHTMLAction( String html, HTML.Tag parentTag, HTML.Tag addTag, 
                                    HTML.Tag alternateParentTag, HTML.Tag alternateAddTag )
        {
            super( "", html, parentTag, addTag, alternateParentTag, alternateAddTag );
        }

        protected void insertHTML( JEditorPane editorPane, int offset )
        {
            HTMLDocument hypertextDocument = getHTMLDocument( editorPane );

            // Without a parent tag, use the parent of the paragraph at the offset.
            if( parentTag == null )
            {
                Element paragraphElement = hypertextDocument.getParagraphElement( offset );

                if( paragraphElement.getParentElement() != null )
                {
                    parentTag = (HTML.Tag)paragraphElement.getParentElement().getAttributes().getAttribute(
                        StyleConstants.NameAttribute );
                }
            }
            // The insert is tried under the primary parent first. Only if that fails is it tried
            // under the alternate parent and tag.
            if( !insertIntoTag( editorPane, hypertextDocument, offset, parentTag, addTag ) &&
                ( alternateParentTag != null ) )
            {
                insertIntoTag( editorPane, hypertextDocument, offset, alternateParentTag, alternateAddTag );
            }
        }   // end insertHTML() method

        /**
         * Try to insert / process the insert into the specified tag.
         * 
         * @param editorPane The editor pane holding the HTML document.
         * @param document The HTML document being processed.
         * @param insertAt The offset into document at which to make the insert.
         * @param searchTag The HTML.Tag which is being sought after.
         * @param desiredTag The HTML.Tag which is being attempted to be inserted.
         */
        private boolean insertIntoTag( JEditorPane editorPane, HTMLDocument document, int insertAt, 
                                       HTML.Tag searchTag, HTML.Tag desiredTag )
        {
            Element desiredElement = findElementMatchingTag( document, insertAt, searchTag );

            // If an element of the searched tag starts exactly at the offset, the HTML is inserted
            // at that boundary.
            if( ( desiredElement != null ) && ( desiredElement.getStartOffset() == insertAt ) )
            {
                insertAtBoundary( editorPane, document, insertAt, desiredElement, html, searchTag, desiredTag );
                return true;
            }
            // Otherwise the method counts how many elements up from the character before the
            // offset the searched tag lies, and inserts at that depth. At offset 0, or when the
            // tag is not among the ancestors, nothing is inserted and false is returned.
            if( insertAt > 0 )
            {
                // Find out which chain of tags we need to create to reach the searched for parent.
                int depth = elementCountToTag( document, insertAt - 1, searchTag );

                if( depth != -1 )
                {
                    insertHTML( editorPane, document, insertAt, html, depth, 0, desiredTag );
                    return true;
                }
            }
            return false;
        }   // end insertIntoTag() method.

    }  // end InsertHTMLAction private inner-class

    private static class ActionSeparatorUI 
        extends BasicSeparatorUI
    {
        // Paint the separator.
        public void paint(Graphics g, JComponent c)
        {
            Dimension size = c.getSize();

            // A separator without a set foreground is left empty.
            if( !c.isForegroundSet() )
            {
                // nothing to do since no foreground is set.
                return;
            }

            if(((JSeparator)c).getOrientation() == JSeparator.VERTICAL)
            {
                int x = size.width / 2;
    
                g.setColor(c.getForeground());
                g.drawLine(x, 0, x, size.height);
            }
            else
            {
                int y = size.height / 2;
    
                g.setColor(c.getForeground());
                g.drawLine(0, y, size.width, y);
            }
        }

        // Preferred size of the separator.
        public Dimension getPreferredSize(JComponent c)
        {
            return c.getPreferredSize();
        }

        // Minimum size of the separator.
        public Dimension getMinimumSize(JComponent c)
        {
            return c.getMinimumSize();
        }

        // Maximum size of the separator.
        public Dimension getMaximumSize(JComponent c)
        {
            return c.getMaximumSize();
        }
    } // end private inner class ActionSeparatorUI extended from BasicSeparatorUI

    /**
     * The executing handler must be cleared before the breadcrumbs are restored and the page card
     * is shown again.
     */
    final void embeddedPanelComponentHidden( ComponentEvent e )
    {
        // Set the executingActionHandler() to null.
        setExecutingActionHandler( null );
    
        // perform these tasks after the execution action handler is set to null.
        restoreBreadCrumb();
        // go back to non-embedded EditorPane
        showEmbeddedPanel( false );
    }

    private void restoreBreadCrumb()
    {
        boolean rebuildBreadCrumbs = true;
        String category = null;
        String subcategory = null;
        URL restoreUrl = null;

        JComponent container = findComponentByName( (JComponent) m_CategoryTabPane.getSelectedComponent(), 
                                                                                       TOGGLE_PANEL_COMPONENT );
        if( container != null )
        {
            // Get the reference to the editor pane.
            JEditorPane editorPane = (JEditorPane)findComponentByName( container, EDITOR_PANE_COMPONENT );

            if (editorPane == null)
            {
                m_ButtonPanel.removeAll();
                m_BreadCrumbList.clear();
                m_CurrentCardPanel.getParent().validate();
                m_CurrentCardPanel.getParent().repaint();
                return;
            }

            URL url = editorPane.getPage();
            restoreUrl = url;

            Object obj = getHtmlToCategory().get( url );

            if( obj instanceof String )
            {
                category = (String)obj;

                // When the breadcrumbs already show exactly this category, or this category and
                // subcategory, they are kept as they are. Otherwise they are rebuilt from the
                // category of the shown page.
                if( ( m_BreadCrumbList.size() == 1 ) &&
                    category.equalsIgnoreCase( (String)m_BreadCrumbList.get( 0 ) ) )
                {   // no need to destroy and rebuild the existing bread crumb list.
                    rebuildBreadCrumbs = false;
                }
            }
            else if( obj instanceof Pair )
            {
                category = ( (Pair)obj ).getCategory();
                subcategory = ( (Pair)obj ).getSubcategory();

                if( ( m_BreadCrumbList.size() == 2 ) &&
                    category.equalsIgnoreCase( (String)m_BreadCrumbList.get( 0 ) ) &&
                    subcategory.equalsIgnoreCase( (String)m_BreadCrumbList.get( 1 ) ) )
                {
                    // no need to destroy and rebuild the existing bread crumb list.
                    rebuildBreadCrumbs = false;
                }
            }

            if( rebuildBreadCrumbs )
            {
                // get rid of any breadcrumbs that are currently displayed and re-add
                // the breadcrumb that's associated with the tab title of the content
                // we're backing up to.
                m_ButtonPanel.removeAll();
                m_BreadCrumbList.clear();

                if( category != null )
                {
                    // When the breadcrumbs are rebuilt, the page reloaded is the URL of the last
                    // breadcrumb created rather than the page last shown.
                    restoreUrl = createBreadCrumb( category, editorPane );
                }
                if( subcategory != null )
                {
                    restoreUrl = createBreadCrumb( subcategory, editorPane );
                }
            }

            loadURL( editorPane, restoreUrl );
        }
    }

    private URL createBreadCrumb( String category, JEditorPane editorPane )
    {
        // add a breadcrumb.
        URL restoreUrl = getBreadCrumbURL( category );

        addBreadCrumb(category, new AbstractAction( "Handler for array breadcrumb" )
        {   // anonymous class definition derived from AbstractAction
            public void actionPerformed( ActionEvent actionEvent )
            {
                // Clicking a breadcrumb closes the running task, loads its page and trims all
                // later breadcrumbs.
                cancelExecutingActions( true );
                loadURL( editorPane, restoreUrl );
                removeBreadCrumbs( (JButton)actionEvent.getSource() );
                if( ScreenReaderSupport.isAccessBridgeInstalled() )
                {
                    SwingUtilities.invokeLater( new Runnable()
                        {
                            public void run()
                            {
                                ScreenReaderSupport.readContainer( m_CurrentCardPanel, false );
                            }
                        } );
                }
            }   // end actionPerformed() method.
        } );    // end instantiation definition and overidden method of AbstractAction

        return restoreUrl;
    }

    private void doAddActionIfNeeded()
    {
        // If the ActionsHandler in the framework is default, start the add action
        // so the user can add an array.
        ActionHandler actionHandler = getSelectedActionHandler();

        // Only in standalone mode, while the default placeholder handler is selected, does the add
        // action start automatically.
        if( isStandaloneMode() && ( actionHandler != null ) && actionHandler.isDefault() )
        {
            doAction( m_AddAction );
        }
    }

    private int getActionEndOffset( JEditorPane editorPane )
    {
        // Get the end of the actions.
        StyledDocument document = (StyledDocument)editorPane.getDocument();
        // The end offset is the start of the end-actions comment element, so inserted HTML lands
        // just before that comment. It is -1 when the page has no such comment.
        Element element = locateElementInDocument( document, COMMENT_ELEMENT_NAME, HTML.Attribute.COMMENT, END_ACTION_COMMENT );

        return element == null ? -1 : element.getStartOffset();
    }

    private int getActionStartOffset( JEditorPane editorPane )
    {
        // Get the start of where the actions for the page begin.
        StyledDocument document = (StyledDocument)editorPane.getDocument();
        // The start offset is the end of the start-actions comment element, so the action list
        // begins right after it. It is -1 when the comment is missing.
        Element element = locateElementInDocument( document, COMMENT_ELEMENT_NAME, HTML.Attribute.COMMENT, START_ACTION_COMMENT );

        return element == null ? -1 : element.getEndOffset();
    }

    /**
     * Follows the changes of the selected tab: moves the embedded panel and the
     * breadcrumb panel into the new tab and rebuilds the breadcrumbs.
     */
    final class CategoryTabChangeListener implements ChangeListener
    {
        final SimplicityFramework framework = SimplicityFramework.this;

        private CategoryTabChangeListener()
        {
        }

        /**
         * Before switching, the previous tab's restore action runs, reloading the page that tab
         * showed when it was selected. This is why m_RestoreAction is read before it is replaced
         * below.
         */
        public void stateChanged( ChangeEvent event )
        {
            if( m_RestoreAction != null )
            {
                m_RestoreAction.actionPerformed( null );
            }
            // Need to put the embedded panel in the HTMLPanel.
            m_CurrentCardPanel = findComponentByName( (JComponent)m_CategoryTabPane.getSelectedComponent(), TOGGLE_PANEL_COMPONENT );

            // The selected tab's title is remembered. createValidAction, supportedActionsChanged
            // and updateVisibleTabs compare categories against it to decide which card panel to
            // write to and which tab to reselect.
            m_SavedTabTitle = m_CategoryTabPane.getTitleAt( m_CategoryTabPane.getSelectedIndex() );

            if( m_CurrentCardPanel != null )
            {
                final JEditorPane editorPane = (JEditorPane)findComponentByName( m_CurrentCardPanel, EDITOR_PANE_COMPONENT );

                // A tab without an editor pane, created from an empty page path, has no
                // breadcrumbs. They are cleared and the method returns before the content panel is
                // moved into this tab.
                if (editorPane == null)
                {
                    m_ButtonPanel.removeAll();
                    m_BreadCrumbList.clear();
                    m_CurrentCardPanel.getParent().validate();
                    m_CurrentCardPanel.getParent().repaint();
                    if( ScreenReaderSupport.isAccessBridgeInstalled() )
                    {
                        SwingUtilities.invokeLater( new Runnable() 
                        {
                            public void run()
                            {
                                ScreenReaderSupport.readContainer( m_CurrentCardPanel, false );
                            }
                        } );
                    }
                    return;
                }
                final URL url = editorPane.getPage();

                // There is only one content panel and one breadcrumb panel. A component can have a
                // single parent, so adding them here moves them out of the previously selected tab
                // into this one.
                m_CurrentCardPanel.add( m_ContentPanel, EMBEDDED_CARD );
                // Add breadcrumb panel to the CategoryTab list
                m_CurrentCardPanel.getParent().add( BorderLayout.NORTH, m_ButtonPanel );

                ( (CardLayout)m_CurrentCardPanel.getLayout() ).show( m_CurrentCardPanel, NON_EMBEDDED_CARD );

                m_ButtonPanel.removeAll();
                m_BreadCrumbList.clear();
    
                String breadCrumbString = m_CategoryTabPane.getTitleAt( m_CategoryTabPane.getSelectedIndex() );

                // this action reloads the page this tab showed when it was selected.
                m_RestoreAction = new AbstractAction( "RestoreHandler action" )
                {
                    public void actionPerformed( ActionEvent e )
                    {
                        loadURL( editorPane, url );
                    }
                };
    
                addBreadCrumb( breadCrumbString, m_RestoreAction);

                m_CurrentCardPanel.getParent().validate();
                m_CurrentCardPanel.getParent().repaint();
                if( ScreenReaderSupport.isAccessBridgeInstalled() )
                {
                    SwingUtilities.invokeLater( new Runnable() 
                    {
                        public void run()
                        {
                            ScreenReaderSupport.readContainer( m_CurrentCardPanel, false );
                        }
                    } );
                }
            }
            else
            {
                // this should never happen
                Trace.println( 79, "Simplicity Framework: Could not get the card panel." );
            }
        } // end stateChange() method
    } // end CategoryTabChangeListener class

    private class LinkHandler extends MouseAdapter implements KeyListener
    {
        private JEditorPane mi_EditorPane;
    
        /**
         * the last known position of the caret. This is used for when there's
         * focus traversal --- so when the user is tabbing around in the page but
         * using the mouse to click somewhere and not using tabbing, there is no
         * problem but when we need something to update the way in which focus traversal should
         * be done.
         */
        private int mi_LastCaretPosition = -1;
        /**
         * This is set by keyPressed and cleared after each Tab release.
         */
        private boolean mi_GotTabKeyPressedEvent;
    
        public LinkHandler( JEditorPane editorPane )
        {
            mi_EditorPane = editorPane;
        }
    
        public void keyPressed( KeyEvent keyEvent )
        {
            // Only a Tab press is recorded. A Tab release without a matching press means the press
            // happened in another component and focus just arrived in this pane.
            mi_GotTabKeyPressedEvent = keyEvent.getKeyCode() == KeyEvent.VK_TAB;
        }
    
        public void keyReleased( KeyEvent keyEvent )
        {
            if( keyEvent.getKeyCode() == KeyEvent.VK_TAB )
            {
                try
                {
                    AccessibleHypertext accessibleText = (AccessibleHypertext)mi_EditorPane.getAccessibleContext().getAccessibleText();
        
                    // A page without links has nothing to step through, so no adjustment is made.
                    if( accessibleText.getLinkCount() <= 0 )
                    {
                        return;
                    }
                    // if I didn't get a tab key press event, assume the focus just arrived in the page.
                    // we don't get focus events when traversing through the links.
                    if( !mi_GotTabKeyPressedEvent )
                    {
                        gainingFocusAdjustment( keyEvent, accessibleText );
                    }
                    else
                    {
                        handleFocusAdjustments( keyEvent, accessibleText );
                    }
                }
                finally
                {
                    mi_GotTabKeyPressedEvent = false;
                }
            }
    
        }

        public void keyTyped( KeyEvent e )          {};
        public void mousePressed(MouseEvent event)
        {
            mi_EditorPane.getHighlighter().removeAllHighlights(); 
        }
        public void mouseReleased(MouseEvent event)
        {
            mi_LastCaretPosition = mi_EditorPane.getCaretPosition();
        }
        
        // move to the first link (or the last one with shift) when the focus arrives.
        private void gainingFocusAdjustment( KeyEvent keyEvent, AccessibleHypertext accessibleText )
        {
            // With shift held and more than one link, the caret is placed one character before the
            // last link and next-link is run, which selects the last link. Otherwise the caret
            // goes to the document start and next-link selects the first link.
            if( keyEvent.isShiftDown() && accessibleText.getLinkCount() > 1 )
            {
                mi_EditorPane.setCaretPosition( accessibleText.getLink( accessibleText.getLinkCount() - 1 ).getStartIndex() - 1 );
                SwingUtilities.getUIActionMap( mi_EditorPane ).get( "next-link-action" ).actionPerformed( new ActionEvent( mi_EditorPane, ActionEvent.ACTION_PERFORMED, "" ) );
            }
            else
            {
                mi_EditorPane.setCaretPosition( mi_EditorPane.getDocument().getStartPosition().getOffset() );
                SwingUtilities.getUIActionMap( mi_EditorPane ).get( "next-link-action" ).actionPerformed( new ActionEvent( mi_EditorPane, ActionEvent.ACTION_PERFORMED, "" ) );
            }
            
            // ensure that the last caret position is synchronized once the focus is received.
            mi_LastCaretPosition = mi_EditorPane.getCaretPosition();
            ScreenReaderSupport.read( accessibleText.getAtIndex( AccessibleHypertext.SENTENCE, mi_LastCaretPosition ).trim(), mi_EditorPane );
        }
    
        private void handleFocusAdjustments( KeyEvent keyEvent, AccessibleHypertext accessibleText )
        {
            // if the caret moved to another link, just remember it and read it.
            // otherwise the first or last link was passed, so move the focus on.
            int caretPosition = mi_EditorPane.getCaretPosition();
            
            // The caret moved to a new link, and it is not a shift-tab that landed back on offset
            // 0. So this was ordinary navigation inside the page: remember the position and read
            // the link.
            if( ( caretPosition != mi_LastCaretPosition ) && ( ( caretPosition != 0 ) || !keyEvent.isShiftDown() ) )
            {
                mi_LastCaretPosition = caretPosition;
                ScreenReaderSupport.read( accessibleText.getAtIndex( AccessibleHypertext.SENTENCE, mi_LastCaretPosition ).trim(), mi_EditorPane );
                return;
            }
            int lastLinkStartIndex = accessibleText.getLink( accessibleText.getLinkCount() - 1 ).getStartIndex();
            
            // The caret did not move, so the navigation actions ran out of links. Past the last
            // link, shift-tab steps back onto it, and plain tab hands focus to the next component.
            if( caretPosition > lastLinkStartIndex )
            {
                if( keyEvent.isShiftDown() )
                {   
                    // get to the last link but don't manage the same focus.
                    mi_EditorPane.setCaretPosition( lastLinkStartIndex - 1 );
                    SwingUtilities.getUIActionMap( mi_EditorPane ).get( "next-link-action" ).actionPerformed( new ActionEvent( mi_EditorPane, ActionEvent.ACTION_PERFORMED, "" ) );
                    mi_LastCaretPosition = mi_EditorPane.getCaretPosition();
                }
                else
                {   // translate this event to the next focus component
                    // since this editor pane has depleted it's links.
                    getFocusTraversalPolicy().
                        getComponentAfter( mi_EditorPane.getFocusCycleRootAncestor(), mi_EditorPane ).requestFocus();
                }
            }
            else if( ( accessibleText.getLinkIndex( caretPosition ) == accessibleText.getLinkCount() - 1 ) &&
                !keyEvent.isShiftDown() )
            {   // to the next focus component.
                getFocusTraversalPolicy().
                    getComponentAfter( mi_EditorPane.getFocusCycleRootAncestor(), mi_EditorPane ).requestFocus();
            }
            else if( ( caretPosition < accessibleText.getLink( 0 ).getStartIndex() ) && keyEvent.isShiftDown() )
            {
                getFocusTraversalPolicy().
                    getComponentBefore( mi_EditorPane.getFocusCycleRootAncestor(), mi_EditorPane ).requestFocus();
            }
            else
            {
                mi_LastCaretPosition = caretPosition;
            }
        }
    } // end LinkHandler class
    
} // end SimplicityFramework class
