/*
 * Checks the Trace singleton's component switches. An empty id list with no file turns on every
 * listed component, and each later enableComponents call replaces the enabled set. A file path
 * sends println and printf output of the enabled components to that file, while a rejected id or
 * an unwritable path throws.
 */
package zaltevo.trace;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TraceTest
{
    @TempDir
    File m_Dir;

    @AfterEach
    void stopTracing()
    {
        // Trace state is shared by every test, so each one ends with all components off.
        Trace.getTrace().disableAll();
    }

    @Test
    void enableComponentsForAllErrorsOneComponentAndABadOne() throws Exception
    {
        Trace.getTrace().enableComponents(new int[0], null);
        for (TraceComponent tc : TraceConstants.TRACE_COMPONENTS)
        {
            assertTrue(Trace.isTracing(tc.getComponentID()));
        }

        Trace.getTrace().enableComponents(new int[] { 79 }, null);
        assertTrue(Trace.isTracing(79));
        // Enabling only 79 dropped the earlier all-on set.
        assertFalse(Trace.isTracing(43));

        File file = new File(m_Dir, "trace.txt");
        Trace.getTrace().enableComponents(new int[] { 43 }, file.getPath());
        Trace.println(43, "mail sent");
        Trace.printf(43, "to %s, %d tries\n", "a@b", Integer.valueOf(2));
        Trace.println(79, "not traced");
        String text = new String(Files.readAllBytes(file.toPath()));
        assertTrue(text.contains("mail sent") && text.contains("to a@b, 2 tries"), text);
        // Output for a component that is not enabled never reaches the file.
        assertFalse(text.contains("not traced"));

        // 12 is rejected, and the failed call leaves 43 enabled.
        assertThrows(IllegalArgumentException.class, () -> Trace.getTrace().enableComponents(new int[] { 12 }, null));
        assertTrue(Trace.isTracing(43));
        // A directory path cannot be opened as the trace file.
        assertThrows(java.io.IOException.class,
                     () -> Trace.getTrace().enableComponents(new int[] { 43 }, m_Dir.getPath()));
    }
}
