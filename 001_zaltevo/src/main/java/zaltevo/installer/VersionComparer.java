package zaltevo.installer;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

/*
 Input:
 Old and new version strings with their fields at fixed positions.
 
 Function:
 Sets UPGRADE_TYPE to reflect the status of the upgrade. See the static
 final ints for the possible comparison results.  If the fields can't be
 split properly or parsed properly, the comparison yields BAD_INPUT and
 UPGRADE_TYPE is set to an empty string.
 
 */

public class VersionComparer extends CustomCodeAction
{

    // Integer values for upgrade types
    private static final int UPGRADE            = 0;
    /**
     * These codes are only used inside this class. install maps each one to the text value of
     * UPGRADE_TYPE.
     */
    private static final int BUILD_DOWNGRADE    = 1;
    private static final int VERSION_DOWNGRADE  = 2;
    private static final int BAD_INPUT          = 3;
    
    public void install( InstallerProxy ip )
        throws InstallException
    {
        // Get what is going on between the two versions
        int upgradeType = compareVersions(
            ip.substitute("$OLD_PACKAGE_VERSION$"),
            ip.substitute("$NEW_PACKAGE_VERSION$"));
        
        // Any code other than the three known ones, which in practice is BAD_INPUT, sets
        // UPGRADE_TYPE to an empty string.
        if (upgradeType == UPGRADE) 
            ip.setVariable("UPGRADE_TYPE", "UPGRADE");
        else if ( upgradeType == BUILD_DOWNGRADE )
            ip.setVariable("UPGRADE_TYPE", "BUILD_DOWNGRADE");
        else if ( upgradeType == VERSION_DOWNGRADE )
            ip.setVariable("UPGRADE_TYPE", "VERSION_DOWNGRADE");
        else
            ip.setVariable("UPGRADE_TYPE", ""); 
        // Bad input
    }

    public void uninstall( UninstallerProxy up )
        throws InstallException
    {
    }

    public String getInstallStatusMessage()
    {
        // A null status message is returned as it stands.
        return null;
    }


    public String getUninstallStatusMessage()
    {
        return null;
    }

    // Field positions: type 0, program 1, release 3-4, build 9-10
    // Returns VERSION_DOWNGRADE if the old program is newer, or if the programs
    //                           are equal and the old release is newer (or the
    //                           type goes from 0 to 9)
    // Returns BUILD_DOWNGRADE   if program and release are equal, but the type
    //                           differs or the old build is newer
    // Returns UPGRADE           otherwise
    // Returns BAD_INPUT         if a field is missing or not a number
    private int compareVersions(String oldVersion, String newVersion)
    {
        // Is the existing program number not newer?
        boolean existWasOlder = true;
        
        // Is the existing release not newer?  Only used if the program is
        // the same.
        boolean existReleaseWasOlder = true;
        
        // Is the program the same?
        boolean existWasEqual = false;
        
        // Is the release the same?
        boolean releaseWasEqual = false;
        
        // Is the type the same and the existing build not newer?
        boolean existBuildWasOlder = true;
        
        int oldProgram = 0,
            oldRelease = 0,
            oldBuild = 0,
            oldType = 0,

            // Store the corresponding fields in the newVersion instance
            newProgram = 0,
            newRelease = 0,
            newBuild = 0,
			newType = 0;

        String oldTypeString = "";
        String oldVersionProgram = "";
        String oldVersionRelease = "";
        String oldVersionBuild = "";

        String newTypeString = "";
        String newVersionProgram = "";
        String newVersionRelease = "";
        String newVersionBuild = "";
        
        try
        {
            //old version
            oldTypeString = oldVersion.substring(0,1);
            // Positions 2 and 5 to 8 are skipped, so separators or other fields may sit there. A
            // string shorter than 11 characters throws here and is reported as BAD_INPUT.
            oldVersionProgram = oldVersion.substring(1,2);
            oldVersionRelease = oldVersion.substring(3,5);
            oldVersionBuild = oldVersion.substring(9, 11);
            //new version
            newTypeString = newVersion.substring(0,1);
            newVersionProgram = newVersion.substring(1,2);
            newVersionRelease = newVersion.substring(3,5);
            // Old and new fields are all cut before any parsing, so a short new version is caught
            // here too.
            newVersionBuild = newVersion.substring(9, 11); 
        }
        catch (IndexOutOfBoundsException iob)
        {
            System.out.println("Bad input:");
            System.out.println("oldVersion:" + oldVersion);
            System.out.println("newVersion:" + newVersion);
            return BAD_INPUT;
        }

        // Are any of the fields rational?
        try
        {
            oldType = Integer.parseInt(oldTypeString);
            newType = Integer.parseInt(newTypeString);


            
            // A change of type is treated like an older build.
            if (oldType != newType)
                existBuildWasOlder = false;

            // Going from type 0 to type 9 counts as an older release. This only matters when the
            // programs are equal, and it can only be made false here, never set back to true.
            if (oldType == 0 && newType == 9)
                existReleaseWasOlder = false;
                
            // Type is parsed first, so a bad type stops parsing before program, release or build
            // are read.
            oldProgram = Integer.parseInt(oldVersionProgram);
            newProgram = Integer.parseInt(newVersionProgram);

            // Release and build are two-character fields. parseInt accepts a leading sign, so for
            // example "-1" parses.
            oldRelease = Integer.parseInt(oldVersionRelease);
            newRelease = Integer.parseInt(newVersionRelease);

            oldBuild = Integer.parseInt(oldVersionBuild);
            newBuild = Integer.parseInt(newVersionBuild);
            
            
        }
        catch (NumberFormatException nfe)
        {
            System.out.println("Bad input: ");
            System.out.println("oldType=" + oldTypeString);
            System.out.println("newType=" + newTypeString);

            System.out.println("oldProgram=" + oldVersionProgram);
            System.out.println("newProgram=" + newVersionProgram);
            System.out.println("oldRelease=" + oldVersionRelease);
            System.out.println("newRelease=" + newVersionRelease);
            System.out.println("oldBuild=" + oldVersionBuild);
            System.out.println("newBuild=" + newVersionBuild);

            return BAD_INPUT;
        }
        
        // Now that we know everything is all kosher, run the calculations!
        if (oldProgram > newProgram)
            existWasOlder = false;
        else if (oldProgram == newProgram)
            existWasEqual = true;
        
        // Release is compared even when the programs differ, but its result is only used when they
        // are equal.
        if (oldRelease > newRelease)
            existReleaseWasOlder = false;
        else if (oldRelease == newRelease)
            releaseWasEqual = true;
        
        // A type mismatch has already set existBuildWasOlder to false, and a newer new build does
        // not undo that.
        if (oldBuild > newBuild)
            existBuildWasOlder = false;
            
        // Prepare to return an upgrade type
        if (existWasOlder && (!existWasEqual || existReleaseWasOlder))
        {
            // Example: old 9x01.., new 9x01.. with equal type, builds 12 and 10 gives
            // BUILD_DOWNGRADE. With builds 10 and 12 it gives UPGRADE. Program 2 to 1 gives
            // VERSION_DOWNGRADE whatever the release.
            if (existWasEqual && releaseWasEqual)
                if (!existBuildWasOlder)
                    return BUILD_DOWNGRADE;
                else
                    return UPGRADE;
            else
                return UPGRADE;
        }
        else
            return VERSION_DOWNGRADE;

    }
}
