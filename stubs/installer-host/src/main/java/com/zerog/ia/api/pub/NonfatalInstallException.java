// Stands in for the installer host's NonfatalInstallException: a failure the host logs before it
// goes on.
package com.zerog.ia.api.pub;

public class NonfatalInstallException extends InstallException
{
	public NonfatalInstallException(String message)
	{
		super(message);
	}
}
