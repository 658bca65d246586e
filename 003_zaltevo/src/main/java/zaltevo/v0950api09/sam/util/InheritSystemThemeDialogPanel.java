package zaltevo.v0950api09.sam.util;

import java.awt.Color;
import java.awt.SystemColor;
import java.awt.Toolkit;

/**
 * The "inherit system settings" action: on a desktop that runs a high-contrast scheme, the
 * program takes the system's colours. The action's dialog comes from the array's management
 * service; this class tells whether the action applies, and the style rule that makes HTML text
 * take the system colours (null when the system scheme is not inherited).
 */
public class InheritSystemThemeDialogPanel
{
    private static final String HIGH_CONTRAST_PROPERTY = "win.highContrast.on";

    /**
     * Built once, when the class loads, so a scheme change while the program runs is not picked
     * up.
     */
    public static final String STYLE_SHEET_STRING = createStyleSheet();

    private InheritSystemThemeDialogPanel()
    {
    }

    /**
     * True on a desktop that tells whether it runs a high-contrast scheme.
     */
    public static boolean getIsSupportedAction()
    {
        // Only the property's presence counts here, not its value, so a desktop with high contrast
        // off still supports the action.
        return Toolkit.getDefaultToolkit().getDesktopProperty(HIGH_CONTRAST_PROPERTY) != null;
    }

    private static String createStyleSheet()
    {
        // This is false both when the property is missing (null) and when it is off.
        if (!Boolean.TRUE.equals(Toolkit.getDefaultToolkit().getDesktopProperty(HIGH_CONTRAST_PROPERTY)))
        {
            return null;
        }
        return "body { color: " + hex(SystemColor.windowText) + "; background-color: " + hex(SystemColor.window)
            + " } a { color: " + hex(SystemColor.textHighlight) + " }";
    }

    private static String hex(Color color)
    {
        // For example, red 255, green 0 and blue 128 give "#ff0080".
        return String.format("#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());
    }
}
