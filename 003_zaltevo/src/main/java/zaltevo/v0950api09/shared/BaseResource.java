package zaltevo.v0950api09.shared;

import zaltevo.trace.Trace;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Base of the program's Resource classes. When the platform cannot show the user's language, text
 * is read from the English (base) bundles.
 */
public class BaseResource
{
    private static final Object m_Lock = new Object();
    private static boolean m_ForcingEnglish;

    /**
     * Any static call first runs this initializer, so waitForLock and isForcingEnglish see the
     * choice already made.
     */
    static
    {
        synchronized (m_Lock)
        {
            m_ForcingEnglish = Utilities.isLanguageRestrictedOnPlatform();
        }
    }

    protected BaseResource()
    {
    }

    /**
     * Waits until the language choice has been made.
     */
    public static void waitForLock()
    {
        // The block is empty on purpose: taking and releasing the lock is the wait.
        synchronized (m_Lock)
        {
        }
    }

    public static boolean isForcingEnglish()
    {
        synchronized (m_Lock)
        {
            return m_ForcingEnglish;
        }
    }

    /**
     * The English text for the key from the named bundle, or "" when it has none.
     */
    public static String getEnglishString(String key, String bundleName)
    {
        try
        {
            // Locale.ROOT with the no-fallback control reads only the base bundle, never one for
            // the default locale.
            ResourceBundle bundle = ResourceBundle.getBundle(bundleName, Locale.ROOT,
                ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_DEFAULT));
            return bundle.getString(key);
        }
        catch (MissingResourceException e)
        {
            Trace.printf(79, "Missing English resource for key = \"%s\" in %s\n", key, bundleName);
            Trace.printStackTrace(79, e);
            // A missing bundle or key gives "", after the failure is traced.
            return "";
        }
    }
}
