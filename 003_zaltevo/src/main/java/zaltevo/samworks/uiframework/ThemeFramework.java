package zaltevo.samworks.uiframework;

import zaltevo.dmv.SalsaResource;
import zaltevo.dmv.SplashScreen;
import zaltevo.shared.DefaultHelpBrokerExtension;
import zaltevo.shared.ThemeManager;
import zaltevo.trace.Trace;
import zaltevo.v0950api09.shared.MessageBox;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.net.URL;

import javax.help.HelpSet;
import javax.help.HelpSetException;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

/**
 * The application framework to run the Administrator wizards inside of.
 */
@SuppressWarnings("serial")
public class ThemeFramework extends JFrame
{
    private String m_InitialKey;   // Initial help key for application content
    private String m_AlternateHelpKey; // Initial help key of additional help loaded
    private static final String DEFAULT_HELP_BROKER_EXTENSION =
            "zaltevo.shared.DefaultHelpBrokerExtension";

    private DefaultHelpBrokerExtension m_MainHelpBroker = null;

    // Splash screen that will be displayed until all wizard descriptors are
    // loaded.
    private SplashScreen m_SplashScreen;

    private JPanel m_HeaderPanel;
    private JLabel m_LeftHeaderGraphic;
    private JLabel m_RightHeaderGraphic;

    // The help sets (one the application, one for the alternate use).
    private HelpSet m_MainHelpSet = null;
    private HelpSet m_AlternateHelpSet = null;
    private boolean m_IsAlternateLoaded = false;

    private boolean m_Standalone = true;
    private WindowListener m_CloseListener;



    public ThemeFramework( int width, int height, boolean standalone )
    {
        // Standalone mode controls the splash screen, closing through the window listener,
        // disposal of the help broker, and System.exit.
        m_Standalone = standalone;
        setSize( width, height );

        if( standalone )
            showSplashScreen();
    }


    public void exit()
    {
        // Order matters: the splash and help windows are closed before the frame is disposed.
        hideSplashScreen();
        shutdownHelp();

        // The close listener is removed first so that disposing the frame cannot call exit again.
        // It is only set once initComponents has run.
        if( m_Standalone )
            removeWindowListener( m_CloseListener );
        dispose();
        if( m_Standalone )
            System.exit( 0 );
    }


    public DefaultHelpBrokerExtension getHelpBroker()
    {
        return m_MainHelpBroker;
    }


    public void help( String initialHelpId )
    {
        // When an alternate help set is loaded, its key takes precedence over the requested id.
        // Without a help set (initHelp failed and said so) there is no broker and nothing to show.
        if( getHelpBroker() == null )
            return;
        if( initialHelpId != null )
        {
            if( m_IsAlternateLoaded )
                getHelpBroker().setCurrentID( m_AlternateHelpKey );
            else
                getHelpBroker().setCurrentID( initialHelpId );
        }

        getHelpBroker().setDisplayed( true );
    }


	protected void hideSplashScreen()
	{
        if( m_SplashScreen != null )
            if( m_SplashScreen.isVisible() )
            {
                m_SplashScreen.setVisible( false );
                m_SplashScreen.dispose();
            }

        // Cleared even when the splash was already hidden, so a second call does nothing.
        m_SplashScreen = null;
    }


    protected void initializeGUI( String helpSetName, String helpKey )
    {
		// Order matters: installTheme sets icons on the header labels that initComponents creates,
		// and initHelp needs the root pane.
		initComponents();
        installTheme();
		initHelp( helpSetName, helpKey );
	}


    protected final void initHelp( String helpSetName, String helpKey )
    {
        // Retain the origin startup key.
        m_InitialKey = helpKey;

        try
        {
            // Get a valid URL to the help set (if it exists), using the
            // classloader that loaded this class.
            ClassLoader classLoader = ThemeFramework.class.getClassLoader();
			URL url = HelpSet.findHelpSet( classLoader, helpSetName );
            if(Trace.isTracing( 54 ) )
            {
                Trace.println(54, "Framework - URL for help set = " + url);
            }

			if( url != null )
			{
				m_MainHelpSet = new HelpSet( classLoader, url );
			}
			// Fail if the help set cannot be found.
			else
				throw new HelpSetException( "Help files corrupt or missing." );

            // Set the implementation and initialize.
            m_MainHelpSet.setKeyData( HelpSet.implRegistry, "helpBroker/class",
                                   DEFAULT_HELP_BROKER_EXTENSION );


            // Instantiate the help broker to show the requested page.
            m_MainHelpBroker =
                (DefaultHelpBrokerExtension)m_MainHelpSet.createHelpBroker();
            m_MainHelpBroker.setApplicationIcon(UiFrameworkResource.getIcon( this.getClass(), "ICON_SIMPLICITY_HELP_IMAGE") );

            // Install a customized presentation before jumping to the
            // desired page.
            m_MainHelpBroker.initPresentation();

            // Binds the help key on the root pane to the initial page.
            m_MainHelpBroker.enableHelpKey( getRootPane(), m_InitialKey, null );
        }
        catch( HelpSetException hse )
        {
            Trace.println(79, 
            				"Framework - caught HelpSetException getting help set");
            Trace.printStackTrace(79, hse);

			// The splash is hidden first so that it cannot cover the modal error dialog.
			hideSplashScreen();
			
			MessageBox messageBox = new MessageBox(
                        JOptionPane.getFrameForComponent(this),
                        SalsaResource.getString( "TITLE_HELPSET_EXCEPTION" ),
						SalsaResource.getString( "MESSAGE_HELPSET_EXCEPTION" ),
                        MessageBox.WARNING,
                        MessageBox.OK,
                        MessageBox.DEFAULT_FIRST );
            messageBox.setVisible( true );
        }
    }


