/*
 * Looks up localized strings, mnemonic characters and icons by key from the DmvStrings bundle.
 * getString first waits on the inherited lock, and when English is forced it reads the English
 * bundle by its qualified name; otherwise it loads the bundle on first use into m_Resource and
 * keeps it. getIcon treats a key's string value as a resource path, loads it relative to a given
 * class and caches the ImageIcon by key. A missing key yields "" from getString, '\0' from getChar
 * and null from getIcon, each with a trace.
 */
package zaltevo.dmv;

import zaltevo.trace.Trace;
import zaltevo.v0950api09.shared.BaseResource;

import java.net.URL;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Static access to the "zaltevo/dmv/DmvStrings" bundle, plus a per-key icon cache. The fields are
 * not synchronized, apart from the waitForLock call in getString.
 */
public class SalsaResource extends BaseResource
{
  /**
   * Each constant holds its own name and serves as a bundle key for getString or getIcon.
   */
  public final static String ICON_MINIMIZED_DMV_HELP_IMAGE = "ICON_MINIMIZED_DMV_HELP_IMAGE";
  public final static String MESSAGE_HELPSET_EXCEPTION = "MESSAGE_HELPSET_EXCEPTION";
  public final static String TITLE_HELPSET_EXCEPTION = "TITLE_HELPSET_EXCEPTION";
  public final static String ICON_INITIALIZATION = "ICON_INITIALIZATION";
  public final static String ICON_STORAGE_ARRAY_FIXING = "ICON_STORAGE_ARRAY_FIXING";
  public final static String ICON_UNSUPPORTED_ARRAY = "ICON_UNSUPPORTED_ARRAY";
  public final static String ICON_FIRMWARE_UNSUPPORTED_ARRAY = "ICON_FIRMWARE_UNSUPPORTED_ARRAY";
  public final static String ICON_SOFTWARE_UNSUPPORTED_ARRAY = "ICON_SOFTWARE_UNSUPPORTED_ARRAY";
  public final static String ICON_UNIDENTIFIED_DEVICE = "ICON_UNIDENTIFIED_DEVICE";
  public final static String ICON_STORAGE_ARRAY_NO_RESPONSE = "ICON_STORAGE_ARRAY_NO_RESPONSE";
  public final static String ICON_STORAGE_ARRAY_NEEDS_ATTENTION = "ICON_STORAGE_ARRAY_NEEDS_ATTENTION";
  public final static String ICON_STORAGE_ARRAY_OPTIMAL = "ICON_STORAGE_ARRAY_OPTIMAL";

  public static final String ALERT_SENDER_INCLUDE_CONTACT_INFORMATION =
                                                               "ALERT_SENDER_INCLUDE_CONTACT_INFORMATION";
  public static final String ALERT_SENDER_INCLUDE_CONTACT_INFORMATION_MNEMONIC =
                                                              "ALERT_SENDER_INCLUDE_CONTACT_INFORMATION_MNEMONIC";

  /**
   * Null until the first getString or getChar loads it; if loading fails it stays null and the
   * next call tries again.
   */
  private static ResourceBundle m_Resource = null;
  private static SalsaResource m_DmvClass = null;

  private static final String RESOURCE_FILE = "DmvStrings";
  private static final String RESOURCE_FILE_QUALIFIED =
                                  "zaltevo/dmv/"+RESOURCE_FILE;

  private static final String RESOURCE_DIR = "zaltevo/dmv/";
  /**
   * Only successful loads are stored, so a key whose image cannot be found is looked up again on
   * every call.
   */
  private static Hashtable m_IconMap = new Hashtable();

  protected SalsaResource()
  {
  }

  /**
   * Loads icons relative to this class.
   */
  public static Icon getIcon(String title)
  {
    return getIcon(SalsaResource.class, title);
  }

  /**
   * The bundle value is a path that clazz.getResource resolves relative to clazz's package; for
   * example, a value of "images/x.gif" with SalsaResource.class resolves to
   * zaltevo/dmv/images/x.gif.
   */
  public static Icon getIcon(Class clazz, String title)
  {
    Icon icon = (Icon)m_IconMap.get(title);

    if (null != icon)
      return icon;

    // A missing key comes back as "", which reaches the empty-name trace and leaves icon null.
    String value = getString(title);
    value = value.trim();
    if (null != value)
    {
      value.trim();
      if (value.length() > 0)
      {
        URL url = clazz.getResource(value);
        if (null != url)
        {
          icon = new ImageIcon(url);
          m_IconMap.put(title, icon);
        }
        else
        {
          Trace.printf(79, "SalsaResource#getIcon loaded null URL for key = \"%s\"\n", title);
          Trace.printf(79, "  key value = \"%s\"\n", value);
        }
      }
      else
        Trace.printf(79, "SalsaResource#getIcon loaded null icon name for key = \"%s\"\n", title);
    }
    else
      Trace.printf(79, "SalsaResource#getIcon loaded null icon for key = \"%s\"\n", title);

    return icon;
  }

  public static String getString(String key)
  {
    waitForLock();
    // Forced English bypasses m_Resource, so the cached localized bundle is neither loaded nor
    // used on this path.
    if ( isForcingEnglish() )
      return getEnglishString(key, RESOURCE_FILE_QUALIFIED);
    if (m_Resource == null)
    {
      m_Resource = getResourceBundle(RESOURCE_FILE);
    }

    String ret;
    try
    {
      ret = m_Resource.getString(key);
    }
    catch(MissingResourceException e)
    {
      // Returning "" instead of throwing gives callers a non-null String; getIcon and the splash
      // screen call methods on the result.
      ret = "";
      Trace.printf(79, "Missing resource exception for key = \"%s\"\n", key);
      Trace.printStackTrace(79, e);
    }

    return ret;
  }

  /**
   * Unlike getString, this neither waits for the lock nor honors forced English. It takes the
   * first character of the value, so "Cancel" gives 'C', and it returns '\0' for an empty value or
   * a missing key.
   */
  public static char getChar(String key)
  {
    char ret = '\0';
    if (m_Resource == null) {
      m_Resource = getResourceBundle(RESOURCE_FILE);
    }

    try
    {
      String text = m_Resource.getString(key);
      if (text.length() > 0)
        ret = text.charAt(0);
    }
    catch(MissingResourceException e)
    {
      Trace.printf(79, "Missing resource exception for key = \"%s\"\n", key);
      Trace.printStackTrace(79, e);
    }

    return ret;
  }

  /**
   * The name is given relative to zaltevo/dmv/, so pass "DmvStrings", not the qualified path.
   * Returns null if the bundle cannot be found.
   */
  public static ResourceBundle getResourceBundle(String name)
  {
    ResourceBundle theRes = null;

    m_DmvClass = new SalsaResource();
    // The prefix produces a base name such as "zaltevo/dmv/DmvStrings", which
    // ResourceBundle.getBundle resolves for the default locale.
    name = RESOURCE_DIR + name;
    try
    {
      theRes = ResourceBundle.getBundle(name);
    }
    catch(MissingResourceException e)
    {
      theRes = null;
      Trace.println(79, "getResourceBundle: Unable to load resource file " + name);
      Trace.printStackTrace(79, e);
    }

    return theRes;
  }
}
