// Stands in for the installer host's InstallerProxy: the IAProxy of an install run.
package com.zerog.ia.api.pub;

import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

public class InstallerProxy extends IAProxy
{
	private DataOutputStream m_Log;

	public InstallerProxy(Map<String, String> variables, Object code)
	{
		super(variables, code, enabled -> { });
	}

	/** The code's install log, read back by the uninstall run through getLogInput(). */
	public DataOutput getLogOutput() throws IOException
	{
		if (m_Log == null)
		{
			m_Log = new DataOutputStream(new FileOutputStream(logFile()));
		}
		return m_Log;
	}

	/** Stops the run: the host ends with this status. */
	public void abortInstallation(int status)
	{
		throw new Abort(status);
	}

	public static class Abort extends Error
	{
		public final int status;

		Abort(int status)
		{
			super("installation aborted with status " + status);
			this.status = status;
		}
	}
}
