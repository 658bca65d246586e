package zaltevo.installer;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.util.Random;

/**
* A Java class for use by an InstallAnywhere installer to generate a pseudo-random number
* between the an optional min and max range.
* 
* The generated number is stored in the variable RANDOM_NUMBER
* 
* Optional variables:
* RANDOM_MIN - used to set the minimum value that the random number could be
* RANDOM_MAX - used to set the maximum that the random number could be
*/
public class RandomGenerator extends CustomCodeAction {
	private static final String RANDOM_NUMBER = "RANDOM_NUMBER";
	private static final String RANDOM_MIN = "$RANDOM_MIN$";
	private static final String RANDOM_MAX = "$RANDOM_MAX$";
	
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
		// Result is in [min, max), so max itself is never produced unless it equals min; with no
		// limits the range is 0 to Integer.MAX_VALUE - 1.
		Random generator = new Random();
		int upperLimit;
		int lowerLimit;
		String minStr = proxy.substitute(RANDOM_MIN);
		String maxStr = proxy.substitute(RANDOM_MAX);
		lowerLimit = 0;
		upperLimit = Integer.MAX_VALUE;
		
		try {
			lowerLimit = Integer.parseInt(minStr);
			// Negative minimums are raised to zero.
			if (lowerLimit <= 0) {
				lowerLimit = 0;
			}
		} catch (NumberFormatException nfe1) {	}
		
		try {
			upperLimit = Integer.parseInt(maxStr);
			// A max below the min is ignored, and max falls back to Integer.MAX_VALUE.
			if (upperLimit < lowerLimit) {
				upperLimit = Integer.MAX_VALUE;
			}
		} catch (NumberFormatException nfe2) {	}
		
		// nextInt needs a positive bound, so it is kept at one or more; min 5 and max 10 yields 5
		// to 9, and equal min and max yield min.
		int randomGeneratedNumber = generator.nextInt(Math.max(upperLimit-lowerLimit, 1))+lowerLimit;
		
		proxy.setVariable(RANDOM_NUMBER, randomGeneratedNumber+"");
		System.out.println("RandomGenerator custom action generated: " + randomGeneratedNumber);
	}

	/* (non-Javadoc)
	 * @see com.zerog.ia.api.pub.CustomCodeAction#uninstall(com.zerog.ia.api.pub.UninstallerProxy)
	 */
	public void uninstall(UninstallerProxy proxy) throws InstallException {
		// uninstall does nothing
	}

}
