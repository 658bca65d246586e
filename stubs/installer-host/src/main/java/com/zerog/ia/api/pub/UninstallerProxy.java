// Stands in for the installer host's UninstallerProxy: the IAProxy of an uninstall run.
package com.zerog.ia.api.pub;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;

public class UninstallerProxy extends IAProxy
{
	private DataInputStream m_Log;

	public UninstallerProxy(Map<String, String> variables, Object code)
	{
		super(variables, code, enabled -> { });
	}

	/** What the same code wrote to getLogOutput() at install. */
	public DataInput getLogInput() throws IOException
	{
		if (m_Log == null)
		{
			m_Log = new DataInputStream(new FileInputStream(logFile()));
		}
		return m_Log;
	}
}
