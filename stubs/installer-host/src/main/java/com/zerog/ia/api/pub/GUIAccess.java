// Stands in for the installer host's GUIAccess service: a custom panel's hold on the host's Next
// button.
package com.zerog.ia.api.pub;

public interface GUIAccess
{
	void setNextButtonEnabled(boolean enabled);
}
