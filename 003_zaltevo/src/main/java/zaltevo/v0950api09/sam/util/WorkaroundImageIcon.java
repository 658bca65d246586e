package zaltevo.v0950api09.sam.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * An image icon read from its URL's bytes, so the image is not shared through the toolkit's image
 * cache and no jar file stays open for it. An unreadable URL gives an empty icon.
 */
public class WorkaroundImageIcon extends ImageIcon
{
    public WorkaroundImageIcon(URL location)
    {
        // The URL's external form becomes the icon's description.
        super(read(location), location.toExternalForm());
    }

    private static byte[] read(URL location)
    {
        try
        {
            InputStream in = location.openStream();
            try
            {
                return in.readAllBytes();
            }
            finally
            {
                in.close();
            }
        }
        catch (IOException e)
        {
            // Empty bytes give an icon with no image, so the constructor does not throw.
            return new byte[0];
        }
    }
}
