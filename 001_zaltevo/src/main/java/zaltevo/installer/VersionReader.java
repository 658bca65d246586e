/*
 * Reads seven component version strings from the bundled resource version.txt and publishes them
 * as installer variables. install copies the resource to a file and reads one line per component
 * in a fixed order. An exception inside the try block blanks all seven values and records its text
 * in FNF_EXCEPTION, IO_EXCEPTION or OTHER_EXCEPTION. The seven variables are set afterwards on
 * every path.
 */
package zaltevo.installer;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;

/*
 Opens the version file, reads the version numbers inside line by line, 
 sets them as variables.
 */

public class VersionReader extends CustomCodeAction
{

    public void install( InstallerProxy ip )
        throws InstallException
    {

        String installerVersion = "",
               clientVersion = "", 
               monitorVersion = "", 
               utilVersion = "",
               mppVersion = "",
               mpioVersion = "",
               runTimeVersion = "";

        // getResource runs outside the try block, so only failures while saving or reading the
        // resource are caught below.
        URL versionFileURL = ip.getResource("version.txt");

        installerVersion = ip.substitute("$INSTALLER_VERSION$");
        clientVersion = ip.substitute("$CLIENT_VERSION$");
        monitorVersion = ip.substitute("$AGENT_VERSION$");
        utilVersion = ip.substitute("$UTIL_VERSION$");
        mppVersion = ip.substitute("$MPP_VERSION$");
        mpioVersion = ip.substitute("$MPIO_VERSION$");
        runTimeVersion = ip.substitute("$RUNTIME_VERSION$");
        
        // Open the version file and get the strings inside...
        // The resource is saved to a file so it can be read with a FileReader.
        try (BufferedReader reader = new BufferedReader(
                new FileReader(
                    ip.saveURLContentToFile(
                        versionFileURL))))
        {

            // Lines are read in file order: installer, client, agent, util, MPP, runtime, then
            // MPIO, so the sixth line is runtime and the seventh is MPIO. Reordering these calls
            // changes which variable each line lands in. If the file has fewer than seven lines,
            // readLine returns null for the missing ones, and that null is what gets set.
            installerVersion = reader.readLine();
            clientVersion = reader.readLine();
            monitorVersion = reader.readLine();
            utilVersion = reader.readLine();
            mppVersion = reader.readLine();
            runTimeVersion = reader.readLine();
            mpioVersion = reader.readLine();
                
        }
        catch (FileNotFoundException e)
        {
            // make the container strings empty
            installerVersion = "";
            clientVersion = "";
            monitorVersion = "";
            utilVersion = "";
            mppVersion = "";
            runTimeVersion = "";
            mpioVersion = "";

            // FileNotFoundException must be caught before IOException because it is a subclass.
            // The clauses differ only in which variable receives the exception text.
            ip.setVariable("FNF_EXCEPTION", e.toString());
        }
        catch (IOException e1)
        {
            // make the container strings empty
            installerVersion = "";
            clientVersion = "";
            monitorVersion = "";
            utilVersion = "";
            mppVersion = "";
            runTimeVersion = "";
            mpioVersion = "";

            ip.setVariable("IO_EXCEPTION", e1.toString());
        }
        catch (Exception o)
        {
            // make the container strings empty
            installerVersion = "";
            clientVersion = "";
            monitorVersion = "";
            utilVersion = "";
            mppVersion = "";
            runTimeVersion = "";
            mpioVersion = "";

            // Catches anything else thrown in the try block, so the method still reaches the
            // setVariable calls instead of propagating the failure.
            ip.setVariable("OTHER_EXCEPTION", o.toString());
        }

        // Set all of these for use elsewhere in the installer...
        ip.setVariable("INSTALLER_VERSION", installerVersion);
        // These run on every path, so each variable ends up holding either the line read or, after
        // an exception, an empty string.
        ip.setVariable("CLIENT_VERSION", clientVersion);
        ip.setVariable("AGENT_VERSION", monitorVersion);
        ip.setVariable("UTIL_VERSION", utilVersion);
        ip.setVariable("MPP_VERSION", mppVersion);
        ip.setVariable("MPIO_VERSION", mpioVersion);
        ip.setVariable("RUNTIME_VERSION", runTimeVersion);
    }

    public void uninstall( UninstallerProxy up )
        throws InstallException
    {
    }

    public String getInstallStatusMessage()
    {
        // Returns an empty status message for both install and uninstall.
        return "";
    }


    public String getUninstallStatusMessage()
    {
        return "";
    }

}