    protected final void useHelpSet( HelpSet alternateHelpSet, String alternateHelpKey )
    {
        m_AlternateHelpKey = alternateHelpKey;

        // Don't do anything if the help set is needlessly assigned again.
        if( m_AlternateHelpSet != alternateHelpSet &&
            m_MainHelpSet != alternateHelpSet )
        {
            // Undo the old help set from the main one.
            if( m_AlternateHelpSet != null )
            {
                // The previous alternate is detached before the new one is merged, so at most one
                // alternate is ever attached.
                m_MainHelpSet.remove( m_AlternateHelpSet );
                m_IsAlternateLoaded = false;
            }

            // New alternate help set has been supplied.  Use it.
            m_AlternateHelpSet = alternateHelpSet;
            if( m_AlternateHelpSet != null )
            {
                m_MainHelpSet.add( m_AlternateHelpSet );
                m_IsAlternateLoaded = true;
            }

            // Use it.
            if( m_MainHelpBroker != null )
            {
                if( m_IsAlternateLoaded )
                {
                    // As a common spot, re-enable the current page.
                    m_MainHelpBroker.setCurrentID(  m_InitialKey );
                    m_MainHelpBroker.setCurrentID(   m_AlternateHelpKey );
                }
                else
                    m_MainHelpBroker.setCurrentID( m_InitialKey );
            }
        }
    }


    // Looks up the Salsa images used in the theme and applies them.
    protected final void installTheme()
    {
        ThemeManager.getThemeManager().useTheme(ThemeManager.EMBEDDED_THEME);
		m_LeftHeaderGraphic.setIcon(
            UIManager.getIcon( "header.graphic.left" ) );
		m_RightHeaderGraphic.setIcon(
			UIManager.getIcon( "header.graphic.right" ) );
		m_HeaderPanel.setBackground(
			UIManager.getColor( "header.color" ) );
		// Throws if "framework.leftOffset" is missing from the theme or is not an Integer.
		m_HeaderPanel.setBorder(new EmptyBorder (new Insets (0, ((Integer)UIManager.get("framework.leftOffset")).intValue(), 0, 0)));
	}


    protected final void showSplashScreen()
    {
        // Display the splash screen while the rest of the initialization
		// takes place.
        try
        {
            m_SplashScreen = new SplashScreen( this );
            m_SplashScreen.display();
        }
        catch( Exception ex )
        {
            // Splash failures are only traced, so startup continues without a splash.
            Trace.printStackTrace( 79, ex );
        }
	}


    protected void shutdownHelp()
    {
		// The help broker is null if help was never initialized.
        if( m_MainHelpBroker != null )
        {
            // Force the help browser to "hide" if it is currently visible.
            m_MainHelpBroker.setDisplayed( false );

            if( m_Standalone )
            {
                // Only a standalone broker is disposed. Embedded use only hides it so it can be
                // shown again.
                m_MainHelpBroker.dispose();
                m_MainHelpBroker = null;
            }
        }
	}


    private void initComponents() {

		m_HeaderPanel = new JPanel();
		m_LeftHeaderGraphic = new JLabel();
		m_RightHeaderGraphic = new JLabel();

        // The listener is kept in a field so that exit can remove it.
        m_CloseListener = new WindowAdapter()
			{
				public void windowClosing( WindowEvent e )
				{
					exit();
				}
			};

		addWindowListener( m_CloseListener );

		m_HeaderPanel.setLayout( new BorderLayout() );

		m_LeftHeaderGraphic.setIconTextGap( 0 );

		m_HeaderPanel.add( m_LeftHeaderGraphic, BorderLayout.WEST );

		m_RightHeaderGraphic.setIconTextGap( 0 );
		
		m_HeaderPanel.add( m_RightHeaderGraphic, BorderLayout.EAST );

		getContentPane().add( m_HeaderPanel, BorderLayout.NORTH );
	}
}
