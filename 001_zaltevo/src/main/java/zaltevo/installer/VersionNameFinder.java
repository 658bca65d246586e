/*
 * Turns an old version string into a display name for the installer. install substitutes
 * $SMINSTALLER_SAN_OLD_VALUE$, passes the text to analyzeVersion, and stores whatever comes back
 * in OLD_PACKAGE_LONG_NAME, so malformed input still sets the variable, to the BAD_INPUT name.
 * analyzeVersion reads fixed character positions, parses only the program and OEM digits, and
 * picks the name with a nested switch: program first, then OEM. The uninstall hook does nothing,
 * and both status-message hooks return null.
 */
package zaltevo.installer;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

/*
 Input:
 Version string with its fields at fixed positions.
 
 Function:
 Splits up the string into various parts and maps the program and OEM
 fields to the human-friendly name of the product.
 
 */

 
public class VersionNameFinder extends CustomCodeAction
{
    /**
     * BAD_INPUT is both the fallback for strings that can't be split or parsed and an ordinary
     * result for unmapped program or OEM codes, so the returned name alone can't tell these apart.
     */
    private static final String BAD_INPUT  = "Unknown Storage Management";
    private static final String NRM = "5310 NAS Recovery Management";
    private static final String SANTRICITY = "SANtricity Storage Manager";
    private static final String SYMPLICITY = "SYMplicity Storage Manager";
    private static final String OCEANSTOR = "OceanStor Storage Manager";
    private static final String DS4000 = "IBM DS4000 Storage Manager";
    private static final String POWERVAULT = "PowerVault Modular Disk Storage Manager";
    private static final String TPSSM = "Total Performance Storage System Manager";
    private static final String SIMPLICITY = "Simplicity Storage Manager";
            
    /**
     * Program-field values that choose a name table; any other program digit gives BAD_INPUT.
     */
    private static final int SIMPLICITY_BUILD = 2;
    private static final int SANTRICITY_BUILD = 9;

    public void install( InstallerProxy ip )
        throws InstallException
    {
        // Set the version name for use elsewhere in the installer...
        String oldVersion = analyzeVersion(ip.substitute("$SMINSTALLER_SAN_OLD_VALUE$"));
        ip.setVariable("OLD_PACKAGE_LONG_NAME", oldVersion);
    }

    public void uninstall( UninstallerProxy up )
        throws InstallException
    {
    }

    public String getInstallStatusMessage()
    {
        return null;
    }


    public String getUninstallStatusMessage()
    {
        return null;
    }


    /**
     * The input must be at least 11 characters long, and only character 1 (program) and character
     * 7 (OEM) affect the result.
     */
    private String analyzeVersion(String oldVersion)
    {
        // Older version variables for upgrades
        int oldProgram = 0,
            oldVersionOEM = 0;
            
        String oldTypeString = "";
        String oldVersionProgram = "";
        String oldVersionRelease = "";
        String oldVersionBuild = "";
        String oldVersionOEMString = "";
        
        String displayName = "";

        // The substrings are taken in order and the last one needs index 10, so any string shorter
        // than 11 characters fails here. An 8-character string fails too, even though its program
        // and OEM positions exist.
        try
        {
            // Old version
            oldTypeString = oldVersion.substring(0,1);
            oldVersionProgram = oldVersion.substring(1,2);
            oldVersionRelease = oldVersion.substring(3,5);
            oldVersionOEMString = oldVersion.substring(7, 8);
            oldVersionBuild = oldVersion.substring(9, 11);
        }
        catch (IndexOutOfBoundsException iob)
        {
            System.out.println("Bad input:");
            System.out.println("oldVersion:" + oldVersion);
            return BAD_INPUT;
        }

        try
        {
            // Each field is a single character, so a successful parse gives 0 to 9. Type, release
            // and build are never parsed and are kept only for the log below.
            oldVersionOEM = Integer.parseInt(oldVersionOEMString);
            oldProgram = Integer.parseInt(oldVersionProgram);
        }
        catch (NumberFormatException nfe)
        {
            // All five raw fields are printed, though only the OEM and program fields can cause
            // this failure.
            System.out.println("Bad input: ");
            System.out.println("oldType=" + oldTypeString);
            System.out.println("oldProgram=" + oldVersionProgram);
            System.out.println("oldRelease=" + oldVersionRelease);
            System.out.println("oldOEM="+ oldVersionOEMString);
            System.out.println("oldBuild=" + oldVersionBuild);
            
            return BAD_INPUT;
        }

        // The program field selects the name table, the OEM field the entry
        if (oldProgram == SANTRICITY_BUILD)
            switch (oldVersionOEM) 
        {
            // Every OEM digit from 0 to 9 has a case in both tables, so displayName never stays
            // empty once a table is chosen. For example, program 9 with OEM 7 gives BAD_INPUT,
            // while OEM 0, 2 and 9 share one name.
            case 0:
                displayName = SANTRICITY;
                break;
            case 1:
                displayName = NRM;
                break;
            case 2:
                displayName = SANTRICITY;
                break;
            case 3:
                displayName = SYMPLICITY;
                break;
            case 4:
                displayName = OCEANSTOR;
                break;
            case 5:
                displayName = DS4000;
                break;
            case 6:
                displayName = POWERVAULT;
                break;
            case 7:
                displayName = BAD_INPUT;
                break;
            case 8:
                displayName = TPSSM;
                break;
            case 9:
                displayName = SANTRICITY;
                break;
        }
            else if (oldProgram == SIMPLICITY_BUILD)
        {
            // Under program 2 only OEM 0, 2 and 6 have real names; every other digit falls to
            // BAD_INPUT.
            switch (oldVersionOEM)
            {
            case 6:
                displayName = POWERVAULT;
                break;
            case 0:
                displayName = SIMPLICITY;
                break;
            case 2:
                displayName = SIMPLICITY;
                break;
            case 1:
            case 3:
            case 4:
            case 5:
            case 7:
            case 8:
            case 9:
                displayName = BAD_INPUT;
                break;
                
            }
        }
        else 
        {
            displayName = BAD_INPUT;
        }
        
        // Finally done with figuring out the version field!
        return displayName;
    }
}
