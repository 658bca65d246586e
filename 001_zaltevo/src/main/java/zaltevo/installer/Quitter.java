/*
 * Stops the installation on purpose: install logs the text of $EXIT_WITH_THIS_MESSAGE$ as a custom
 * error with remedial advice, then aborts; uninstall does nothing.
 */
package zaltevo.installer;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.CustomError;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class Quitter extends CustomCodeAction {
 
	  public void install(InstallerProxy ip) throws InstallException {
	    CustomError error = (CustomError)ip.getService(CustomError.class);
	    error.appendError(ip.substitute("$EXIT_WITH_THIS_MESSAGE$"), 96);
	    error.setLogDescription("Installation: ");
	    error.setRemedialText("The installation had to exit during pre-install.  Please check the detailed log for more information.");
	    // Logged before aborting, so the message reaches the log even though the run ends on the
	    // next line.
	    error.log();
	    ip.abortInstallation(2);
	  }
	  
	  public void uninstall(UninstallerProxy up) throws InstallException
	  {
	  }
	  
	  public String getInstallStatusMessage()
	  {
		  return null;
	  }
	  
	  public String getUninstallStatusMessage()
	  {
	    return null;
	  }
}
