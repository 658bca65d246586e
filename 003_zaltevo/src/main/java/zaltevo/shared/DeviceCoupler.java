package zaltevo.shared;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;

/**
 * An open management connection to one storage array, made by the device factory for an array
 * node (SADeviceNode.loadDeviceCoupler). Once shut down it refuses every further operation.
 */
public interface DeviceCoupler
{
    /**
     * Closes the connection.
     */
    void shutdown();

    /**
     * The named service of the array's management software (for example "FrameworkService"), or
     * null when the array offers none.
     */
    Object getService(String serviceName);

    /**
     * Gives the array a new name.
     */
    void setName(String name)
        throws IOException;

    /**
     * Turns the array's locate indicator lights on or off.
     */
    void setLocate(boolean on)
        throws IOException;

    /**
     * A script engine that runs the script read from the reader against the array and writes the
     * results to the writer; see ScriptEngineControl for the meaning of the flags.
     */
    ScriptEngineControl getScriptEngine(BufferedReader script, BufferedWriter output,
                                        boolean skipSyntaxCheck, boolean echoCommands);

    /**
     * Writes the array's support data (a zip file) to the given file.
     */
    void writeSupportBundle(File file)
        throws IOException;
}
