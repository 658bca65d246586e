package storagearray;

import java.net.InetAddress;
import java.util.Date;

/**
 * Stand-in for a storage array: one entry of the arrays file (see SimulatedArrays) and what the
 * simulated array keeps while the program runs (locate lights, error counters, alert number).
 */
public class SimulatedArray
{
    /** Status words of the arrays file, in the numbering of the program's nodes. */
    static final String[] STATUS_WORDS =
    {
        null, "fixing", "needs-attention", "optimal", null, "firmware-unsupported", null,
        "software-unsupported"
    };
    /** The status word of an array that does not answer at all. */
    static final String OFFLINE = "offline";

    final InetAddress[] m_Controllers;
    String m_Name;
    final String m_WorldWideName;
    final String m_StatusWord;
    /** The pending alert: event code in hexadecimal, a space, the event text; "" for none. */
    final String m_Alert;
    /** Counts the alerts raised; a new alert text in the file raises the next one. */
    int m_AlertNumber = 0;
    boolean m_IsLocateOn = false;
    /** Link and port errors: they grow while the array is contacted in a status other than optimal. */
    int m_ErrorCount = 0;

    SimulatedArray(InetAddress[] controllers, String name, String worldWideName, String statusWord,
                   String alert)
    {
        m_Controllers = controllers;
        m_Name = name;
        m_WorldWideName = worldWideName;
        m_StatusWord = statusWord;
        m_Alert = alert;
    }

    public String getName()
    {
        return m_Name;
    }

    public String getWorldWideName()
    {
        return m_WorldWideName;
    }

    public InetAddress[] getControllers()
    {
        return (InetAddress[])m_Controllers.clone();
    }

    public boolean answers()
    {
        return !OFFLINE.equals(m_StatusWord);
    }

    /**
     * The status as the program numbers it (1 fixing, 2 needs attention, 3 optimal, 5 firmware
     * not supported, 7 management software not supported).
     */
    public int getStatus()
    {
        for (int i = 0; i < STATUS_WORDS.length; ++i)
        {
            if (m_StatusWord.equals(STATUS_WORDS[i]))
            {
                return i;
            }
        }
        return 2;
    }

    public synchronized boolean isLocateOn()
    {
        return m_IsLocateOn;
    }

    public synchronized void setLocate(boolean on)
    {
        m_IsLocateOn = on;
    }

    public synchronized void contacted()
    {
        if (getStatus() != 3)
        {
            ++m_ErrorCount;
        }
    }

    public synchronized int getErrorCount()
    {
        return m_ErrorCount;
    }

    public synchronized int getAlertNumber()
    {
        return m_AlertNumber;
    }

    public int getAlertCode()
    {
        int space = m_Alert.indexOf(' ');
        try
        {
            return Integer.parseInt(space < 0 ? m_Alert : m_Alert.substring(0, space), 16);
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }

    public String getAlertText()
    {
        int space = m_Alert.indexOf(' ');
        return space < 0 ? "" : m_Alert.substring(space + 1).trim();
    }

    /**
     * A text report of the array's configuration.
     */
    public String getProfile()
    {
        StringBuffer profile = new StringBuffer();
        profile.append("Storage array profile\r\n");
        profile.append("Name: ").append(m_Name).append("\r\n");
        profile.append("World-wide name: ").append(m_WorldWideName).append("\r\n");
        profile.append("Status: ").append(m_StatusWord).append("\r\n");
        for (int i = 0; i < m_Controllers.length; ++i)
        {
            profile.append("Controller ").append((char)('A' + i)).append(": ")
                   .append(m_Controllers[i].getHostAddress()).append("\r\n");
        }
        profile.append("Locate lights: ").append(isLocateOn() ? "on" : "off").append("\r\n");
        profile.append("Report time: ").append(new Date()).append("\r\n");
        return profile.toString();
    }

    /**
     * The read link status counters: one line per controller and channel, after a header.
     */
    public String getReadLinkStatus()
    {
        int errors = getErrorCount();
        StringBuffer data = new StringBuffer("Controller,Channel,Link failures,Loss of sync,Loss of signal,Invalid CRC\r\n");
        for (int i = 0; i < m_Controllers.length; ++i)
        {
            for (int channel = 1; channel <= 2; ++channel)
            {
                data.append((char)('A' + i)).append(',').append(channel).append(',')
                    .append(errors / 4).append(',').append(errors / 2).append(',')
                    .append(0).append(',').append(errors / (channel + 2)).append("\r\n");
            }
        }
        return data.toString();
    }

    /**
     * The SAS port error counters: one line per controller and port, after a header.
     */
    public String getSASErrors()
    {
        int errors = getErrorCount();
        StringBuffer data = new StringBuffer("Controller,Port,Invalid dwords,Disparity errors,Loss of dword sync,Phy resets\r\n");
        for (int i = 0; i < m_Controllers.length; ++i)
        {
            for (int port = 1; port <= 2; ++port)
            {
                data.append((char)('A' + i)).append(',').append(port).append(',')
                    .append(errors).append(',').append(errors / 3).append(',')
                    .append(errors / (port + 4)).append(',').append(0).append("\r\n");
            }
        }
        return data.toString();
    }
}
