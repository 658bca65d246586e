/*
 * Uninstall action that appends feature number 1 to the comma-separated CHOSEN_UNINSTALL_FEATURES
 * variable. Install does nothing, and both status messages are empty.
 */
package com.zerog.ia.customcode.actions;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class Feature1 extends CustomCodeAction
{
	public Feature1()
	{			
	}

	public void install(InstallerProxy ip) throws InstallException
	{	
	}

	public void uninstall (UninstallerProxy up) throws InstallException
	{
		String feature = up.substitute("$CHOSEN_UNINSTALL_FEATURES$");						
		
		// An empty list becomes just "1", so the list never starts with a comma. Otherwise "2,5"
		// becomes "2,5,1", with no check for an existing 1.
		if (feature.equals(""))
		{
			up.setVariable("CHOSEN_UNINSTALL_FEATURES","1");			
		}
		else
		{
			feature += ",1";	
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
