package zaltevo.dmv.util;

/**
 * Values shared by the device management parts.
 */
public class DmvUtilities
{
    /**
     * The system property that tells how the management program was started: its value is one of
     * the startup mode numbers.
     */
    public static final String MANAGEMENT_APP_STARTUP_MODE = "zaltevo.managementAppStartupMode";

    /**
     * Startup mode: the framework runs integrated in another management program.
     */
    public static final int INTEGRATED_SANTRICITY_SIMPLICITY = 2;

    /**
     * Not instantiated; the class holds only constants.
     */
    private DmvUtilities()
    {
    }
}
