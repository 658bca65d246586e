package zaltevo.installer;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.NonfatalInstallException;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.IOException;

/**
 * Custom code action that renames one file at uninstall time, taking the source path and the new
 * path from installer variables.
 */
public class RenameAction extends CustomCodeAction
{
    // -----------------------------------------------------------------------
    // CONSTANTS
    // -----------------------------------------------------------------------
    private static final String INSTALL_MESSAGE   = "Renaming files";
    private static final String UNINSTALL_MESSAGE = "Renaming files";
    private static final String ERR_MSG = "Rename: You either failed to specify a target or its new name.";
    private static final String TARGET_VAR_NAME  = "$TARGET_FILE$";
    private static final String NEWNAME_VAR_NAME = "$NEW_FILE_NAME$";

    // -----------------------------------------------------------------------
    // DATA MEMBERS
    // -----------------------------------------------------------------------    
    private boolean m_IsLoaded = false;


    // -----------------------------------------------------------------------
    // METHOD   : install
    //
    // PURPOSE  : Called by the install system during install time.
    // -----------------------------------------------------------------------
    public void install(InstallerProxy ip) throws InstallException
    {
    }


    // -----------------------------------------------------------------------
    // METHOD   : uninstall
    //
    // PURPOSE  : Called by the install system during uninstall time.
    //            The rename is only done on the first call.
    // -----------------------------------------------------------------------
    public void uninstall(UninstallerProxy up) throws InstallException
    {
        if (m_IsLoaded)
        {
            return;
        }
        else
        {
            // The flag is set before the rename runs, so a failed rename is not retried if
            // uninstall is called again on the same instance.
            m_IsLoaded = true;
        }
        
        // Both paths come from variable substitution. A variable that was never defined may come
        // back unchanged or empty; only an empty string is caught below.
        doRename(
            up.substitute(TARGET_VAR_NAME), 
            up.substitute(NEWNAME_VAR_NAME));
    }


    // -----------------------------------------------------------------------
    // METHOD   : getInstallStatusMessage
    //
    // PURPOSE  : Returns a human-readable description of the operation this
	//			  custom code will be performing.
    // -----------------------------------------------------------------------
	public String getInstallStatusMessage()
	{
		return INSTALL_MESSAGE;
	}


    // -----------------------------------------------------------------------
    // METHOD   : getUninstallStatusMessage
    //
    // PURPOSE  : Returns a human-readable description of the operation this
	//			  custom code will be performing.
    // -----------------------------------------------------------------------
	public String getUninstallStatusMessage()
	{
		return UNINSTALL_MESSAGE;
	}


    // -----------------------------------------------------------------------
    // METHOD   : doRename()
    //
    // PURPOSE  : Simple file rename.
    // -----------------------------------------------------------------------
    private void doRename(String target, String newName) throws NonfatalInstallException
    {
        // An empty target or new name is reported on standard error and nothing is thrown, so
        // uninstall carries on.
        if (!target.equals("") && !newName.equals(""))
        {
            System.out.println("target = " + target + ", newName = " + newName);
            
            try
            {
                File targetFile = new File(target);
                File newFile    = new File(newName);
                
                // File.renameTo reports failure only through its return value. It fails if the
                // destination exists or lies on another file system, depending on the platform.
                boolean success = targetFile.renameTo(newFile);
                if (!success)
                {
                    // The boolean failure is turned into an IOException so that both kinds of
                    // failure share the one conversion below.
                    throw new IOException(
                        "Couldn't rename file.");
                }
            }
            catch (IOException e)
            {
                // Nonfatal, so the uninstaller records the problem but does not stop.
                throw new NonfatalInstallException(e.getMessage());
            }
        }
        else
        {
            error(target, newName);
        }
    }


    // -----------------------------------------------------------------------
    // METHOD   : error
    //
    // PURPOSE  : Prints an error message to standard error. 
    // -----------------------------------------------------------------------
    private void error(String target, String newName)
    {
        System.err.println(ERR_MSG);
        System.err.println("Target: " + target);
        System.err.println("New Name: " + newName);
    }
}
