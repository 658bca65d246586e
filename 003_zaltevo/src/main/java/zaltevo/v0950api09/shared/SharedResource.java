package zaltevo.v0950api09.shared;

import zaltevo.trace.Trace;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Text of the shared user interface library, from the SharedStrings bundle.
 */
public class SharedResource extends BaseResource
{
    private static final String BUNDLE_NAME = "zaltevo.v0950api09.shared.SharedStrings";

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private SharedResource()
    {
    }

    /**
     * The text for the key, or "" (traced) when the bundle lacks it.
     */
    public static String getString(String key)
    {
        waitForLock();
        if (isForcingEnglish())
        {
            // When English is forced, the text comes from the English strings, not the locale's
            // bundle.
            return getEnglishString(key, BUNDLE_NAME);
        }
        try
        {
            return RESOURCE_BUNDLE.getString(key);
        }
        catch (MissingResourceException e)
        {
            Trace.printf(79, "Missing resource exception for key = \"%s\"\n", key);
            Trace.printStackTrace(79, e);
            // A missing key gives "", not an exception, so a missing entry leaves a blank label.
            return "";
        }
    }

    /**
     * The first character of the key's text, or 0.
     */
    public static char getChar(String key)
    {
        String text = getString(key);
        // Empty text gives character 0.
        return text.length() > 0 ? text.charAt(0) : 0;
    }
}
