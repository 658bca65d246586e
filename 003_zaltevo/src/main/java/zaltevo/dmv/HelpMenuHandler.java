package zaltevo.dmv;

import zaltevo.shared.AbstractActionMenuHandler;
import zaltevo.v0950api09.shared.MessageBox;
import zaltevo.v0950api09.shared.MessageBoxWithTraceHook;

import java.awt.Window;
import java.text.MessageFormat;

import javax.swing.Icon;

/**
 * Class to handle Help menu item widget listeners and task invocation.
 * 
 */
public class HelpMenuHandler extends AbstractActionMenuHandler
{
	// Public member variables

	public static final String HELP_ABOUT = "showAbout";

	/** Task that indicates that the the Help->About menu item has been selected */
	public final static int TASK_HELP_ABOUT = 1;


	// Protected and private member variables

	private Window m_Parent;


	// Constructor definition

	/**
	 * HelpMenuHandler constructor
	 */
	public HelpMenuHandler(Window parent)
	{
		m_Parent = parent;
	}


	// About
	public void showAbout()
	{
		String aboutMsg = null;
		Object[] args = new Object[2];
		// Retrieve the application icon and the logo icon.
		Icon frameIcon = SalsaResource.getIcon(getClass(), "ICON_ABOUT_DMV");
		Icon logoIcon = SalsaResource.getIcon(getClass(), "ICON_LOGO_ABOUT");
		
		// The task id and description are recorded before the dialog opens.
		setCurrentTask(TASK_HELP_ABOUT);
		setCurrentTaskDescription(HELP_ABOUT);
		// The argument order must match the message pattern: {0} is the version and {1} the build
		// time.
		args[0] = VersionStamp.getVersion();
		args[1] = VersionStamp.getBuildTime();
		aboutMsg = MessageFormat.format(SalsaResource.getString("MESSAGE_ABOUT_DMV"), args);
		new MessageBoxWithTraceHook(m_Parent,
									  SalsaResource.getString("TITLE_ABOUT_DMV"),
									  aboutMsg,
									  frameIcon,
									  logoIcon,
									  MessageBox.OK,
									  MessageBox.DEFAULT_FIRST).setVisible(true);
	}
}
