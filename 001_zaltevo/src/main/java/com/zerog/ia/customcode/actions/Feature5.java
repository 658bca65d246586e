/*
 * Uninstall action that appends feature number 5 to the comma-separated CHOSEN_UNINSTALL_FEATURES
 * variable. Install does nothing, and both status messages are empty strings.
 */
package com.zerog.ia.customcode.actions;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class Feature5 extends CustomCodeAction
{
	public Feature5()
	{			
	}

	public void install(InstallerProxy ip) throws InstallException
	{	
	}

	public void uninstall (UninstallerProxy up) throws InstallException
	{
		String feature = up.substitute("$CHOSEN_UNINSTALL_FEATURES$");						
		
		// The first entry is written as "5" on its own, with no leading comma. Later calls append
		// ",5", turning "2,4" into "2,4,5" without checking whether 5 is already listed.
		if (feature.equals(""))
		{
			up.setVariable("CHOSEN_UNINSTALL_FEATURES","5");			
		}
		else
		{
			feature += ",5";	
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
