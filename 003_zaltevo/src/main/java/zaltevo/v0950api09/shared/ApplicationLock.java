package zaltevo.v0950api09.shared;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

/**
 * Keeps the program to one running instance per user: the first instance holds a lock on a file
 * in the temporary folder until it exits.
 */
public class ApplicationLock
{
    private static final String LOCK_FILE_PREFIX = "zaltevo_";
    private static final String LOCK_FILE_SUFFIX = ".lock";

    /**
     * Holds the lock for the life of the program; nothing here releases it.
     */
    private static FileLock m_Lock = null;

    private ApplicationLock()
    {
    }

    /**
     * Takes the lock.
     * @return false when another instance holds it (or the lock file cannot be used)
     */
    public static synchronized boolean lock()
    {
        // One file per user name, so different users each get their own instance.
        File file = new File(System.getProperty("java.io.tmpdir"),
                             LOCK_FILE_PREFIX + System.getProperty("user.name") + LOCK_FILE_SUFFIX);
        try
        {
            // "rw" creates the file when it is missing. The channel stays open while the lock is
            // held.
            FileChannel channel = new RandomAccessFile(file, "rw").getChannel();
            FileLock lock = null;
            try
            {
                // Returns null at once, without waiting, when another process holds the lock.
                lock = channel.tryLock();
            }
            catch (OverlappingFileLockException e)
            {
                // This program already holds it.
            }
            if (lock == null)
            {
                // Closed when no lock was taken, so the file is not left open.
                channel.close();
                return false;
            }
            // Kept for the life of the program; the lock goes when the program ends.
            m_Lock = lock;
            return true;
        }
        catch (IOException e)
        {
            return false;
        }
    }
}
