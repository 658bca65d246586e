/*
 * Reads component disk sizes from the rpmSize.txt resource, one number per line, and stores totals
 * in installer variables chosen by CALCULATE_SPACE_FOR_PLATFORM. install opens the file once and
 * hands the same reader to the Linux or AIX routine. Each routine reads lines in a fixed order and
 * adds only those whose INSTALLING_CLIENT, INSTALLING_AGENT or INSTALLING_UTIL flag is "true".
 * Failures are recorded as exception text in FNF_EXCEPTION, IO_EXCEPTION or OTHER_EXCEPTION, and
 * the size variables then fall back to "0".
 */
package zaltevo.installer;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;

/**
 This class was written to extract the disk space requirements from an
 associated resource and place the values into the corresponding variables
 based on the installation options chosen by the user and the platform being
 used.
 */

public class DiskSpaceCalculator extends CustomCodeAction
{
	public DiskSpaceCalculator()
	{
	}

	/**
	 * Platforms other than LINUX and AIX only open and close the file and set no size variable.
	 * The reader is closed after the platform routine returns, and errors from closing are
	 * ignored.
	 */
	public void install(InstallerProxy installerproxy) throws InstallException
	{
		BufferedReader fileReader;
		String calculationPlatform;

		calculationPlatform = installerproxy.substitute(
			"$CALCULATE_SPACE_FOR_PLATFORM$");

		try
		{
			URL rpmSizeFileURL = installerproxy.getResource("rpmSize.txt");
			
			// The resource is copied to a file on disk so that a FileReader can read it line by
			// line.
			File rpmSizeFile = installerproxy.saveURLContentToFile(rpmSizeFileURL);
			
			fileReader = new BufferedReader(new FileReader(rpmSizeFile));				
		}
		catch (FileNotFoundException fnfe)
		{
			// A failed open leaves the reader null. The platform routine then skips parsing and
			// writes "0" to its output variables.
			fileReader = null;
			installerproxy.setVariable("FNF_EXCEPTION", fnfe.toString());
		}
		catch (IOException ioe)
		{
			// FileNotFoundException is a subclass of IOException, so its handler must stay above
			// this one to be reachable.
			fileReader = null;
			installerproxy.setVariable("IO_EXCEPTION", ioe.toString());
		}

		// The following depending on the platform.  First Linux:

		if (calculationPlatform.equals("LINUX"))
		{
			readLinuxFile(installerproxy, fileReader);
		}

		// Then AIX; other platforms are left untouched:

		else if (calculationPlatform.equals("AIX"))
		{
			readAIXFile(installerproxy, fileReader);
		}

		try
		{
			// The null check covers the case where opening failed in one of the handlers above.
			if (fileReader != null) fileReader.close();
		}
		catch (IOException ioe)
		{
		}
	}	

	/**
	 Adds the sizes of the chosen components to the value already held in
	 DEVELOPER_DISK_SPACE_ADDITIONAL.
	 */

	private void readLinuxFile(InstallerProxy installerproxy, BufferedReader fileReader)
	{
		// "0" is what gets stored when the reader is null or any step throws, and it replaces the
		// value DEVELOPER_DISK_SPACE_ADDITIONAL held before.
		String developerDiskSpace = "0";
		long desiredSize = 0;

		try
		{
			String developerAdditionalText = installerproxy.substitute("$DEVELOPER_DISK_SPACE_ADDITIONAL$");

			if (fileReader != null)
			{
				desiredSize = Long.parseLong(fileReader.readLine());
				// The existing variable must parse as a long. An empty or non-numeric value
				// throws, and the stored result becomes "0".
				desiredSize += Long.parseLong(developerAdditionalText);

				// A flag counts only when it substitutes to exactly "true"; any other text skips
				// that line.
				if ((installerproxy.substitute("$INSTALLING_CLIENT$")).equals("true"))
				{
					String clientString = fileReader.readLine();
					// If the file is too short, readLine returns null and parseLong rejects it,
					// which sends control to the catch.
					desiredSize += Long.parseLong(clientString);
				}
				else
				{
					// The unchosen line is still read so that the next flag lines up with its own
					// line.
					fileReader.readLine();
				}

				if ((installerproxy.substitute("$INSTALLING_AGENT$")).equals("true"))
				{
					String agentString = fileReader.readLine();
					desiredSize += Long.parseLong(agentString);
				}
				else
				{
					fileReader.readLine();
				}

				if ((installerproxy.substitute("$INSTALLING_UTIL$")).equals("true"))
				{
					String utilString = fileReader.readLine();
					desiredSize += Long.parseLong(utilString);
				}
				else
				{
					fileReader.readLine();
				}

				developerDiskSpace = Long.toString(desiredSize);
			}
		}
		catch (Exception genericException)
		{
			developerDiskSpace = "0";
			installerproxy.setVariable("OTHER_EXCEPTION", genericException.toString());
		}

		// This runs on every path, so the variable is always overwritten, with the sum or with
		// "0".
		installerproxy.setVariable("DEVELOPER_DISK_SPACE_ADDITIONAL", developerDiskSpace);
	}

