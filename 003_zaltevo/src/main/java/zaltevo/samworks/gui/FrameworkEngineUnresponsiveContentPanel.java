package zaltevo.samworks.gui;

import zaltevo.shared.SALinkPath;
import zaltevo.v0950api09.shared.HyperlinkButton;
import zaltevo.v0950api09.shared.TextAreaNoFocus;
import zaltevo.v0950api09.shared.wizard.ContentPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.MessageFormat;

import javax.help.HelpBroker;
import javax.swing.JLabel;

/**
 *  This is the text content used for unresponsive panels.
 */
public class FrameworkEngineUnresponsiveContentPanel extends ContentPanel
{
    private HelpBroker          m_HelpBroker;
    private HyperlinkButton     m_HelpButton;
    private SALinkPath[]        m_SALinkPaths;

    public FrameworkEngineUnresponsiveContentPanel(HelpBroker helpBroker,
                                                   SALinkPath[] saLinkPaths,
                                                   boolean modal )
    {
        super(modal);
        JLabel title = null;
        TextAreaNoFocus text = null;
        GridBagConstraints gbc = null;
        SALinkPath p;
        boolean oobAvailable = false;
        boolean inbandAvailable = false;


        m_HelpBroker = helpBroker;
        // The array is kept for addIPInformation; a null array throws NullPointerException in the
        // loop below.
        m_SALinkPaths = saLinkPaths;

        //
        //  Set up the help string.
        //
        setHelpString("sa_unresponsive_recovery");


        setLayout(new GridBagLayout());
        setOpaque(false);

        title = new JLabel(Resource.getString("TEXT_SUMMARY_UNRESPONSIVE"));
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.NONE;

        add(title, gbc);

        text = new TextAreaNoFocus();
        text.setEnabled(false);
        text.setOpaque(false);
        text.setColumns(60);
        text.setText(Resource.getString("TEXT_SUMMARY_USE_REFRESH_LINK"));


        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets = new Insets(12, 0, 0, 0);

        add(text, gbc);

        m_HelpButton = new HyperlinkButton(Resource.getString("UNRESPONSIVE_BUTTON_LABEL"));
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(12, 0, 12, 0);

        add(m_HelpButton, gbc);

        // Clicking the hyperlink opens the help topic set above.
        m_HelpBroker.enableHelpOnButton(m_HelpButton, getHelpString(), null);

        //
        //  Check to see if we need to display IP information that would
        //  help the customer diagnose the problem.
        //
        for ( int i = 0; i < m_SALinkPaths.length; i++ )
        {
            p = m_SALinkPaths[i];

            //  Note whether this connection is inband or out-of-band.

            if ( p.isServerLink() )
                inbandAvailable = true;
            else
                oobAvailable = true;
        }

        // Out-of-band addresses are listed before in-band ones.
        if (oobAvailable)
        {
            //  Add in the information for the OOB connections.
            addIPInformation(Resource.getString("OUT_OF_BAND_HEADER"), false);
        }

        if (inbandAvailable)
        {
            //  Add in the information for the inband connections
            addIPInformation(Resource.getString("IN_BAND_HEADER"), true);

        }
    }

    private void addIPInformation(String title, boolean inband)
    {
        JLabel label = null;
        GridBagConstraints gbc = null;
        SALinkPath p = null;
        Object[] args = new Object[2];
        String ipString = null;
        String hostString = null;

        label = new JLabel(title);
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        // RELATIVE places each label below the last added component, so rows follow insertion
        // order.
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(0, 0, 0, 0);

        add(label, gbc);


        for (int i = 0; i < m_SALinkPaths.length; i++)
        {
            p = m_SALinkPaths[i];

            //  Make sure we have a match to the requested inband/oob setting.
            if (p.isServerLink() == inband)
            {
                ipString = p.getIPAddress().getHostAddress();
                // getHostName may do a reverse lookup; when it finds no name it returns the
                // address, making both strings equal.
                hostString = p.getIPAddress().getHostName();

                //  Check to see if we have any difference between the host address and
                //  the host name.  If we do, then we should display both.

                if ( ipString.equals(hostString) )
                {
                    //  Name and host are identical.  Just use one value.
                    ipString = ipString;
                }
                else
                {
                    //  Identify the host name.  The order of value is important here!
                    //  Note that this message format require name, ip.

                    args[0] = hostString;
                    // The resource pattern expects the name as {0} and the address as {1}, for
                    // example a name with 10.0.0.5.
                    args[1] = ipString;
                    ipString = MessageFormat.format (Resource.getString("IP_HOST_ADDRESS"), args);
                }

                label = new JLabel(ipString);
                gbc = new GridBagConstraints();
                gbc.gridx = 0;
                gbc.gridy = GridBagConstraints.RELATIVE;
                gbc.weightx = 0.0;
                gbc.weighty = 0.0;
                gbc.anchor = GridBagConstraints.NORTHWEST;
                gbc.fill = GridBagConstraints.NONE;
                gbc.insets = new Insets(0, 0, 0, 0);

                add(label, gbc);

            }
        }
    }
}
