/*
 * Loads look-and-feel values from FrameworkTheme.properties into Swing's UIManager defaults and
 * keeps two sets of overrides, a dialog theme and an embedded theme. The singleton's constructor
 * first records the current defaults that the embedded theme will replace. It then parses the
 * properties file into colors, fonts, icons, integers and strings, and finally applies the
 * embedded overrides. useTheme later switches themes by writing one of the two saved maps into
 * UIManager. The static panel and header-graphic helpers read and write UIManager directly, so
 * they see whichever values were installed last.
 */
package zaltevo.shared;

import com.sun.java.swing.plaf.windows.WindowsLookAndFeel;

import zaltevo.trace.Trace;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class ThemeManager {
    
    public static final String CONTENT_BACKGROUND_COLOR = "content.bkgColor";
    public static final String DEFAULT_LINK_COLOR = "default.linkColor";
    /**
     * Theme ids for useTheme. m_CurrentTheme starts at DIALOG_THEME (0), so the constructor's
     * switch to EMBEDDED_THEME (1) counts as a change and is applied.
     */
    public static final int DIALOG_THEME = 0;
    public static final String DIALOG_BUTTON_ALIGNMENT = "dialog.button.alignment";
    public static final int EMBEDDED_THEME = 1;
    public static final String EMBEDDED_TITLE_FONT = "embeddedTitle.font";
    public static final String FRAMEWORK_LEFT_OFFSET = "framework.leftOffset";
    public static final String HEADER_COLOR = "header.color";
    public static final String HEADER_TEXT_COLOR = "header.textColor";
    public static final String HEADER_DIALOG_GRAPHIC = "header.dialog.graphic";
    public static final String HEADER_GRAPHIC_LEFT = "header.graphic.left";
    public static final String HEADER_GRAPHIC_RIGHT = "header.graphic.right";
    public static final String SELECTOR_ATTENTION_ICON = "selector.attentionIcon";
    public static final String SELECTOR_NONOPTIMAL_ICON = "selector.nonOptimalIcon";
    public static final String SELECTOR_BACKGROUND_COLOR = "selector.bkgColor";
    public static final String SELECTOR_SEPARATOR_COLOR = "selector.separatorColor";
    public static final String SELECTOR_LINK_COLOR = "selector.linkColor";
    public static final String BREADCRUMB_INACTIVE_LINK_COLOR = "breadcrumb.inactiveLinkColor";
    public static final String SELECTOR_OPTIMAL_ICON = "selector.optimalIcon";
    public static final String SELECTOR_TEXT_COLOR = "selector.textColor";
    public static final String TABPANE_BACKGROUND_COLOR = "tabpane.bkgColor";
    public static final String TABPANE_BORDER_START_COLOR = "tabpane.borderStartColor";
    public static final String TABPANE_BORDER_HEIGHT = "tabpane.borderHeight";
    public static final String TABPANE_SELECTED_COLOR = "tabpane.selectedColor";
    public static final String TABPANE_UNSELECTED_COLOR = "tabpane.unselectedColor";
    public static final String TABPANE_SELECTED_ICON = "tabpane.selectedIcon";
    public static final String TABPANE_UNSELECTED_ICON = "tabpane.unselectedIcon";
    public static final String SUMMARY_CONFIGURED_CAPACITY_COLOR = "summary.piechart.unconfiguredColor";
    public static final String SUMMARY_AVAILABLE_CAPACITY_COLOR = "summary.piechart.availableColor";
    public static final String SUMMARY_PORTLET_START_COLOR = "summary.portletStartColor";
    public static final String SUMMARY_PORTLET_END_COLOR = "summary.portletEndColor";
    public static final String SUMMARY_PORTLET_TITLE_COLOR = "summary.portletTitleColor";
    public static final String SUMMARY_PORTLET_DIVIDER_COLOR = "summary.portletDividerColor";
    public static final String SUMMARY_PORTLET_OUTLINE_COLOR = "summary.portletOutlineColor";
    
    private static final String BUTTON_BACKGROUND = "Button.background";
    /**
     * Values under these keys are parsed with Color.decode; for example "#336699" becomes RGB 51,
     * 102, 153.
     */
    private static final String COLOR_PROPERTIES[] = new String[] {
        DEFAULT_LINK_COLOR, HEADER_COLOR, HEADER_TEXT_COLOR, SELECTOR_BACKGROUND_COLOR, SELECTOR_LINK_COLOR, SELECTOR_TEXT_COLOR,
       TABPANE_BACKGROUND_COLOR,
        TABPANE_BORDER_START_COLOR, TABPANE_SELECTED_COLOR, TABPANE_UNSELECTED_COLOR,  CONTENT_BACKGROUND_COLOR, SUMMARY_CONFIGURED_CAPACITY_COLOR,
        SUMMARY_AVAILABLE_CAPACITY_COLOR, SUMMARY_PORTLET_START_COLOR, SUMMARY_PORTLET_END_COLOR, SUMMARY_PORTLET_END_COLOR,
        SUMMARY_PORTLET_TITLE_COLOR, SUMMARY_PORTLET_OUTLINE_COLOR,
        SUMMARY_PORTLET_DIVIDER_COLOR, BREADCRUMB_INACTIVE_LINK_COLOR, SELECTOR_SEPARATOR_COLOR
    };
    private static final String FONT_PROPERTIES[] = new String[] {
        EMBEDDED_TITLE_FONT
    };
    private static final String FRAMEWORK_THEME_PATH = "FrameworkTheme.properties";
    private static final String ICON_PROPERTIES[] = new String[] {
        HEADER_GRAPHIC_LEFT, HEADER_GRAPHIC_RIGHT, HEADER_DIALOG_GRAPHIC, SELECTOR_OPTIMAL_ICON, SELECTOR_NONOPTIMAL_ICON,
        SELECTOR_ATTENTION_ICON, TABPANE_UNSELECTED_ICON, TABPANE_SELECTED_ICON
    };
    /**
     * Values under these keys are parsed with Integer.decode, so "12", "0x0C" and "014" all yield
     * 12.
     */
    private static final String INTEGER_PROPERTIES[] = new String[] {
        FRAMEWORK_LEFT_OFFSET, TABPANE_BORDER_HEIGHT
    };
    private static final String PROGRESSBAR_BORDER_KEY = "ProgressBar.border";
    private static final String STRING_PROPERTIES[] = new String[] {
    DIALOG_BUTTON_ALIGNMENT
    };
    private static final String TABLE_SCROLL_PANE_BORDER = "Table.scrollPaneBorder";
    private static final String TEXTFIELD_BORDER_KEY = "TextField.border";
    private static final String WINDOW_KEY = "window";
    private static final String WIN_XPSTYLE_THEMEACTIVE = "win.xpstyle.themeActive";
    /**
     * Holds the loaded dialog header icon, so setHeaderGraphicsOnDialogsEnabled can put it back
     * after hiding it.
     */
    private static Object m_DialogGraphic;
    private static ThemeManager m_SingletonThemeManager;
    private int m_CurrentTheme = DIALOG_THEME;
    /**
     * The maps that useTheme writes into UIManager. The dialog map holds values captured before
     * the embedded ones replace them, so switching back restores the originals.
     */
    private Map m_EmbeddedTheme = new HashMap();
    private Map m_DialogTheme = new HashMap();

    
    
    private ThemeManager() {
	// Order matters here: createDialogTheme must read the look-and-feel values before
	// useTheme(EMBEDDED_THEME) overwrites the progress bar border and button background in
	// UIManager.
	createDialogTheme();
	installTheme();
	useTheme(EMBEDDED_THEME);  //default theme
    }

    
    /**
     * Synchronized lazy creation; the first call does all the loading and applies the embedded
     * theme.
     */
    public synchronized static ThemeManager getThemeManager() {
        if(m_SingletonThemeManager == null) {
            m_SingletonThemeManager = new ThemeManager();
        }
        return m_SingletonThemeManager;
    }

    
    public static JPanel getDialogThemePanel(){
    	return getDialogThemePanel(true);
    }
    
    /**
     * Returns null when no dialog graphic is registered, for example after headers are disabled or
     * when the icon resource was not found, so callers must check the result. The label's minimum
     * size equals the icon size, so the layout cannot shrink it.
     */
    public static JPanel getDialogThemePanel(boolean graphicOnLeft) {
        JPanel dialogThemePanel = null;
        Icon dialogGraphic = UIManager.getIcon(HEADER_DIALOG_GRAPHIC);
        if(dialogGraphic != null) {
            dialogThemePanel = new JPanel(new BorderLayout());
            dialogThemePanel.setBackground(UIManager.getColor(HEADER_COLOR));
            JLabel jLabel = new JLabel();
            jLabel.setIconTextGap(0);
            jLabel.setIcon(dialogGraphic);
            jLabel.setMinimumSize(new Dimension(dialogGraphic.getIconWidth(), dialogGraphic.getIconHeight()));

            dialogThemePanel.add(jLabel, graphicOnLeft? BorderLayout.WEST: BorderLayout.EAST);
        }
        return dialogThemePanel;
    }
    
    /**
     *  Shows or hides the header graphic on dialogs.
     */
    public static void setHeaderGraphicsOnDialogsEnabled(boolean headerGraphicsEnabled) {
            // Hiding stores null under the key, and getDialogThemePanel then returns null until
            // the graphic is enabled again.
            UIManager.put(HEADER_DIALOG_GRAPHIC, (headerGraphicsEnabled ? m_DialogGraphic : null));
    }
    

    public void useTheme(int theme) {
        // A call with the current theme does nothing. An unknown value is only traced, but it is
        // still recorded as current.
        if(m_CurrentTheme != theme) {
            if(theme == EMBEDDED_THEME) {
                UIManager.getDefaults().putAll(m_EmbeddedTheme);
            }
            else
            if(theme == DIALOG_THEME) {
                UIManager.getDefaults().putAll(m_DialogTheme);
            }
            else {
                Trace.println(79, "ThemeManager - theme " + theme + " is not valid.");
            }
            m_CurrentTheme = theme;
        }
    }

    
    public static boolean isXPThemeActive()
    {
        // The desktop property is absent outside Windows, and a null result counts as false.
        Boolean isXP = (Boolean)Toolkit.getDefaultToolkit().getDesktopProperty(WIN_XPSTYLE_THEMEACTIVE);
        return isXP != null && isXP.booleanValue();
    }

    
    public int getCurrentTheme() {
        return m_CurrentTheme;
    }

    
    public void installTheme() {
        Properties props = new Properties();
        Map properties = new HashMap();
        try {
            // If the resource is missing, getResourceAsStream returns null and Properties.load
            // throws a NullPointerException, which this catch does not handle. The stream is
            // closed once read.
            try (InputStream themeStream = ThemeManager.class.getResourceAsStream(FRAMEWORK_THEME_PATH)) {
                props.load(themeStream);
            }
            for (int i = 0; i < COLOR_PROPERTIES.length; i++) {
                // Only keys present in the file are added. A value that Color.decode cannot parse
                // throws NumberFormatException, which the IOException handler below does not
                // catch.
                String value = (String) props.get(COLOR_PROPERTIES[i]);
                if (value != null) {
                    properties.put(COLOR_PROPERTIES[i], Color.decode(value));
                }
            }
            for (int i = 0; i < FONT_PROPERTIES.length; i++) {
                String value = (String) props.get(FONT_PROPERTIES[i]);
                if (value != null) {
                    // Font.decode reads strings such as "Dialog-BOLD-14", which gives a bold
                    // 14-point Dialog font.
                    properties.put(FONT_PROPERTIES[i], Font.decode(value));
                }
            }
            for (int i = 0; i < ICON_PROPERTIES.length; i++) {
                String path = (String) props.get(ICON_PROPERTIES[i]);
                // Paths resolve relative to this class's package unless they start with a slash.
                // An icon whose resource is missing is skipped, so its key stays unset.
                if (path != null && this.getClass().getResource(path) != null) {
                    properties.put(ICON_PROPERTIES[i], new ImageIcon(this.getClass().getResource(path)));
                }
            }
            for (int i = 0; i < INTEGER_PROPERTIES.length; i++) {
                String value = (String) props.get(INTEGER_PROPERTIES[i]);
                if (value != null) {
                    properties.put(INTEGER_PROPERTIES[i], Integer.decode(value));
                }
            }
            for (int i = 0; i < STRING_PROPERTIES.length; i++) {
                    // Unlike the other groups, the string entry is added even when the file lacks
                    // it, with a null value.
                    properties.put(STRING_PROPERTIES[i], props.get(STRING_PROPERTIES[i]));
            }
            m_DialogGraphic = properties.get(HEADER_DIALOG_GRAPHIC);
            // The content background is taken out of the global set, so it reaches UIManager only
            // through the theme maps. The embedded map gets the file's color, and the dialog map
            // gets the look-and-feel window color.
            Object contentBackgroundColor = properties.remove(CONTENT_BACKGROUND_COLOR);
            m_EmbeddedTheme.put(CONTENT_BACKGROUND_COLOR, contentBackgroundColor);
            // In the embedded theme the progress bar uses the text field border.
            m_EmbeddedTheme.put(PROGRESSBAR_BORDER_KEY, UIManager.get(TEXTFIELD_BORDER_KEY));
            // With XP styling, the embedded theme paints buttons in the content background.
            // createDialogTheme captured the original button color for the dialog theme under the
            // same test.
            if(isXPThemeActive()) {
                m_EmbeddedTheme.put(BUTTON_BACKGROUND, contentBackgroundColor);
            }
            else
            if(UIManager.getLookAndFeel() instanceof WindowsLookAndFeel) {
                // On the Windows look and feel without XP styling, the dialog theme keeps the
                // current table scroll pane border while the embedded theme uses the text field
                // border.
                m_DialogTheme.put(TABLE_SCROLL_PANE_BORDER, UIManager.get(TABLE_SCROLL_PANE_BORDER));
                m_EmbeddedTheme.put(TABLE_SCROLL_PANE_BORDER, UIManager.get(TEXTFIELD_BORDER_KEY));
            }
            // Installs everything except the theme-specific entries, which only useTheme applies.
            UIManager.getDefaults().putAll(properties);
        } catch (IOException e) {
            // A read failure is only traced. Nothing from the file reaches UIManager, and the
            // embedded theme map stays empty.
            Trace.println(79, "Error loading Framework Theme.");
            Trace.printStackTrace(79, e);
        }
    }

    
    private void createDialogTheme() {
        // Records the look-and-feel values that the embedded theme replaces; the content
        // background comes from the "window" color.
        m_DialogTheme.put(CONTENT_BACKGROUND_COLOR, UIManager.getColor(WINDOW_KEY));
        m_DialogTheme.put(PROGRESSBAR_BORDER_KEY, UIManager.getBorder(PROGRESSBAR_BORDER_KEY));
        if(isXPThemeActive()) {
            m_DialogTheme.put(BUTTON_BACKGROUND, UIManager.getColor(BUTTON_BACKGROUND));
        }
    }
}
