/*
 * Tests DataStore against a temporary folder named by DATA_DIRECTORY_PROPERTY. Values put with
 * flush true survive reopening, a damaged data file gives way to the backup file, and each failure
 * case throws DataStoreException with a fixed error code.
 */
package zaltevo.v0950api09.shared;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DataStoreTest
{
    @TempDir
    Path m_Dir;

    @BeforeEach
    void setDataDirectory()
    {
        // Set before each test and cleared after it, so every open() uses only this test's folder.
        System.setProperty(DataStore.DATA_DIRECTORY_PROPERTY, m_Dir.toString());
    }

    @AfterEach
    void clearDataDirectory()
    {
        System.clearProperty(DataStore.DATA_DIRECTORY_PROPERTY);
    }

    private DataStore open(boolean create) throws DataStoreException
    {
        return new DataStore(false, "pref.bin", "prefbackup.bin", null, create);
    }

    private int errorOf(DataStoreTestAction action)
    {
        // Fails unless the action throws DataStoreException, then returns that exception's code.
        return assertThrows(DataStoreException.class, action::run).getErrorCode();
    }

    interface DataStoreTestAction
    {
        void run() throws Exception;
    }

    @Test
    void valuesOutliveReopeningAndComeBackFromTheBackupWhenTheDataFileIsDamaged() throws Exception
    {
        DataStore store = open(true);
        store.put("bounds", new java.awt.Rectangle(1, 2, 3, 4), true);
        store.put("wwn", "0A1B", true);
        store.put("unsaved", "x", false);
        store.remove("wwn", false);

        DataStore reopened = open(false);
        assertEquals(new java.awt.Rectangle(1, 2, 3, 4), reopened.get("bounds"));
        assertEquals("0A1B", reopened.get("wwn"));
        // The count is 2, not 3, because unsaved was never flushed and the unflushed remove left
        // wwn on disk.
        assertEquals(2, reopened.getObjectCount());

        // The backup holds the store as it was before the last flush.
        Files.write(m_Dir.resolve("pref.bin"), new byte[] { 1, 2, 3 });
        // Three bytes are not a readable store, so opening falls back to the backup, which
        // predates the flush that added wwn.
        DataStore fromBackup = open(false);
        assertEquals(new java.awt.Rectangle(1, 2, 3, 4), fromBackup.get("bounds"));
        assertEquals(null, fromBackup.get("wwn"));

        // Writing again must not copy the damaged file over the backup.
        fromBackup.put("state", Integer.valueOf(6), true);
        assertEquals(Integer.valueOf(6), open(false).get("state"));
        Files.delete(m_Dir.resolve("pref.bin"));
        // Bounds still comes back from the backup after the data file is deleted.
        assertEquals(new java.awt.Rectangle(1, 2, 3, 4), open(false).get("bounds"));
    }

    @Test
    void errorCodes() throws Exception
    {
        assertEquals(13, errorOf(() -> open(false)));

        DataStore store = open(true);
        // A plain Object is not Serializable, and the flushing put answers 3.
        assertEquals(3, errorOf(() -> store.put("thread", new Object(), true)));

        Files.write(m_Dir.resolve("pref.bin"), new byte[] { 1, 2, 3 });
        Files.deleteIfExists(m_Dir.resolve("prefbackup.bin"));
        // A damaged data file with no backup gives 6.
        assertEquals(6, errorOf(() -> open(false)));

        // This is well-formed Java serialization holding a String, so it reads back, but the
        // object is not a store.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(m_Dir.toFile(), "pref.bin"))))
        {
            out.writeObject("not a store");
        }
        assertEquals(8, errorOf(() -> open(false)));

        System.clearProperty(DataStore.DATA_DIRECTORY_PROPERTY);
        // Code 15 comes both with no data directory set and with one that names a regular file.
        assertEquals(15, errorOf(() -> open(true)));
        System.setProperty(DataStore.DATA_DIRECTORY_PROPERTY, m_Dir.resolve("pref.bin").toString());
        assertEquals(15, errorOf(() -> open(true)));
    }
}
