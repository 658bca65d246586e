/*
 * Uninstall action that records feature number 3 in the comma-separated CHOSEN_UNINSTALL_FEATURES
 * variable. Install is empty, and both status messages are blank.
 */
package com.zerog.ia.customcode.actions;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class Feature3 extends CustomCodeAction
{
	public Feature3()
	{			
	}

	public void install(InstallerProxy ip) throws InstallException
	{	
	}

	public void uninstall (UninstallerProxy up) throws InstallException
	{
		String feature = up.substitute("$CHOSEN_UNINSTALL_FEATURES$");
				
		// With nothing recorded yet, the value becomes "3" with no leading comma. Otherwise the
		// number is appended, so "1,2" turns into "1,2,3", even if 3 is already present.
		if (feature.equals(""))
		{
			up.setVariable("CHOSEN_UNINSTALL_FEATURES","3");			
		}
		else
		{	
			feature += ",3";	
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
