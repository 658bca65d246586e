/*
 * Writes a rounded-up megabyte count, followed by " MB", into the installer variable named by
 * MEGABYTE_OUTPUT_NAME. The byte count comes from the installer's available or required disk space
 * when that name is FORMATTED_AVAILABLE or FORMATTED_REQUIRED, and otherwise from the number in
 * BYTES_TO_FORMAT.
 */
package zaltevo.installer;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.InstallerResources;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.text.NumberFormat;

public class BytesFormatter extends CustomCodeAction {
	
    /**
     * One unit here is 1000 × 1024 bytes.
     */
    private static final int BYTES_PER_MEGABYTE = 1024000;
    
	public BytesFormatter() {
	}

	public void install(InstallerProxy installerproxy) throws InstallException{
		String value = installerproxy.substitute("$BYTES_TO_FORMAT$");
		String name = installerproxy.substitute("$MEGABYTE_OUTPUT_NAME$");
		long bytes = 0;
		
		value = value.trim();
		
		if ( name.equals("FORMATTED_AVAILABLE") ) {
			bytes = ((InstallerResources)installerproxy.getService(InstallerResources.class)).getAvailableDiskSpace();
		} 
		else if ( name.equals("FORMATTED_REQUIRED") ) {
			bytes = ((InstallerResources)installerproxy.getService(InstallerResources.class)).getRequiredDiskSpace();
		}
		else {
			// Only this branch uses BYTES_TO_FORMAT. An empty or non-numeric value throws
			// NumberFormatException out of install.
			bytes = Long.parseLong(value);
		}
		
		String formatted = formatMegaBytes(bytes);
		
		installerproxy.setVariable(name,formatted + " MB");
}
	
	public void uninstall (UninstallerProxy up) throws InstallException {		
	}	
	
	public String getInstallStatusMessage() {
		return "";
	}
	
	public String getUninstallStatusMessage() {
		return "";
	}
	
	private String formatMegaBytes(long bytes) {
		// Any positive remainder rounds up: 2,048,001 bytes is 2 whole units plus 1 byte, giving
		// 3, and zero bytes gives 0. NumberFormat then applies grouping for the default locale,
		// for example 1234 shows as "1,234" in an English locale.
		long rems = bytes%BYTES_PER_MEGABYTE;
		long mbs = bytes/BYTES_PER_MEGABYTE;		
		if (rems>0) mbs++;
		NumberFormat formatter = NumberFormat.getInstance();	
		return formatter.format(mbs);
	}
	
}
