// Stands in for the installer host's SimpleRegistryManager service. This machine has no registry:
// the keys are lines of a small file (registry.txt in the install folder).
package com.zerog.ia.api.pub;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

public class SimpleRegistryManager
{
	private final File m_Keys;

	SimpleRegistryManager(File keys)
	{
		m_Keys = keys;
	}

	/** Removes the key from the list; false when it was not there or the file can't be written. */
	public boolean deleteRegistryKey(String key)
	{
		try
		{
			List<String> keys = Files.readAllLines(m_Keys.toPath());
			if (!keys.removeIf(key::equals))
			{
				return false;
			}
			Files.write(m_Keys.toPath(), keys);
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}
}
