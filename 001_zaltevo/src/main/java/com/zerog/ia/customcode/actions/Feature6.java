/*
 * Uninstall action that appends feature number 6 to the comma-separated CHOSEN_UNINSTALL_FEATURES
 * variable. Install does nothing, and both status messages are empty strings.
 */
package com.zerog.ia.customcode.actions;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class Feature6 extends CustomCodeAction
{
	public Feature6()
	{			
	}

	public void install(InstallerProxy ip) throws InstallException
	{	
	}

	public void uninstall (UninstallerProxy up) throws InstallException
	{
		String feature = up.substitute("$CHOSEN_UNINSTALL_FEATURES$");						
		
		// An empty list is set to "6" alone, so no comma leads it. A non-empty list gains ",6", so
		// "1,3" becomes "1,3,6", and an existing 6 is not detected.
		if (feature.equals(""))
		{
			up.setVariable("CHOSEN_UNINSTALL_FEATURES","6");			
		}
		else
		{
			feature += ",6";	
			up.setVariable("CHOSEN_UNINSTALL_FEATURES",feature);															
		}
	}	

	public String getInstallStatusMessage()
	{
		return "";
	}

	public String getUninstallStatusMessage()
	{
		return "";
	}
}