	/**
	 * Reads eight lines: a /usr block of base, client, agent and util sizes, then a /var block in
	 * the same order. The same three flags select lines in both blocks. Results go to
	 * USR_FILESYSTEM_DISKSPACE and VAR_FILESYSTEM_DISKSPACE.
	 */
	private void readAIXFile(InstallerProxy installerproxy, BufferedReader fileReader)
	{
		String usrFileSystemDiskSpace = "0";
		String varFileSystemDiskSpace = "0";
		long usrSpace = 0;
		long varSpace = 0;

		try
		{
			if (fileReader != null)
			{
				usrSpace = Long.parseLong(fileReader.readLine());
				// This adds the initial "0", so the total starts from the base line alone; unlike
				// the Linux path, no earlier variable value is carried over.
				usrSpace += Long.parseLong(usrFileSystemDiskSpace);				

				if ((installerproxy.substitute("$INSTALLING_CLIENT$")).equals("true"))
				{
					String clientString = fileReader.readLine();
					usrSpace += Long.parseLong(clientString);
				}
				else
				{
					fileReader.readLine();
				}

				if ((installerproxy.substitute("$INSTALLING_AGENT$")).equals("true"))
				{
					String agentString = fileReader.readLine();
					usrSpace += Long.parseLong(agentString);
				}
				else
				{
					fileReader.readLine();
				}

				if ((installerproxy.substitute("$INSTALLING_UTIL$")).equals("true"))
				{
					String utilString = fileReader.readLine();
					usrSpace += Long.parseLong(utilString);
				}
				else
				{
					fileReader.readLine();
				}

				// The /var block starts on the fifth line only because every skipped /usr
				// component line above was still read.
				varSpace = Long.parseLong(fileReader.readLine());
				varSpace += Long.parseLong(varFileSystemDiskSpace);

		  		if ((installerproxy.substitute("$INSTALLING_CLIENT$")).equals("true"))
				{
					String clientString = fileReader.readLine();
					varSpace += Long.parseLong(clientString);
				}
				else
				{
					fileReader.readLine();
				}

				if ((installerproxy.substitute("$INSTALLING_AGENT$")).equals("true"))
				{
					String agentString = fileReader.readLine();
					varSpace += Long.parseLong(agentString);
				}
				else
				{
					fileReader.readLine();
				}

				if ((installerproxy.substitute("$INSTALLING_UTIL$")).equals("true"))
				{
					String utilString = fileReader.readLine();
					varSpace += Long.parseLong(utilString);
				}
				else
				{
					fileReader.readLine();
				}

				usrFileSystemDiskSpace = Long.toString(usrSpace);
				varFileSystemDiskSpace = Long.toString(varSpace);
			}
		}
		catch (Exception genericException)
		{
			// Both outputs are reset together, so a failure inside the /var block also discards a
			// /usr total already summed.
			usrFileSystemDiskSpace = "0";
			varFileSystemDiskSpace = "0";
			installerproxy.setVariable("OTHER_EXCEPTION", genericException.toString());
		}

		installerproxy.setVariable("USR_FILESYSTEM_DISKSPACE", usrFileSystemDiskSpace);
		installerproxy.setVariable("VAR_FILESYSTEM_DISKSPACE", varFileSystemDiskSpace);
	}

	public void uninstall(UninstallerProxy uninstallerproxy) throws InstallException 
	{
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
