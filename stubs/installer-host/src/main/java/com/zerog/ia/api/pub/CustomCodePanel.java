// Stands in for the installer host's CustomCodePanel: a panel of custom code that the host shows
// among its own steps.
package com.zerog.ia.api.pub;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public abstract class CustomCodePanel extends JPanel
{
	public CustomCodePanel()
	{
		super(new BorderLayout());
	}

	/** Called on each display, before getTitle(). */
	public abstract boolean setupUI(CustomCodePanelProxy proxy);

	public abstract boolean okToContinue();

	public abstract boolean okToGoPrevious();

	public abstract String getTitle();
}
