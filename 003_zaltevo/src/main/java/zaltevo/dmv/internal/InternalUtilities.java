package zaltevo.dmv.internal;

import zaltevo.trace.Trace;
import zaltevo.v0950api09.shared.DataStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Helpers of the domain model.
 */
public class InternalUtilities
{
    /** The sender contact text a site provides in the data folder for alert e-mail. */
    private static final String USER_DATA_FILE_NAME = "userdata.txt";

    private InternalUtilities()
    {
    }

    /**
     * The file whose text, when it exists, is the sender contact information of alert e-mail
     * (it then replaces the contact text set in the windows): userdata.txt in the data folder.
     */
    public static File getUserDataTextFile()
    {
        // The folder comes from the DataStore.DATA_DIRECTORY_PROPERTY system property, or the
        // working directory "." when it is unset. The file need not exist.
        return new File(System.getProperty(DataStore.DATA_DIRECTORY_PROPERTY, "."), USER_DATA_FILE_NAME);
    }

    /**
     * The text of that file; "" when it cannot be read.
     */
    public static String getUserDataText()
    {
        File file = getUserDataTextFile();
        try
        {
            // A missing file throws FileNotFoundException, an IOException, so it gives "" just
            // like a read error.
            FileInputStream in = new FileInputStream(file);
            try
            {
                // The whole file is read and decoded as UTF-8.
                return new String(in.readAllBytes(), "UTF-8");
            }
            finally
            {
                in.close();
            }
        }
        catch (IOException e)
        {
            Trace.println(79, "InternalUtilities: cannot read " + file + ": " + e);
            return "";
        }
    }

    /**
     * Defines the folder of the ESM history database (the zaltevo.esmHistoryDir property): the
     * data folder.
     */
    public static void defineESMHistoryDatabaseDirectory()
    {
        // Uses the same folder and the same "." default as the data store, so both follow the data
        // folder property.
        System.setProperty("zaltevo.esmHistoryDir", System.getProperty(DataStore.DATA_DIRECTORY_PROPERTY, "."));
    }

    /**
     * Whether ESM firmware is synchronized automatically (-Dzaltevo.esmAutoSync=true).
     */
    public static boolean determineEsmSyncMode()
    {
        // True only for the text "true" in any case. Unset or any other value gives false.
        return Boolean.getBoolean("zaltevo.esmAutoSync");
    }

    public static void displayAutoSyncMode(boolean mode)
    {
        Trace.println(46, "ESM auto-synchronization: " + (mode ? "on" : "off"));
    }
}
