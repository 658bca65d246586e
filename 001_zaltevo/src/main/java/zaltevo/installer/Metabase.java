package zaltevo.installer;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

/**
* Loads variables from the metabase properties resource.
* Requires one variable:
* $VARIABLES_TO_LOAD$ -- A comma seperated list of the variables from the metabase that the installation requires
*/
public class Metabase extends CustomCodeAction {

	/**
	 * Comma-separated names; each is trimmed, so "A, B" loads A and B.
	 */
	private static final String VARIABLES_TO_LOAD = "$VARIABLES_TO_LOAD$";
	private static final String VAR_SEPERATOR = ",";
	private static final String PROPERTIES_FILE = "metabase.properties";

	/**
	 * Loaded once and shared by every instance for the rest of the run.
	 */
	private static Properties m_props = null;


	/* (non-Javadoc)
	 * @see com.zerog.ia.api.pub.CustomCodeAction#getInstallStatusMessage()
	 */
	public String getInstallStatusMessage() {
		return "";
	}

	/* (non-Javadoc)
	 * @see com.zerog.ia.api.pub.CustomCodeAction#getUninstallStatusMessage()
	 */
	public String getUninstallStatusMessage() {
		return "";
	}

	/* (non-Javadoc)
	 * @see com.zerog.ia.api.pub.CustomCodeAction#install(com.zerog.ia.api.pub.InstallerProxy)
	 */
	public void install(InstallerProxy proxy) throws InstallException {
		String variableList = proxy.substitute(VARIABLES_TO_LOAD);
		String[] variables = variableList.split(VAR_SEPERATOR);

		Properties props = getProperties(proxy);
		for (int i = 0; i < variables.length; i++) {
			String var = variables[i].trim();
			// A name missing from the file is set to an empty string, so every listed variable is
			// always assigned.
			String val = props.getProperty(var,"");
			System.out.println("Loading variable from Metabase: " + var + "=" + val);
			proxy.setVariable(var,val);
		}
	}

	/* (non-Javadoc)
	 * @see com.zerog.ia.api.pub.CustomCodeAction#uninstall(com.zerog.ia.api.pub.UninstallerProxy)
	 */
	public void uninstall(UninstallerProxy proxy) throws InstallException {
		// nothing to do
	}
	
	/**
	 * Retrive the properties to use.  The file can only be retrieved from the resources and
	 * the saveURLContentToFile method is required to read the content.
	 * 
	 * @return Propertes file
	 */
	private static Properties getProperties(InstallerProxy proxy) {
		if (m_props == null) {
			// Created before loading, so a failed read leaves an empty cache and later calls do
			// not retry.
			m_props = new Properties();
			URL url = proxy.getResource(PROPERTIES_FILE);
			InputStream propertiesInputStream = null;

			try {
				// The resource is copied to a file first because it can only be read through that
				// path.
				File file = proxy.saveURLContentToFile(url);
				propertiesInputStream = new FileInputStream(file);
				m_props.load(propertiesInputStream);
			} catch (FileNotFoundException e) {
				System.out.println("Could not find properties file " +
						url.toString());
				e.printStackTrace();
			} catch (IOException e) {
				System.out.println("Input error reading the properties file " +
						url.toString());
				e.printStackTrace();
			} finally {
				// The stream is closed even when loading fails partway.
				if (propertiesInputStream != null) {
					try {
						propertiesInputStream.close();
					} catch (IOException e) {
						System.out.println("Error trying to close the stream to " +
								url.toString());
						e.printStackTrace();
					}
				}
			}
		}

		return m_props;
	}	
}
