package zaltevo.v0950api09.shared;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A file chooser filter showing folders and the files with one extension.
 */
public class ExtensionFileFilter extends FileFilter
{
    private final String m_Extension;
    private final String m_Description;

    /**
     * @param extension  the extension, with or without the dot
     * @param description  the text the chooser shows for the filter
     */
    public ExtensionFileFilter(String extension, String description)
    {
        // A leading dot is dropped, so "txt" and ".txt" give the same filter.
        m_Extension = extension.startsWith(".") ? extension.substring(1) : extension;
        m_Description = description;
    }

    /**
     * Folders always pass so the user can move through them. The match ignores case, so
     * "Report.TXT" passes a "txt" filter.
     */
    public boolean accept(File file)
    {
        return file.isDirectory()
            || file.getName().toLowerCase().endsWith("." + m_Extension.toLowerCase());
    }

    public String getDescription()
    {
        return m_Description;
    }
}
