package zaltevo.dmv;

/*
This class holds the device manager version information and build time.
*/

public class VersionStamp
{
    /**
     * Both values are fixed when the class is loaded and are never changed.
     */
    public static String getVersion()
    {
        return m_Version;
    }

    public static String getBuildTime()
    {
        return m_BuildTime;
    }

    private static String m_BuildTime = "Wed Oct 24 21:44:08 CDT 2007";
    private static String m_Version = "09.60.G5.04";
}
