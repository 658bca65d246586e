/*
 * Extends the JavaHelp broker so the help window's size and location carry over from one showing
 * to the next. savePreferences copies them into a GenericPreferenceStore when the window closes,
 * is hidden or the broker is disposed, and restorePreferences reads them back. A single
 * WindowAdapter stays attached to whatever help window the presentation currently has, and the
 * application icon is set on that window each time it is watched. A store must be supplied, either
 * directly or as a Hashtable, before anything is saved or restored; until then both steps do
 * nothing.
 */
package zaltevo.shared;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Hashtable;

import javax.help.DefaultHelpBroker;
import javax.swing.ImageIcon;

/**
 * The program's help broker (named in the help set's "helpBroker/class" key). When the help
 * window is closed it keeps the window's size and place in the preferences; restorePreferences puts
 * it back there. The window shows the program's icon.
 */
public class DefaultHelpBrokerExtension extends DefaultHelpBroker
{
    private GenericPreferenceStore m_Preferences = null;
    private ImageIcon m_ApplicationIcon = null;
    private Window m_WatchedWindow = null;

    /**
     * A single shared listener instance lets watchWindow and dispose remove it from an old window
     * by identity. windowClosing saves while the window is still showing.
     */
    private final WindowAdapter m_WindowWatcher = new WindowAdapter()
    {
        public void windowClosing(WindowEvent e)
        {
            savePreferences();
        }
    };

    public DefaultHelpBrokerExtension()
    {
        super();
    }

    public void setPreferenceStore(GenericPreferenceStore preferences)
    {
        m_Preferences = preferences;
    }

    /**
     * Keeps the preferences in a plain table (the framework's user-interface preferences).
     */
    public void setPreferenceHashtable(final Hashtable preferences)
    {
        // Adapts the table to the store interface by passing each call straight through, so saved
        // bounds land in the caller's table and later changes to it are seen.
        m_Preferences = new GenericPreferenceStore()
        {
            public Object get(Object key)
            {
                return preferences.get(key);
            }

            public Object put(Object key, Object value)
            {
                return preferences.put(key, value);
            }

            public Object remove(Object key)
            {
                return preferences.remove(key);
            }
        };
    }

    /**
     * Puts the help window at the size and place it had last time.
     */
    public void restorePreferences()
    {
        if (m_Preferences == null)
        {
            return;
        }
        Object size = m_Preferences.get(PreferenceStore.MODAL_SUPPORT_HELP_BROKER_SIZE_KEY);
        Object location = m_Preferences.get(PreferenceStore.MODAL_SUPPORT_HELP_BROKER_LOCATION_KEY);
        // The instanceof tests also reject null and values of the wrong type, so a missing or bad
        // entry leaves the window where the broker placed it.
        if (size instanceof Dimension)
        {
            setSize((Dimension)size);
        }
        if (location instanceof Point)
        {
            setLocation((Point)location);
        }
    }

    public void setApplicationIcon(ImageIcon icon)
    {
        m_ApplicationIcon = icon;
        watchWindow();
    }

    public void setDisplayed(boolean displayed)
    {
        // Saving must come before the superclass hides the window, because savePreferences skips
        // windows that are no longer showing.
        if (!displayed)
        {
            savePreferences();
        }
        super.setDisplayed(displayed);
        // The help window may only exist once displayed, so the icon and listener are applied
        // afterwards; repeating this for the same window adds nothing.
        if (displayed)
        {
            watchWindow();
        }
    }

    /**
     * Saves the window's place and closes it for good.
     */
    public void dispose()
    {
        savePreferences();
        if (m_WatchedWindow != null)
        {
            m_WatchedWindow.removeWindowListener(m_WindowWatcher);
            m_WatchedWindow = null;
        }
        getWindowPresentation().destroy();
    }

    private void watchWindow()
    {
        Window window = getWindowPresentation().getHelpWindow();
        if (window == null)
        {
            return;
        }
        if (m_ApplicationIcon != null)
        {
            window.setIconImage(m_ApplicationIcon.getImage());
        }
        // When the presentation has built a new window, the listener moves to it, so only one
        // window is watched and the listener is never added twice.
        if (window != m_WatchedWindow)
        {
            if (m_WatchedWindow != null)
            {
                m_WatchedWindow.removeWindowListener(m_WindowWatcher);
            }
            window.addWindowListener(m_WindowWatcher);
            m_WatchedWindow = window;
        }
    }

    private void savePreferences()
    {
        Window window = getWindowPresentation().getHelpWindow();
        // The bounds of a hidden window are not saved, so closing an already hidden window keeps
        // the stored place instead of overwriting it.
        if (m_Preferences == null || window == null || !window.isShowing())
        {
            return;
        }
        m_Preferences.put(PreferenceStore.MODAL_SUPPORT_HELP_BROKER_SIZE_KEY, window.getSize());
        m_Preferences.put(PreferenceStore.MODAL_SUPPORT_HELP_BROKER_LOCATION_KEY, window.getLocation());
    }
}
