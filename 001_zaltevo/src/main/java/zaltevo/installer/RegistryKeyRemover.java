/*
 * Deletes the registry key named by $KEY_TO_REMOVE$, doing the same work whether it runs during
 * install or uninstall; both paths substitute the variable and pass the key to one shared helper.
 */
package zaltevo.installer;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.IAProxy;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.SimpleRegistryManager;
import com.zerog.ia.api.pub.UninstallerProxy;

/**
 * Requires a variable call $KEY_TO_REMOVE$ to be set that contains the token to remove
 */
public class RegistryKeyRemover extends CustomCodeAction {
	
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
		String toRemove = proxy.substitute("$KEY_TO_REMOVE$");
		removeRegistryKey(proxy,toRemove);
	}

	/* (non-Javadoc)
	 * @see com.zerog.ia.api.pub.CustomCodeAction#uninstall(com.zerog.ia.api.pub.UninstallerProxy)
	 */
	public void uninstall(UninstallerProxy proxy) throws InstallException {
		String toRemove = proxy.substitute("$KEY_TO_REMOVE$");
		removeRegistryKey(proxy,toRemove);
	}
	
	/**
	 * Takes the common IAProxy so both installer and uninstaller proxies can use it; the registry
	 * service is looked up on every call.
	 */
	private void removeRegistryKey(IAProxy proxy, String key) throws InstallException {
		SimpleRegistryManager regManager = (SimpleRegistryManager)proxy
				.getService(SimpleRegistryManager.class);
		boolean complete = regManager.deleteRegistryKey(key);
		// A failed delete is only printed; no exception is thrown, so the run carries on either
		// way.
		if (complete) {
			System.out.println("Removed " + key + " from the registry.");
		} 
		else {
			System.out.println("Could not remove registy key: " + key + ".");
		}
	}
}
