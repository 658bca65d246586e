package zaltevo.samworks.uiframework;

import zaltevo.trace.Trace;
import zaltevo.v0950api09.shared.BaseResource;

import java.net.URL;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

/**
 * Provides access to resource entries in the UI Framework package
 */
public class UiFrameworkResource extends BaseResource
{
  /**
   * Array name for labels, tooltips, etc. when marked up for translation and
   * one forgets which kind it is
   */
  static final String UNIDENTIFIED_ARRAY_NAME = "UNIDENTIFIED_ARRAY_NAME";
  /**
   * The name of the bundle
   */
  private static final String BUNDLE_NAME =
  "zaltevo.samworks.uiframework.UiFrameworkStrings";
  /**
   * CategoryPane help HTML file contents
   */
  static final String SUBCATEGORY_HTML_TEMPLATE = "SUBCATEGORY_HTML_TEMPLATE";
  /**
   * Simplicity screen icon help file
   */
  static final String ICON_SIMPLICITY_HELP_IMAGE =
  "ICON_SIMPLICITY_HELP_IMAGE";
  /**
   * The resource bundle
   */
  private static final ResourceBundle RESOURCE_BUNDLE =
    ResourceBundle.getBundle(BUNDLE_NAME);

  /**
   * Suppress default constructor for noninstantiability
   */
  private UiFrameworkResource()
  {
  }
  
  /**
   * Get the desired string from the resource bundle.
   *
   * @param key The desired key
   * @return The string associated with the key.
   */
  public static String getString(final String key)
  {
    // Blocks on BaseResource's lock before any lookup.
    waitForLock();

    // Forced English reads from the English bundle and skips the localized one.
    if (isForcingEnglish())
    {
      return getEnglishString(key, BUNDLE_NAME);
    }

    String retVal = "";

    try
    {
      retVal = RESOURCE_BUNDLE.getString(key);
    }
    catch (MissingResourceException mre)
    {
      // A missing key is traced and returned as an empty string, so callers never see the
      // exception.
      Trace.printf(79, "Missing resource exception for key = \"%s\"\n", key);
      Trace.printStackTrace(79, mre);
      retVal = "";
    }

    return retVal;
  }

  /**
   * Get an icon.
   *
   * @param clazz The class requesting the icon.
   * @param iconKey The key for the icon.
   * @return The desired icon or <CODE>null</CODE> if it could not be loaded.
   */
  public static ImageIcon getIcon(final Class clazz, final String iconKey)
  {
    ImageIcon retVal = null;
    String iconName;
    URL imageURL;

    // An empty value ends up returning null through the length check below.
    iconName = getString(iconKey).trim();

    if (null != iconName)
    {
      iconName = iconName.trim();

      if (iconName.length() > 0)
      {
        // Without a leading slash the name is resolved relative to clazz's package, as
        // Class.getResource does.
        imageURL = clazz.getResource(iconName);
        if (null != imageURL)
        {
          retVal = new ImageIcon(imageURL);
        }
        else if (Trace.isTracing(79))
        {
          Trace.printf(79, "UIFrameworkResource#getIcon loaded null URL for key = \"%s\"\n",
                                    iconKey);
          Trace.printf(79, "  key value = \"%s\"\n",
                                    iconName);
        }
      }
      else if (Trace.isTracing(79))
      {
        Trace.printf(79, "UIFrameworkResource#getIcon loaded null icon name for key =\"%s\"\n", iconKey);
      }
    }
    else if (Trace.isTracing(79))
    {
      Trace.println(79, "UIFrameworkResource#getIcon loaded null icon for key " + iconKey);
    }

    return retVal;
  }
}
