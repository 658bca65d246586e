/*
 * Shows an undecorated splash window owned by the application frame and removes it when that frame
 * is first activated. The window is built from bundle values for text, fonts, colors, positions
 * and images. The constructor hooks MainWindowListener onto the frame, and display builds and
 * shows the window on the event dispatch thread, waiting for that to finish; the listener later
 * hides, detaches and disposes it. Labels are placed at absolute coordinates over a background
 * image that also sets the window size. main shows the splash alone for five seconds.
 */
package zaltevo.dmv;

import zaltevo.trace.Trace;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class SplashScreen extends JWindow
{
	private int m_BackgroundImageWidth;
	private int m_BackgroundImageHeight;
	private JFrame m_ApplicationFrame = null;
	private JLayeredPane m_SplashPane = null;
	private JLabel m_Background = null;

	private static final String DEFAULT = "DEFAULT";

	public SplashScreen( JFrame applicationFrame )
	{
		super( applicationFrame );
		m_ApplicationFrame = applicationFrame;
		// Registered at construction, so it reacts to the frame's activation whether or not
		// display has run yet.
		applicationFrame.addWindowListener(
			new MainWindowListener( this ) );
	}

	public void display()
	{
		try
		{
			// invokeAndWait blocks until the window is shown. It throws an Error if called on the
			// event dispatch thread, which the Exception catch below does not take, while any
			// Exception raised during the build is dropped silently.
			SwingUtilities.invokeAndWait(
				new Runnable(){
					public void run()
					{
						Toolkit xtoolkit = Toolkit.getDefaultToolkit();
						Dimension screenSize = xtoolkit.getScreenSize();
						JLabel logo;
						String xversion = SalsaResource.getString( "PRODUCT_VERSION" );

						if ( xversion.equals( DEFAULT ) )
						{
							try
							{
								xversion = VersionStamp.getVersion();
								xversion = xversion.substring( 0, 5 );
								xversion = SalsaResource.getString( "VERSION" ) + " " + xversion;
							}
							catch ( Exception x )
							{
								Object[] x_args = { VersionStamp.getVersion() };
								Trace.printf( 79, "Invalid version string for splash screen - %s", x_args );
							}
						}

						String xmessage;
						Object[] arguments = new Object[2];
						// The owner frame's type picks the product name for {0} of the
						// PRODUCT_TEXT pattern, and the version fills {1}.
						if ( m_ApplicationFrame instanceof MainScreen )
							arguments[0] = SalsaResource.getString( "PRODUCT_SANTRICITY" );
						else
							arguments[0] = SalsaResource.getString( "PRODUCT_SIMPLICITY" );
						arguments[1] = xversion;
						xmessage = MessageFormat.format( SalsaResource.getString( "PRODUCT_TEXT" ),
																	arguments );
						JLabel xproduct = new JLabel( xmessage );
						xproduct.setFont( Font.decode( SalsaResource.getString( "PRODUCT_TEXT_FONT" ) ) );
						xproduct.setHorizontalTextPosition(
							decodeHorizontalTextPosition( SalsaResource.getString(
								"PRODUCT_TEXT_HORIZONTAL_POSITION" ) ) );
						xproduct.setVerticalTextPosition(
							decodeVerticalTextPosition( SalsaResource.getString(
								"PRODUCT_TEXT_VERTICAL_POSITION" ) ) );

						// Background image and dimensions
						ImageIcon background = (ImageIcon)SalsaResource.getIcon(
													SplashScreen.class, "SPLASH_SCREEN_BACKGROUND_IMAGE" );

						ImageIcon logoIcon = (ImageIcon)SalsaResource.getIcon(
													SplashScreen.class, "LOGO_IMAGE" );
						
						
						
						// Read the logo text color, falling back to the default text color.
						Color logoColor = null;
						try {
							// Color.decode takes forms such as "#RRGGBB" or "0xRRGGBB". An empty
							// value from a missing key also throws NumberFormatException and falls
							// back to the look-and-feel "textText" color.
							logoColor = Color.decode( SalsaResource.getString( "LOGO_TEXT_COLOR" ) );
						} 
						catch( NumberFormatException e ) {
							logoColor = UIManager.getColor( "textText" );
						}

						logo = new JLabel( SalsaResource.getString( "LOGO_TEXT" ),
										logoIcon, SwingConstants.CENTER );
						logo.setFont( Font.decode( SalsaResource.getString( "LOGO_TEXT_FONT" ) ) );
						logo.setForeground( logoColor );
						logo.setHorizontalTextPosition( decodeHorizontalTextPosition(
									SalsaResource.getString( "LOGO_TEXT_HORIZONTAL_POSITION" ) ) );
						logo.setVerticalTextPosition( decodeVerticalTextPosition(
									SalsaResource.getString( "LOGO_TEXT_VERTICAL_POSITION" ) ) );
						// If the background key fails to load, background is null and this line
						// throws, so the exception reaches display's empty catch and nothing is
						// shown.
						m_BackgroundImageWidth = background.getIconWidth();
						m_BackgroundImageHeight = background.getIconHeight();
						// Position the frame centered to the screen.
						int width = m_BackgroundImageWidth;
						int height = m_BackgroundImageHeight;
						// For a 1920 by 1080 screen and a 500 by 300 image, x is 710 and y is 390.
						int x = ( screenSize.width - width ) / 2;
						int y = ( screenSize.height - height ) / 2;
						setBounds( x, y, width, height );

						m_Background = new JLabel( background );
						m_Background.setOpaque( true );
						m_Background.setBounds( 0, 0,
								background.getIconWidth(), background.getIconHeight() );
						// The lowest possible layer keeps the image below the content pane, which
						// is made non-opaque further down so the image shows through behind the
						// labels.
						getLayeredPane().add( m_Background, Integer.valueOf( Integer.MIN_VALUE ));
						getLayeredPane().setOpaque( true );

						// Integer.decode reads decimal, "0x" hex or leading-zero octal, so "010"
						// gives 8; an empty value throws and abandons the display.
						x = Integer.decode(
								SalsaResource.getString( "LOGO_LABEL_X_LOCATION" ) ).intValue();
						y = Integer.decode(
								SalsaResource.getString( "LOGO_LABEL_Y_LOCATION" ) ).intValue();
						// With no layout manager, each label gets its preferred size so that its
						// text and icon fit.
						Dimension lsize = logo.getPreferredSize();
						logo.setBounds(  x, y, lsize.width, lsize.height );

						x = Integer.decode(
								SalsaResource.getString( "PRODUCT_LABEL_X_LOCATION" ) ).intValue();
						y = Integer.decode(
								SalsaResource.getString( "PRODUCT_LABEL_Y_LOCATION" ) ).intValue();
						lsize = xproduct.getPreferredSize();
						xproduct.setBounds( x, y, lsize.width, lsize.height );

						// No layout manager; the labels are positioned absolutely.
						getContentPane().setLayout( null );
						getContentPane().add( logo );
						getContentPane().add( xproduct );

						// Finally make the panel visible.
						( (JPanel)getContentPane() ).setOpaque( false );
						setVisible( true );
					}
			} );
		}
		catch ( Exception x )
		{}
	}

		/**
		 * Matching is case-sensitive; any other value, including "" from a missing key, gives
		 * CENTER.
		 */
		private int decodeHorizontalTextPosition( String position )
		{
			if ( position.equals( "LEFT" ) )
				return SwingConstants.LEFT;
			if ( position.equals( "RIGHT" ) )
				return SwingConstants.RIGHT;
			//	Default
			return SwingConstants.CENTER;
		}

		private int decodeVerticalTextPosition( String position )
		{
			if ( position.equals( "TOP" ) )
				return SwingConstants.TOP;
			if ( position.equals( "BOTTOM" ) )
				return SwingConstants.BOTTOM;
			//	Default
			return SwingConstants.CENTER;
		}

		/**
		 * The bare frame is never shown, so nothing activates it to close the splash; the
		 * five-second sleep keeps the splash on screen until System.exit ends the process.
		 */
		public static void main( String[] args )
		{
			JFrame frame = new JFrame();
			SplashScreen s = new SplashScreen( frame );
			s.display();
			try
			{
				Thread.sleep( 5000 );
			}
			catch ( InterruptedException xinter )
			{}
			System.exit( 0 );
		}

		// Closes the splash screen when the application window is activated.
		static class MainWindowListener extends WindowAdapter
		{
			private final SplashScreen splashScreen;

			MainWindowListener( SplashScreen splashScreen )
			{
				this.splashScreen = splashScreen;
			}

			/**
			 * The window reported is the application frame. Removing the listener stops later
			 * activations from reaching the disposed splash, and dispose frees its native
			 * resources.
			 */
			public void windowActivated( WindowEvent e )
			{
				splashScreen.setVisible( false );
				e.getWindow().removeWindowListener( this );
				splashScreen.dispose();
			}
		}
}
