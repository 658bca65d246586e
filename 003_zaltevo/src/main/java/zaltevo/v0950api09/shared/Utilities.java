package zaltevo.v0950api09.shared;

import java.awt.Font;
import java.awt.Toolkit;
import java.util.Locale;

import javax.swing.UIManager;

/**
 * Checks on the platform the program runs on.
 */
public class Utilities
{
    private Utilities()
    {
    }

    /**
     * True when the platform's fonts cannot show the default locale's language, so the program
     * must run in English.
     */
    public static boolean isLanguageRestrictedOnPlatform()
    {
        Locale locale = Locale.getDefault();
        // English is never restricted.
        if (locale.getLanguage().equals(Locale.ENGLISH.getLanguage()))
        {
            return false;
        }
        // The test text is the language's name in that language. Any character the Dialog font
        // cannot show makes canDisplayUpTo return something other than -1.
        String sample = locale.getDisplayLanguage(locale);
        return new Font("Dialog", Font.PLAIN, 12).canDisplayUpTo(sample) != -1;
    }

    /**
     * True when the Windows look and feel runs with the classic (not the XP) visual style.
     */
    public static boolean usingXPClassic()
    {
        if (!"Windows".equals(UIManager.getLookAndFeel().getID()))
        {
            return false;
        }
        Object themeActive = Toolkit.getDefaultToolkit().getDesktopProperty("win.xpstyle.themeActive");
        // A missing property counts as classic, and so does a false one.
        return !Boolean.TRUE.equals(themeActive);
    }
}
