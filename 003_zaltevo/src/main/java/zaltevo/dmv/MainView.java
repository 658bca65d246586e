package zaltevo.dmv;

import javax.help.HelpBroker;

/*
 *	Main View interface, gives access to the help broker and the device view and controls the busy window.
 */

public interface MainView extends MainViewProgress
{

	public HelpBroker getHelpBroker();

    public DeviceView getDeviceView();
	
	public void displayBusyWindow(boolean state);
  
}
