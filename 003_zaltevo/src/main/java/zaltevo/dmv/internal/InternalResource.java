/*
 * Supplies the domain model's localized strings, such as the root node's name and log messages.
 * Every lookup first calls the inherited waitForLock, then takes the English text when the base
 * class forces English, and otherwise reads the default-locale bundle.
 */
package zaltevo.dmv.internal;

import zaltevo.trace.Trace;
import zaltevo.v0950api09.shared.BaseResource;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The strings of the domain model, from the bundle zaltevo.dmv.internal.InternalStrings.
 */
public class InternalResource extends BaseResource
{
    private static final String BUNDLE_NAME = "zaltevo.dmv.internal.InternalStrings";
    /**
     * Loaded once, at class initialization; a missing bundle makes that initialization fail.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private InternalResource()
    {
    }

    /**
     * A missing key is traced and gives "".
     */
    public static String getString(String key)
    {
        waitForLock();
        if (BaseResource.isForcingEnglish())
        {
            // Forced English bypasses RESOURCE_BUNDLE entirely.
            return BaseResource.getEnglishString(key, BUNDLE_NAME);
        }
        try
        {
            return RESOURCE_BUNDLE.getString(key);
        }
        catch (MissingResourceException e)
        {
            Trace.printf(79, "Missing resource exception for key = \"%s\"\n", key);
            return "";
        }
    }
}
