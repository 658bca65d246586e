package zaltevo.dmv.pm;

import zaltevo.dmv.SalsaResource;
import zaltevo.trace.Trace;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Static access to the persistent monitor's strings, the bundle PM_STRINGS names under zaltevo/dmv/.
 */
public class PMResource implements PMConstants
{
    private static ResourceBundle m_Resource = null;

    protected PMResource()
    {
    }

    /**
     * Returns "" and traces when the key is absent.
     */
    public static String getString(String key)
    {
        // The bundle is loaded on the first lookup and then reused for every key.
        if (m_Resource == null)
        {
            m_Resource = SalsaResource.getResourceBundle(PM_STRINGS);
        }
        try
        {
            return m_Resource.getString(key);
        }
        catch (MissingResourceException e)
        {
            // A missing key gives an empty string instead of an exception, so callers show blank
            // text.
            Trace.printf(79, "Missing resource exception for key = \"%s\"\n", key);
            return "";
        }
    }
}
