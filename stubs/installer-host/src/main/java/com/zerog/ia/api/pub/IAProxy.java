// Stands in for the installer host's IAProxy: what the host hands custom code at install,
// uninstall and panel time. Variables live in one map for the run; the host's files (install
// logs, registry.txt) live in the install folder, $INSTALL_DIR$ or else installer-host in the
// temporary folder.
package com.zerog.ia.api.pub;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IAProxy
{
	private static final Pattern VARIABLE = Pattern.compile("\\$(\\w+)\\$");

	private final Map<String, String> m_Variables;
	private final Object m_Code;
	private final GUIAccess m_GUI;

	IAProxy(Map<String, String> variables, Object code, GUIAccess gui)
	{
		m_Variables = variables;
		m_Code = code;
		m_GUI = gui;
	}

	/** Replaces every $NAME$ by that variable's value; an unset name gives "". */
	public String substitute(String text)
	{
		Matcher m = VARIABLE.matcher(text);
		StringBuffer result = new StringBuffer();
		while (m.find())
		{
			String value = m_Variables.get(m.group(1));
			m.appendReplacement(result, Matcher.quoteReplacement(value == null ? "" : value));
		}
		m.appendTail(result);
		return result.toString();
	}

	/** Takes a bare name or $NAME$. */
	public void setVariable(String name, String value)
	{
		Matcher m = VARIABLE.matcher(name);
		m_Variables.put(m.matches() ? m.group(1) : name, value);
	}

	/** The named resource of the custom code's module, or null. */
	public URL getResource(String name)
	{
		return m_Code.getClass().getResource("/" + name);
	}

	public File saveURLContentToFile(URL url) throws IOException
	{
		if (url == null)
		{
			throw new FileNotFoundException("no such resource");
		}
		File file = File.createTempFile("resource", null);
		file.deleteOnExit();
		try (InputStream in = url.openStream())
		{
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return file;
	}

	public Object getService(Class service)
	{
		if (service == CustomError.class)
		{
			return new CustomError();
		}
		if (service == InstallerResources.class)
		{
			return new InstallerResources(installFolder(), m_Code.getClass());
		}
		if (service == SimpleRegistryManager.class)
		{
			return new SimpleRegistryManager(new File(installFolder(), "registry.txt"));
		}
		return service == GUIAccess.class ? m_GUI : null;
	}

	File installFolder()
	{
		String folder = substitute("$INSTALL_DIR$");
		File result = folder.equals("") ? new File(System.getProperty("java.io.tmpdir"), "installer-host") : new File(folder);
		result.mkdirs();
		return result;
	}

	/** The file that carries the code's install log over to its uninstall. */
	File logFile()
	{
		return new File(installFolder(), m_Code.getClass().getName() + ".log");
	}
}
