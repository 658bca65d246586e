package storagearray;

import zaltevo.trace.Trace;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the storage arrays on the network: the arrays listed in a text file named by the
 * system property zaltevo.arrays.file, one a line:
 *
 *   controller addresses (comma-separated, loopback) | name | world-wide name (hex) | status | alert
 *
 * status is optimal, needs-attention, fixing, firmware-unsupported, software-unsupported or
 * offline (the array does not answer); the alert (optional) is an event code in hexadecimal, a
 * space and the event text. Lines starting with # and empty lines are skipped. An address that no
 * line lists does not answer. The file is read again whenever it changed, so editing it while the
 * program runs changes an array's status or raises its alert (a new alert text is a new alert).
 * Renaming an array writes its new name into the file.
 */
public class SimulatedArrays
{
    public static final String FILE_PROPERTY = "zaltevo.arrays.file";

    private static final Map INSTANCES = new HashMap();

    private final File m_File;
    private long m_FileTime = -1;
    private long m_FileLength = -1;
    private List m_Arrays = new ArrayList();

    private SimulatedArrays(File file)
    {
        m_File = file;
    }

    /**
     * The arrays of the file the property names (none when it is not set).
     */
    public static synchronized SimulatedArrays getInstance()
    {
        String path = System.getProperty(FILE_PROPERTY, "");
        SimulatedArrays arrays = (SimulatedArrays)INSTANCES.get(path);
        if (arrays == null)
        {
            arrays = new SimulatedArrays(new File(path));
            INSTANCES.put(path, arrays);
        }
        return arrays;
    }

    /**
     * Every array of the file, read again if it changed.
     */
    public synchronized SimulatedArray[] getArrays()
    {
        if (m_File.getPath().length() > 0
            && (m_File.lastModified() != m_FileTime || m_File.length() != m_FileLength))
        {
            read();
        }
        return (SimulatedArray[])m_Arrays.toArray(new SimulatedArray[m_Arrays.size()]);
    }

    /**
     * The array that answers at the address, or null.
     */
    public SimulatedArray findAnswering(InetAddress address)
    {
        SimulatedArray[] arrays = getArrays();
        for (int i = 0; i < arrays.length; ++i)
        {
            for (int j = 0; j < arrays[i].m_Controllers.length; ++j)
            {
                if (arrays[i].answers() && arrays[i].m_Controllers[j].equals(address))
                {
                    return arrays[i];
                }
            }
        }
        return null;
    }

    public SimulatedArray findByWorldWideName(String worldWideName)
    {
        SimulatedArray[] arrays = getArrays();
        for (int i = 0; i < arrays.length; ++i)
        {
            if (arrays[i].m_WorldWideName.equals(worldWideName))
            {
                return arrays[i];
            }
        }
        return null;
    }

    /**
     * Gives the array a new name, in the file too.
     */
    public synchronized void rename(SimulatedArray array, String name)
        throws IOException
    {
        if (name == null || name.trim().length() == 0 || name.indexOf('|') >= 0
            || name.indexOf('\n') >= 0)
        {
            throw new IOException("Not a valid storage array name: " + name);
        }
        List lines = Files.readAllLines(m_File.toPath(), StandardCharsets.UTF_8);
        for (int i = 0; i < lines.size(); ++i)
        {
            String[] fields = split((String)lines.get(i));
            if (fields != null && fields[2].equalsIgnoreCase(array.m_WorldWideName))
            {
                fields[1] = name.trim();
                lines.set(i, String.join(" | ", fields));
            }
        }
        Files.write(m_File.toPath(), lines, StandardCharsets.UTF_8);
        array.m_Name = name.trim();
        getArrays();
    }

    private static String[] split(String line)
    {
        line = line.trim();
        if (line.length() == 0 || line.startsWith("#"))
        {
            return null;
        }
        String[] parts = line.split("\\|", -1);
        if (parts.length < 4)
        {
            return null;
        }
        String[] fields = new String[5];
        for (int i = 0; i < fields.length; ++i)
        {
            fields[i] = i < parts.length ? parts[i].trim() : "";
        }
        return fields;
    }

    /**
     * Reads the file. An array read before keeps its locate lights, error counts and alert number;
     * its alert number goes up when its alert text is new.
     */
    private void read()
    {
        m_FileTime = m_File.lastModified();
        m_FileLength = m_File.length();
        List lines;
        try
        {
            lines = Files.readAllLines(m_File.toPath(), StandardCharsets.UTF_8);
        }
        catch (IOException e)
        {
            Trace.println(79, "Storage arrays file cannot be read: " + m_File + ": " + e);
            m_Arrays = new ArrayList();
            return;
        }
        List arrays = new ArrayList();
        for (int i = 0; i < lines.size(); ++i)
        {
            String[] fields = split((String)lines.get(i));
            if (fields == null)
            {
                continue;
            }
            try
            {
                arrays.add(parse(fields));
            }
            catch (Exception e)
            {
                Trace.println(79, m_File + " line " + (i + 1) + " skipped: " + e.getMessage());
            }
        }
        for (int i = 0; i < arrays.size(); ++i)
        {
            SimulatedArray array = (SimulatedArray)arrays.get(i);
            SimulatedArray before = null;
            for (int j = 0; j < m_Arrays.size(); ++j)
            {
                if (((SimulatedArray)m_Arrays.get(j)).m_WorldWideName.equals(array.m_WorldWideName))
                {
                    before = (SimulatedArray)m_Arrays.get(j);
                }
            }
            if (before != null)
            {
                array.m_IsLocateOn = before.m_IsLocateOn;
                array.m_ErrorCount = before.m_ErrorCount;
                array.m_AlertNumber = before.m_AlertNumber;
            }
            if (array.m_Alert.length() > 0 && (before == null || !array.m_Alert.equals(before.m_Alert)))
            {
                ++array.m_AlertNumber;
            }
        }
        m_Arrays = arrays;
    }

    private static SimulatedArray parse(String[] fields)
        throws UnknownHostException
    {
        String[] addresses = fields[0].split(",");
        InetAddress[] controllers = new InetAddress[addresses.length];
        for (int i = 0; i < addresses.length; ++i)
        {
            controllers[i] = InetAddress.getByName(addresses[i].trim());
            if (!controllers[i].isLoopbackAddress())
            {
                throw new UnknownHostException("not a loopback address: " + addresses[i]);
            }
        }
        String worldWideName = fields[2].toUpperCase();
        if (!worldWideName.matches("([0-9A-F]{2})+"))
        {
            throw new IllegalArgumentException("not a world-wide name: " + fields[2]);
        }
        String status = fields[3].toLowerCase();
        boolean isKnown = status.equals(SimulatedArray.OFFLINE);
        for (int i = 0; i < SimulatedArray.STATUS_WORDS.length; ++i)
        {
            isKnown |= status.equals(SimulatedArray.STATUS_WORDS[i]);
        }
        if (!isKnown)
        {
            throw new IllegalArgumentException("not a status: " + fields[3]);
        }
        return new SimulatedArray(controllers, fields[1], worldWideName, status, fields[4]);
    }
}
