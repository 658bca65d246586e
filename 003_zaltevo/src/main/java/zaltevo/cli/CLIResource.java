/*
 * Looks up command-line text from the "CLIStrings" resource bundle, which is loaded on first use
 * and cached in a static field. getString asks getResourceBundle for the bundle and turns a
 * missing key into an empty string.
 */
package zaltevo.cli;

import zaltevo.trace.Trace;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class CLIResource {
	
	private static ResourceBundle m_Resource = null;
	private static CLIResource m_CLIClass = null;
	
	private static final String RESOURCE_NAME = "CLIStrings";
	
	protected CLIResource() {
	}
	
	public static String getString( String searchStr ) {
		String retString;		
		
		// The bundle is loaded only while the cached field is still null, so a load that returned
		// null is tried again on the next call.
		if ( m_Resource == null ) {
			m_Resource = getResourceBundle( RESOURCE_NAME );
		}
		
		try {
			retString = m_Resource.getString( searchStr );
		}
		catch( MissingResourceException e ) {
			// An absent key yields "" rather than an exception, so callers cannot tell it apart
			// from a key whose value is empty.
			retString = "";
		}
		
		return retString;
	}
	
	public static ResourceBundle getResourceBundle(String resName) {
		ResourceBundle resBundle;
		String      fullResourceNameStr = "zaltevo/cli/"+ resName;
		
		try {
			// The base name gets the "zaltevo/cli/" prefix; on failure null is returned and the
			// stack trace printed at trace level 79.
			resBundle = ResourceBundle.getBundle( fullResourceNameStr );
		} catch ( MissingResourceException e ) {
			resBundle = null;
			if ( Trace.isTracing( 79 ) ) {
				Trace.println( 79, "getResourceBundle: Unable to load resource file " + fullResourceNameStr );
			}
			Trace.printStackTrace( 79, e );
		}
		
		return resBundle;
	}

}
