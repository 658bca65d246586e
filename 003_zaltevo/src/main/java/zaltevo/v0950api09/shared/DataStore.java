package zaltevo.v0950api09.shared;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A store of serialisable objects by key, kept in a data file in the data folder (the
 * zaltevo.datadir system property unless a folder is given). Each flush first copies the data file
 * to the backup file, so a damaged data file is read back from the backup.
 *
 * Failures are DataStoreExceptions with one of the ERROR_ codes below.
 */
public class DataStore
{
    /** The data file cannot be read. */
    public static final int ERROR_READ_PERMISSION = 1;
    /** A stored object cannot be serialised. */
    public static final int ERROR_GRAPH = 3;
    /** The data file cannot be written, or the store is read-only. */
    public static final int ERROR_WRITE_PERMISSION = 4;
    /** Any other input or output failure. */
    public static final int ERROR_IO = 5;
    /** The data file is damaged and no backup could be read. */
    public static final int ERROR_CORRUPTED = 6;
    /** The data file holds an object of a class this program lacks. */
    public static final int ERROR_CLASS_NOT_FOUND = 7;
    /** The data file holds something other than a store. */
    public static final int ERROR_NOT_A_STORE = 8;
    /** The data file holds an object of another version of a class. */
    public static final int ERROR_INVALID_CLASS = 9;
    /** The backup file cannot be read. */
    public static final int ERROR_BACKUP_READ_PERMISSION = 10;
    /** Neither the data file nor the backup exists, and the store may not create them. */
    public static final int ERROR_NOT_FOUND = 13;
    /** The backup file cannot be written. */
    public static final int ERROR_BACKUP_WRITE_PERMISSION = 14;
    /** No data folder is set, or it is not a usable folder. */
    public static final int ERROR_DATA_DIRECTORY = 15;

    public static final String DATA_DIRECTORY_PROPERTY = "zaltevo.datadir";

    private final boolean m_ReadOnly;
    private final File m_DataFile;
    private final File m_BackupFile;
    /**
     * Guarded by this object's lock: every public method that touches it is synchronized.
     */
    private Hashtable m_Table;
    /** The data file was damaged: the next flush must not copy it over the good backup. */
    private boolean m_DataFileDamaged = false;

    /**
     * Opens the store, reading the data file, or the backup when the data file is missing or
     * damaged.
     *
     * @param readOnly  flush refuses to write
     * @param fileName  the data file's name in the data folder
     * @param backupFileName  the backup file's name in the data folder
     * @param directory  the data folder, or null for the zaltevo.datadir property
     * @param create  start an empty store (and write it) when neither file exists
     */
    public DataStore(boolean readOnly, String fileName, String backupFileName, String directory,
                     boolean create)
        throws DataStoreException
    {
        m_ReadOnly = readOnly;
        // A folder given by the caller overrides the property.
        if (directory == null)
        {
            directory = System.getProperty(DATA_DIRECTORY_PROPERTY);
        }
        if (directory == null || directory.length() == 0)
        {
            throw new DataStoreException(ERROR_DATA_DIRECTORY, "No data folder is set", null);
        }
        File dir = new File(directory);
        // The folder is created only when create is set; a missing folder otherwise fails the
        // check below.
        if (create)
        {
            dir.mkdirs();
        }
        if (!dir.isDirectory())
        {
            throw new DataStoreException(ERROR_DATA_DIRECTORY, "Not a folder: " + dir, null);
        }
        m_DataFile = new File(dir, fileName);
        m_BackupFile = new File(dir, backupFileName);

        if (m_DataFile.exists())
        {
            try
            {
                m_Table = read(m_DataFile, ERROR_READ_PERMISSION);
            }
            catch (DataStoreException e)
            {
                // When the data file cannot be opened, the backup is not tried. With no backup
                // file, the data file's error stands.
                if (e.getErrorCode() == ERROR_READ_PERMISSION || !m_BackupFile.exists())
                {
                    throw e;
                }
                try
                {
                    m_Table = read(m_BackupFile, ERROR_BACKUP_READ_PERMISSION);
                    // Marked so the next flush does not copy the damaged file over the backup just
                    // read.
                    m_DataFileDamaged = true;
                }
                catch (DataStoreException backupFailure)
                {
                    // The data file's error is reported, not the backup's.
                    throw e;
                }
            }
        }
        else if (m_BackupFile.exists())
        {
            // The data file is missing, so the next flush has nothing to copy to the backup and
            // writes a new data file.
            m_Table = read(m_BackupFile, ERROR_BACKUP_READ_PERMISSION);
        }
        else if (create)
        {
            m_Table = new Hashtable();
            if (!readOnly)
            {
                // A new store writes an empty data file at once. A read-only new store lives only
                // in memory.
                flush(null);
            }
        }
        else
        {
            throw new DataStoreException(ERROR_NOT_FOUND, "Not found: " + m_DataFile, null);
        }
    }

    public synchronized Object get(Object key)
    {
        return m_Table.get(key);
    }

