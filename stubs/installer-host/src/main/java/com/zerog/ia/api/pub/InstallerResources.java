// Stands in for the installer host's InstallerResources service: disk space, answered from the
// disk of the install folder and from the files of the custom code's own module.
package com.zerog.ia.api.pub;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

public class InstallerResources
{
	private final File m_InstallFolder;
	private final Class<?> m_Code;

	InstallerResources(File installFolder, Class<?> code)
	{
		m_InstallFolder = installFolder;
		m_Code = code;
	}

	/** Free bytes on the install folder's volume. */
	public long getAvailableDiskSpace()
	{
		return m_InstallFolder.getUsableSpace();
	}

	/** Bytes of the module (class folder or jar) that holds the custom code, the part installed. */
	public long getRequiredDiskSpace()
	{
		try (Stream<Path> files = Files.walk(Paths.get(m_Code.getProtectionDomain().getCodeSource().getLocation().toURI())))
		{
			return files.filter(Files::isRegularFile).mapToLong(p -> p.toFile().length()).sum();
		}
		catch (Exception e)
		{
			return 0;
		}
	}
}
