/*
 * A link button that, when clicked, points its help broker at a fixed topic and shows the help
 * window; when the broker is null a click does nothing. getVisibleText strips markup so callers
 * get the plain label even when the text is HTML.
 */
package zaltevo.v0950api09.shared;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.help.BadIDException;
import javax.help.HelpBroker;

import zaltevo.trace.Trace;

/**
 * A link that opens the help window at one topic.
 */
public class QuickHelpButton extends HyperlinkButton implements ActionListener
{
    private final String m_HelpID;
    private final HelpBroker m_HelpBroker;

    public QuickHelpButton(String text, String helpID, HelpBroker helpBroker)
    {
        super(text);
        m_HelpID = helpID;
        m_HelpBroker = helpBroker;
        addActionListener(this);
    }

    /**
     * The text the button shows, without any HTML markup.
     */
    public String getVisibleText()
    {
        String text = getText();
        // Removes everything from each "<" to the next ">", so "<html><u>Help</u></html>" gives
        // "Help"; a null text gives "".
        return text == null ? "" : text.replaceAll("<[^>]*>", "");
    }

    public void actionPerformed(ActionEvent e)
    {
        if (m_HelpBroker == null)
        {
            return;
        }
        try
        {
            m_HelpBroker.setCurrentID(m_HelpID);
        }
        catch (BadIDException exc)
        {
            // A bad topic is only traced, and the help window still opens on the next line.
            Trace.println(79, "QuickHelpButton invalid help ID " + m_HelpID);
        }
        m_HelpBroker.setDisplayed(true);
    }
}