    /**
     * Stores the value under the key, writing the store at once when flush is true.
     * @return the value the key had before, or null
     */
    public synchronized Object put(Object key, Object value, boolean flush)
        throws DataStoreException
    {
        // The table is a Hashtable, so a null key or value throws NullPointerException.
        Object previous = m_Table.put(key, value);
        if (flush)
        {
            flush(null);
        }
        return previous;
    }

    /**
     * Removes the key, writing the store at once when flush is true.
     * @return the value the key had, or null
     */
    public synchronized Object remove(Object key, boolean flush)
        throws DataStoreException
    {
        Object previous = m_Table.remove(key);
        if (flush)
        {
            flush(null);
        }
        return previous;
    }

    /**
     * The enumeration reads the live table, not a copy.
     */
    public synchronized Enumeration keys()
    {
        return m_Table.keys();
    }

    public synchronized int getObjectCount()
    {
        return m_Table.size();
    }

    /**
     * Writes the store. With a null path the data file is written, after the old one is copied to
     * the backup file; with a path, a copy of the store is written there.
     */
    public synchronized void flush(String path)
        throws DataStoreException
    {
        // Read-only refuses writing to a path as well.
        if (m_ReadOnly)
        {
            throw new DataStoreException(ERROR_WRITE_PERMISSION, "The store is read-only: " + m_DataFile, null);
        }
        byte[] data;
        // The store is serialised to memory first, so a serialisation failure leaves both files
        // untouched.
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(m_Table);
            out.close();
            data = bytes.toByteArray();
        }
        catch (NotSerializableException e)
        {
            throw new DataStoreException(ERROR_GRAPH, "Cannot store " + e.getMessage(), e);
        }
        catch (IOException e)
        {
            throw new DataStoreException(ERROR_IO, e.toString(), e);
        }

        // Writing to a path leaves the data file, the backup and the damaged flag as they are.
        if (path != null)
        {
            write(new File(path), data, ERROR_WRITE_PERMISSION);
            return;
        }
        // The old data file goes to the backup before the new one is written, so the backup holds
        // the previous save. After damage, the backup already holds the last good save and is
        // kept.
        if (m_DataFile.exists() && !m_DataFileDamaged)
        {
            try
            {
                write(m_BackupFile, readBytes(m_DataFile), ERROR_BACKUP_WRITE_PERMISSION);
            }
            catch (IOException e)
            {
                // A failure to read the old data file stops the flush before the data file is
                // overwritten.
                throw new DataStoreException(ERROR_READ_PERMISSION, e.toString(), e);
            }
        }
        write(m_DataFile, data, ERROR_WRITE_PERMISSION);
        // After a good write the data file is sound, so later flushes copy it to the backup again.
        m_DataFileDamaged = false;
    }

    private static void write(File file, byte[] data, int permissionCode)
        throws DataStoreException
    {
        OutputStream out = null;
        try
        {
            // Creates or truncates the file. FileNotFoundException here means it cannot be opened
            // for writing.
            out = new FileOutputStream(file);
            out.write(data);
        }
        catch (FileNotFoundException e)
        {
            throw new DataStoreException(permissionCode, e.toString(), e);
        }
        catch (IOException e)
        {
            throw new DataStoreException(ERROR_IO, e.toString(), e);
        }
        finally
        {
            // A close failure thrown here takes the place of any failure from the write.
            try
            {
                if (out != null)
                {
                    out.close();
                }
            }
            catch (IOException e)
            {
                throw new DataStoreException(ERROR_IO, e.toString(), e);
            }
        }
    }

    private static byte[] readBytes(File file)
        throws IOException
    {
        FileInputStream in = new FileInputStream(file);
        try
        {
            return in.readAllBytes();
        }
        finally
        {
            in.close();
        }
    }

    private static Hashtable read(File file, int permissionCode)
        throws DataStoreException
    {
        byte[] data;
        try
        {
            // The whole file is read first, so it is closed before objects are built.
            data = readBytes(file);
        }
        catch (FileNotFoundException e)
        {
            // This also covers a file that exists but cannot be opened, hence the permission code.
            throw new DataStoreException(permissionCode, e.toString(), e);
        }
        catch (IOException e)
        {
            throw new DataStoreException(ERROR_IO, e.toString(), e);
        }
        // The catch order matters: InvalidClassException is an ObjectStreamException, and both are
        // IOExceptions, so the narrower come first.
        try
        {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
            Object table = in.readObject();
            if (!(table instanceof Hashtable))
            {
                // DataStoreException is not an IOException, so it passes the catches below
                // unchanged.
                throw new DataStoreException(ERROR_NOT_A_STORE, "Not a store: " + file, null);
            }
            return (Hashtable)table;
        }
        catch (ClassNotFoundException e)
        {
            throw new DataStoreException(ERROR_CLASS_NOT_FOUND, file + ": " + e, e);
        }
        catch (InvalidClassException e)
        {
            throw new DataStoreException(ERROR_INVALID_CLASS, file + ": " + e, e);
        }
        catch (ObjectStreamException e)
        {
            throw new DataStoreException(ERROR_CORRUPTED, file + ": " + e, e);
        }
        catch (IOException e)
        {
            // A short or cut-off file ends the stream early: it is damaged.
            throw new DataStoreException(ERROR_CORRUPTED, file + ": " + e, e);
        }
    }
}
