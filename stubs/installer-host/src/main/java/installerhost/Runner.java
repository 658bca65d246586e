// Stands in for the installer host running one piece of custom code:
//   Runner CLASS install|uninstall [NAME=value ...]   an action (then prints every variable) or a
//                                                      custom panel, shown with Previous and Next
//   Runner FOLDER_CLASS NAME                           a magic folder: prints its label
package installerhost;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.NonfatalInstallException;
import com.zerog.ia.api.pub.UninstallerProxy;
import com.zerog.ia.installer.util.magicfolders.MagicFolder;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

public class Runner
{
	public static void main(String[] args) throws Exception
	{
		if (args.length < 2)
		{
			System.err.println("usage: Runner CLASS install|uninstall [NAME=value ...]  or  Runner FOLDER_CLASS NAME");
			System.exit(2);
		}
		Class<?> type = Class.forName(args[0]);
		if (MagicFolder.class.isAssignableFrom(type))
		{
			System.out.println(((MagicFolder)type.getConstructor(String.class).newInstance(args[1])).e);
			return;
		}
		Map<String, String> variables = new TreeMap<>();
		for (int i = 2; i < args.length; i++)
		{
			int eq = args[i].indexOf('=');
			variables.put(args[i].substring(0, eq), args[i].substring(eq + 1));
		}
		Object code = type.getConstructor().newInstance();
		int status = 0;
		if (code instanceof CustomCodePanel)
		{
			window((CustomCodePanel)code, variables).setVisible(true);
		}
		else
		{
			try
			{
				perform((CustomCodeAction)code, args[1], variables);
			}
			catch (NonfatalInstallException e)
			{
				System.err.println("Nonfatal: " + e.getMessage());
			}
			catch (InstallException e)
			{
				System.err.println("Failed: " + e.getMessage());
				status = 1;
			}
			catch (InstallerProxy.Abort e)
			{
				System.err.println(e.getMessage());
				status = e.status;
			}
		}
		variables.forEach((name, value) -> System.out.println(name + "=" + value));
		System.exit(status);
	}

	/** Runs an action's install or uninstall on the variables, as the host's step does. */
	public static void perform(CustomCodeAction action, String kind, Map<String, String> variables) throws InstallException
	{
		boolean install = kind.equals("install");
		if (!install && !kind.equals("uninstall"))
		{
			throw new IllegalArgumentException("install or uninstall, not " + kind);
		}
		String message = install ? action.getInstallStatusMessage() : action.getUninstallStatusMessage();
		if (message != null && !message.equals(""))
		{
			System.out.println(message);
		}
		if (install)
		{
			action.install(new InstallerProxy(variables, action));
		}
		else
		{
			action.uninstall(new UninstallerProxy(variables, action));
		}
	}

	/**
	 * A modal window holding the panel with Previous and Next. Next moves on (closes the window)
	 * only when okToContinue() is true; Previous, when okToGoPrevious() is true, leaves the panel
	 * and comes back to it, which sets it up again.
	 */
	public static JDialog window(CustomCodePanel panel, Map<String, String> variables)
	{
		JDialog window = new JDialog((Frame)null, true);
		JButton previous = new JButton("Previous");
		JButton next = new JButton("Next");
		CustomCodePanelProxy proxy = new CustomCodePanelProxy(variables, panel, next::setEnabled);
		Runnable display = () -> {
			panel.setupUI(proxy);
			window.setTitle(panel.getTitle());
			window.validate();
			window.repaint();
		};
		previous.addActionListener(e -> {
			if (panel.okToGoPrevious())
			{
				display.run();
			}
		});
		next.addActionListener(e -> {
			if (panel.okToContinue())
			{
				window.dispose();
			}
		});
		JPanel buttons = new JPanel();
		buttons.add(previous);
		buttons.add(next);
		window.add(panel, BorderLayout.CENTER);
		window.add(buttons, BorderLayout.SOUTH);
		window.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		display.run();
		window.setSize(600, 450);
		window.setLocationRelativeTo(null);
		return window;
	}
}
