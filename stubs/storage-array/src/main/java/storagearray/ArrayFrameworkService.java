package storagearray;

import zaltevo.services.sa.FrameworkService;
import zaltevo.shared.FrameworkActionMap;
import zaltevo.shared.FrameworkDialog;
import zaltevo.shared.LinkPath;
import zaltevo.shared.NewContainerEvent;
import zaltevo.shared.SALinkPath;
import zaltevo.shared.SummaryPanelInterface;
import zaltevo.shared.UpdateActionsEvent;
import zaltevo.shared.UpdateActionsListener;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.InetAddress;
import java.util.Iterator;
import java.util.List;

import javax.help.HelpBroker;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Stand-in for a storage array's management screens: a summary page and one plain dialog per
 * management action, for the array of a coupler.
 */
public class ArrayFrameworkService implements FrameworkService
{
    static final String VERSION = "01.00.00";
    static final String TIME_STAMP = "2024-01-01";

    /** Action ids the framework window handles itself or asks as data, not as screens. */
    private static final int[] NOT_SCREENS = { 0, 1, 2, 3, 4, 5, 7, 8, 9, 36, 37, 38, 41, 48, 49, 50, 55 };

    private final ArrayCoupler m_Coupler;
    private UpdateActionsListener m_UpdateActionsListener = null;

    ArrayFrameworkService(ArrayCoupler coupler)
    {
        m_Coupler = coupler;
    }

    public Container getFrameworkContainer(int actionId, Window parent, HelpBroker helpBroker,
                                           boolean embed)
    {
        if (actionId == 36)
        {
            return new SummaryPanel();
        }
        String action = getActionName(actionId);
        if (action == null || !isActionValid(action))
        {
            return null;
        }
        return new ActionDialog(action, parent, embed);
    }

    public Object performFrameworkAction(int actionId)
    {
        switch (actionId)
        {
            case 48:
                return VERSION;
            case 49:
                return TIME_STAMP;
            case 50:
                try
                {
                    return m_Coupler.getArray().getName();
                }
                catch (IOException e)
                {
                    return "";
                }
            case 55:
                return "";
            default:
                return null;
        }
    }

    public boolean isActionValid(String action)
    {
        int actionId = FrameworkActionMap.getActionIdentifier(action);
        for (int i = 0; i < NOT_SCREENS.length; ++i)
        {
            if (NOT_SCREENS[i] == actionId)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * The actions answered for are there from now on (they never change), so the listener is told
     * at once.
     */
    public void addUpdateActionsListener(UpdateActionsListener listener)
    {
        m_UpdateActionsListener = listener;
        listener.updateSupportedActions(new UpdateActionsEvent(this, m_Coupler.m_WorldWideName));
    }

    public void removeUpdateActionsListener()
    {
        m_UpdateActionsListener = null;
    }

    private static String getActionName(int actionId)
    {
        for (Iterator i = FrameworkActionMap.getAllActions().iterator(); i.hasNext();)
        {
            String action = (String)i.next();
            if (FrameworkActionMap.getActionIdentifier(action) == actionId)
            {
                return action;
            }
        }
        return null;
    }

    private String describeArray()
    {
        try
        {
            SimulatedArray array = m_Coupler.getArray();
            return array.getName() + " (" + array.getWorldWideName() + "), " + array.m_StatusWord;
        }
        catch (IOException e)
        {
            return e.getMessage();
        }
    }

    /**
     * The summary page: the array and what the framework window tells about it.
     */
    private class SummaryPanel extends JPanel implements SummaryPanelInterface
    {
        private final JLabel m_Alerts = new JLabel();
        private final JLabel m_LinkPaths = new JLabel();
        private final JLabel m_OutOfBand = new JLabel();
        private final JLabel m_Partial = new JLabel();

        SummaryPanel()
        {
            super(new GridLayout(0, 1, 0, 4));
            setOpaque(false);
            setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
            add(new JLabel("Storage array " + describeArray()));
            add(m_Alerts);
            add(m_LinkPaths);
            add(m_OutOfBand);
            add(m_Partial);
        }

        public void setMonitoredByAlerts(boolean monitored)
        {
            m_Alerts.setText(monitored ? "Alerts are sent for this array" : "No alerts are set for this array");
        }

        public void setLinkPaths(LinkPath[] linkPaths)
        {
            StringBuffer text = new StringBuffer("Managed through hosts:");
            for (int i = 0; i < linkPaths.length; ++i)
            {
                text.append(' ').append(((SALinkPath)linkPaths[i]).getIPAddress().getHostAddress());
            }
            m_LinkPaths.setText(linkPaths.length == 0 ? "Managed through no host" : text.toString());
        }

        public void setOutOfBandInfo(List<InetAddress> addresses, List<Integer> slots)
        {
            StringBuffer text = new StringBuffer("Controller ports:");
            for (int i = 0; i < addresses.size(); ++i)
            {
                text.append(" slot ").append(slots.get(i)).append(' ')
                    .append(addresses.get(i).getHostAddress());
            }
            m_OutOfBand.setText(text.toString());
        }

        public void setPartiallyManaged(boolean partiallyManaged)
        {
            m_Partial.setText(partiallyManaged ? "Partially managed: not every controller is reached"
                                               : "Every controller is reached");
        }
    }

    /**
     * The screen of one management action: what it is for, and Close.
     */
    private class ActionDialog extends FrameworkDialog implements ActionListener
    {
        private final boolean m_Embed;
        private final JPanel m_Content = new JPanel(new BorderLayout());

        ActionDialog(String action, Window parent, boolean embed)
        {
            m_Embed = embed;
            setTitle(action);
            m_Content.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
            m_Content.add(new JLabel("Action \"" + action + "\" of the storage array " + describeArray()),
                          BorderLayout.CENTER);
            JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            JButton close = new JButton("Close");
            close.addActionListener(this);
            buttons.add(close);
            m_Content.add(buttons, BorderLayout.SOUTH);
            if (!embed)
            {
                setContentPane(m_Content);
                pack();
                setLocationRelativeTo(parent);
            }
        }

        /**
         * Embedded, the content is handed to the framework window instead of shown in a window.
         */
        public void setVisible(boolean visible)
        {
            if (m_Embed && visible)
            {
                fireNewContainerEvent(new NewContainerEvent(this, m_Content, getTitle()));
                return;
            }
            super.setVisible(visible);
        }

        public void actionPerformed(ActionEvent e)
        {
            if (m_Embed)
            {
                fireNewContainerEvent(new NewContainerEvent(this));
            }
            dispose();
        }
    }
}
