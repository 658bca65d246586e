/*
 * Looks up text, characters and icons in an optional named ResourceBundle and falls back to the
 * static SalsaResource lookups when there is no bundle or the key is missing. getChar is built on
 * getString and keeps only the first character of the result. getString waits on the inherited
 * lock, then either asks getEnglishString with the stored bundle name or reads the bundle
 * directly. getIcon treats the bundle value as a resource path that is resolved against the
 * caller's class.
 */
package zaltevo.dmv;

import zaltevo.trace.Trace;
import zaltevo.v0950api09.sam.util.WorkaroundImageIcon;
import zaltevo.v0950api09.shared.BaseResource;

import java.net.URL;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.Icon;

public class CustomSalsaResource extends BaseResource {

  /**
   * When null, every lookup goes straight to SalsaResource.
   */
  private ResourceBundle m_ResourceBundle;
  /**
   * Kept so that getEnglishString can find the same bundle by name.
   */
  private String m_BundleName;

  /**
   * Creates a SalsaResource with NO ResourceBundle -- SalsaResource will be used.
   */
  public CustomSalsaResource() {
      m_ResourceBundle = null;
  }
      
  /*
   * Creates a SalsaResource with the specified ResourceBundle.
   * Text names that are not found in the ResourceBundle will be retrieved from SalsaResource. 
   */
  public CustomSalsaResource(String resourceBundleName ) {
      m_BundleName = resourceBundleName;
      // ResourceBundle.getBundle throws MissingResourceException when the bundle cannot be found,
      // so the constructor fails instead of leaving a null bundle.
      m_ResourceBundle = ResourceBundle.getBundle(m_BundleName);
  }

  public char getChar(String inKey)
  {
    // An empty value yields '\0'; a value of "ok" yields 'o'.
    char outChar = '\0';
    String charString = getString(inKey);
    if (charString.length() > 0)
	outChar = charString.charAt(0);
    return outChar;
  }

/**
 * Falls back to SalsaResource when the key is not in the bundle.
 */
  public String getString(String inKey)  {
      String outString = null;

      if( m_ResourceBundle!=null ){
          // Blocks on the inherited lock before the forcing-English flag is read.
          waitForLock();
          if (isForcingEnglish())
            return getEnglishString( inKey, m_BundleName );
          else {
            try {
                outString = m_ResourceBundle.getString(inKey);
                return outString;
            } catch( MissingResourceException e ){
                
            }
          }
      }
      // Reached when there is no bundle or the key is missing from it.
      return SalsaResource.getString(inKey);      
  }

  public Icon getIcon( Class loadClass, String key )
  {
      if( m_ResourceBundle!=null ){
            try {
                String iconURLString = m_ResourceBundle.getString(key).trim();
                // A key that is present but blank or unresolvable returns null after tracing; only
                // a missing key falls back to SalsaResource.
                if (iconURLString.length() > 0) {
                    URL iconLocation = loadClass.getResource(iconURLString);
                    if( iconLocation!=null )
                        return new WorkaroundImageIcon(iconLocation);
                }
                if (Trace.isTracing(8)) {
                    Trace.println(8, "The icon for the key, " + key
                                  + ", was found but could not be loaded");
                }
                return null;
            } catch( MissingResourceException mre ) {
                return SalsaResource.getIcon( loadClass, key );
            }
      }
      else
          return SalsaResource.getIcon( loadClass, key );
  }

}
