package storagearray;

import zaltevo.shared.DeviceCoupler;
import zaltevo.shared.ScriptEngineControl;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for a management connection to a storage array: it works on the simulated array with
 * the world-wide name, as long as that array answers and the connection is open.
 */
public class ArrayCoupler implements DeviceCoupler
{
    final String m_WorldWideName;
    private boolean m_IsShutdown = false;
    private ArrayFrameworkService m_FrameworkService = null;

    public ArrayCoupler(String worldWideName)
    {
        m_WorldWideName = worldWideName;
    }

    /**
     * The simulated array, if the connection is open and the array answers.
     */
    SimulatedArray getArray()
        throws IOException
    {
        if (m_IsShutdown)
        {
            throw new IOException("The connection to the storage array is closed");
        }
        SimulatedArray array = SimulatedArrays.getInstance().findByWorldWideName(m_WorldWideName);
        if (array == null || !array.answers())
        {
            throw new ConnectException("The storage array " + m_WorldWideName + " does not answer");
        }
        return array;
    }

    public synchronized void shutdown()
    {
        m_IsShutdown = true;
    }

    public synchronized Object getService(String serviceName)
    {
        if (m_IsShutdown || !"FrameworkService".equals(serviceName))
        {
            return null;
        }
        if (m_FrameworkService == null)
        {
            m_FrameworkService = new ArrayFrameworkService(this);
        }
        return m_FrameworkService;
    }

    public void setName(String name)
        throws IOException
    {
        SimulatedArrays.getInstance().rename(getArray(), name);
    }

    public void setLocate(boolean on)
        throws IOException
    {
        getArray().setLocate(on);
    }

    public ScriptEngineControl getScriptEngine(BufferedReader script, BufferedWriter output,
                                               boolean skipSyntaxCheck, boolean echoCommands)
    {
        return new ArrayScriptEngine(this, script, output, skipSyntaxCheck, echoCommands);
    }

    /**
     * A zip file of the profile and the error counters.
     */
    public void writeSupportBundle(File file)
        throws IOException
    {
        SimulatedArray array = getArray();
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
        try
        {
            addEntry(zip, "profile.txt", array.getProfile());
            addEntry(zip, "read-link-status.csv", array.getReadLinkStatus());
            addEntry(zip, "sas-errors.csv", array.getSASErrors());
        }
        finally
        {
            zip.close();
        }
    }

    private static void addEntry(ZipOutputStream zip, String name, String text)
        throws IOException
    {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }
}
