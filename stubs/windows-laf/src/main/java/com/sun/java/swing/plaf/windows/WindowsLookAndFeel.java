/*
 * Stand-in for the Windows look and feel, a class that only the JDKs for Windows hold.
 * ThemeManager tests "instanceof WindowsLookAndFeel"; on this machine no look and feel is one,
 * so the test is simply false.
 */
package com.sun.java.swing.plaf.windows;

import javax.swing.plaf.basic.BasicLookAndFeel;

public class WindowsLookAndFeel extends BasicLookAndFeel
{
    public String getName()
    {
        return "Windows";
    }

    public String getID()
    {
        return "Windows";
    }

    public String getDescription()
    {
        return "Stand-in for the Windows look and feel";
    }

    /**
     * Always false, even on Windows, where the JDK class returns true.
     */
    public boolean isNativeLookAndFeel()
    {
        return false;
    }

    public boolean isSupportedLookAndFeel()
    {
        return false;
    }
}
