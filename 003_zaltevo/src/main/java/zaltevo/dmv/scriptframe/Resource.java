/*
 * Looks up the script window's text by key. Its own bundle is loaded once, when the class
 * initializes, and program-wide keys are passed on to SalsaResource. Each getString first calls
 * waitForLock from BaseResource, and while English is forced it takes the English text instead.
 */
package zaltevo.dmv.scriptframe;

import zaltevo.dmv.SalsaResource;
import zaltevo.trace.Trace;
import zaltevo.v0950api09.shared.BaseResource;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Text of the script window, from its ScriptFrameStrings bundle; getGlobalString reads the
 * program-wide DmvStrings bundle.
 */
public class Resource extends BaseResource
{
    private static final String BUNDLE_NAME = "zaltevo.dmv.scriptframe.ScriptFrameStrings";

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Resource()
    {
    }

    public static String getString(String key)
    {
        waitForLock();
        // The forced-English path bypasses the bundle loaded here and the missing-key trace below.
        if (isForcingEnglish())
            return getEnglishString(key, BUNDLE_NAME);
        try
        {
            return RESOURCE_BUNDLE.getString(key);
        }
        catch (MissingResourceException e)
        {
            Trace.printf(79, "Missing resource exception for key = \"%s\"\n", key);
            Trace.printStackTrace(79, e);
            // A missing key yields an empty string rather than an exception, so labels simply come
            // out blank.
            return "";
        }
    }

    public static char getChar(String key)
    {
        String text = getString(key);
        // Yields the first character of the text, or 0 when the text is empty, for example when a
        // _MNEMONIC key is missing.
        return text.length() > 0 ? text.charAt(0) : 0;
    }

    public static String getGlobalString(String key)
    {
        return SalsaResource.getString(key);
    }
}
