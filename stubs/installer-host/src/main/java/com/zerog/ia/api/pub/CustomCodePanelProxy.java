// Stands in for the installer host's CustomCodePanelProxy: the IAProxy of a custom panel.
package com.zerog.ia.api.pub;

import java.util.Map;

public class CustomCodePanelProxy extends IAProxy
{
	public CustomCodePanelProxy(Map<String, String> variables, Object panel, GUIAccess gui)
	{
		super(variables, panel, gui);
	}
}
