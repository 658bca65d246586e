/*
 * Speaks text through a screen reader by writing it into a component's accessible description,
 * which the Java Access Bridge passes on. isAccessBridgeInstalled decides once per process whether
 * the bridge is configured and caches the answer. readContainer walks a container's visible
 * components to gather their text, optionally putting the window title first, and hands the result
 * to read.
 */
package zaltevo.shared;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.accessibility.AccessibleContext;
import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * Hands text to a screen reader through the Java Access Bridge: the text is set as the
 * accessible description of a component, which the bridge reports to the reader.
 */
public class ScreenReaderSupport
{
    private static final String ACCESS_BRIDGE = "AccessBridge";
    /**
     * Stays null until the first check and then holds the cached answer, so later changes to the
     * property or files are not noticed.
     */
    private static Boolean m_Installed = null;

    private ScreenReaderSupport()
    {
    }

    /**
     * True when the Access Bridge is named among the assistive technologies, by the
     * javax.accessibility.assistive_technologies property or an accessibility.properties file.
     */
    public static synchronized boolean isAccessBridgeInstalled()
    {
        if (m_Installed == null)
        {
            String technologies = System.getProperty("javax.accessibility.assistive_technologies");
            if (technologies == null)
            {
                // These files are tried in this order, and the first one that has the key wins.
                // The system property, when set, takes precedence over all of them.
                File[] files =
                {
                    new File(System.getProperty("user.home"), ".accessibility.properties"),
                    new File(System.getProperty("java.home"), "conf" + File.separator + "accessibility.properties"),
                    new File(System.getProperty("java.home"), "lib" + File.separator + "accessibility.properties")
                };
                for (int i = 0; i < files.length && technologies == null; ++i)
                {
                    technologies = readTechnologies(files[i]);
                }
            }
            // This is a plain substring test, so a list naming several technologies still matches
            // when any entry contains the bridge's name.
            m_Installed = Boolean.valueOf(technologies != null && technologies.indexOf(ACCESS_BRIDGE) != -1);
        }
        return m_Installed.booleanValue();
    }

    /**
     * Has the reader read the visible text of a container, after its window's title when
     * readTitle is true.
     */
    public static void readContainer(Container container, boolean readTitle)
    {
        StringBuffer text = new StringBuffer();
        if (readTitle)
        {
            Window window = SwingUtilities.getWindowAncestor(container);
            // Only Frame and Dialog carry titles; for any other window, or no window, the title is
            // left out.
            if (window instanceof java.awt.Frame)
            {
                text.append(((java.awt.Frame)window).getTitle()).append(". ");
            }
            else if (window instanceof java.awt.Dialog)
            {
                text.append(((java.awt.Dialog)window).getTitle()).append(". ");
            }
        }
        collectText(container, text);
        // trim drops the space that collectText leaves after the last part. A container with no
        // text still sends an empty description.
        read(text.toString().trim(), container);
    }

    /**
     * Has the reader read the text, as said by the given component.
     */
    public static void read(String text, Component component)
    {
        AccessibleContext context = component.getAccessibleContext();
        if (context != null)
        {
            // Setting the description fires the change the bridge passes on to the reader.
            context.setAccessibleDescription(text);
        }
    }

    private static void collectText(Component component, StringBuffer text)
    {
        // A hidden component is skipped along with everything inside it.
        if (!component.isVisible())
        {
            return;
        }
        String part = null;
        if (component instanceof JTextComponent)
        {
            Document document = ((JTextComponent)component).getDocument();
            try
            {
                part = document.getText(0, document.getLength());
            }
            catch (BadLocationException e)
            {
                part = null;
            }
        }
        else if (component instanceof JLabel || component instanceof AbstractButton)
        {
            // Labels and buttons are read by their accessible name, and their children are not
            // searched.
            AccessibleContext context = component.getAccessibleContext();
            part = (context == null) ? null : context.getAccessibleName();
        }
        else if (component instanceof Container)
        {
            // Other containers add no text of their own; their children's text is gathered in
            // component order, with each part followed by one space.
            Component[] children = ((Container)component).getComponents();
            for (int i = 0; i < children.length; ++i)
            {
                collectText(children[i], text);
            }
        }
        if (part != null && part.trim().length() > 0)
        {
            text.append(part.trim()).append(' ');
        }
    }

    /**
     * Returns null when the file is missing, cannot be read or lacks the key, so the caller moves
     * on to the next file.
     */
    private static String readTechnologies(File file)
    {
        if (!file.isFile())
        {
            return null;
        }
        Properties properties = new Properties();
        try
        {
            InputStream in = new FileInputStream(file);
            try
            {
                properties.load(in);
            }
            finally
            {
                // Closing in finally releases the file even when load fails.
                in.close();
            }
        }
        catch (IOException e)
        {
            return null;
        }
        return properties.getProperty("assistive_technologies");
    }
}
