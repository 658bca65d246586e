package zaltevo.dmv.internal;

import zaltevo.dmv.AlertManager;
import zaltevo.trace.Trace;
import zaltevo.v0950api09.shared.DataStore;
import zaltevo.v0950api09.shared.DataStoreException;

import java.io.File;
import java.net.UnknownHostException;
import java.util.Vector;

/**
 * The DMV data store: the managed nodes with their alert settings (kept by the NodeProvider) and
 * the global mail settings (kept by the AlertManager), in a data file and a backup file in the
 * data folder (-Dzaltevo.datadir). The windows and the persistent monitor share it; with change
 * detection started, a change another program makes to the file is read back in, and the mail
 * settings it changed are given to the AlertManager.
 *
 * Errors are DataStoreExceptions with the DataStore codes: 15 no usable data folder, 13 no store
 * (when it may not be created), 1/4/10/14 no permission, 6 to 9 damaged, 3 a node cannot be stored.
 */
public class DmvDataStore
{
    private static final String FILE_NAME = "dmvdata_01.bin";
    private static final String BACKUP_FILE_NAME = "dmvbackup_01.bin";

    /** The mail settings whose persistent state is kept, in the order of m_PersistentStates. */
    private static final String[] GLOBAL_KEYS =
    {
        "SMTPServerKey", "SMTPSenderKey", "SMTPSenderContactKey", "SMTPIncludeSenderKey"
    };

    /** Persistent state of a setting: as stored. */
    public static final int PERSISTENT_STATE_STORED = 0;
    /** Persistent state of a setting: changed by this program and not yet written. */
    public static final int PERSISTENT_STATE_CHANGED = 2;

    /**
     * In milliseconds: the file is checked every 2 seconds, so another program's write is seen
     * about that long after it.
     */
    private static final long CHANGE_DETECTION_INTERVAL = 2000;

    private DataStore m_DataStore;
    /** The file's time and length after this program last read or wrote it. */
    private long m_FileTime;
    private long m_FileLength;
    /**
     * One state per GLOBAL_KEYS entry, at the same index: 0 server, 1 sender, 2 contact, 3 include
     * sender.
     */
    private final int[] m_PersistentStates = new int[GLOBAL_KEYS.length];
    private final Vector m_ReloadListeners = new Vector();
    private Thread m_ChangeDetector = null;

    /**
     * Opens the store.
     *
     * @param create make an empty store when there is none (a window does); false for a program
     *               that needs the store a window made (the persistent monitor: error 13 if none)
     */
    public DmvDataStore(boolean create)
        throws DataStoreException
    {
        m_DataStore = new DataStore(false, FILE_NAME, BACKUP_FILE_NAME, null, create);
        // Records the file just read, so the change detector does not read the same store again at
        // once.
        rememberFile();
    }

    /**
     * The data file, with its folder when the data folder is set.
     */
    public static String getFileName()
    {
        return getPath(FILE_NAME);
    }

    public static String getBackupFileName()
    {
        return getPath(BACKUP_FILE_NAME);
    }

    private static String getPath(String name)
    {
        String dir = System.getProperty(DataStore.DATA_DIRECTORY_PROPERTY);
        // An unset or empty property gives the bare name, which resolves in the working directory.
        if (dir == null || dir.length() == 0)
        {
            return name;
        }
        return new File(dir, name).getPath();
    }

    /**
     * The store underneath (it also holds the preferences of older versions).
     */
    public synchronized DataStore getDataStore()
    {
        return m_DataStore;
    }

    public synchronized Object get(Object key)
        throws DataStoreException
    {
        return m_DataStore.get(key);
    }

    public synchronized Object put(Object key, Object value, boolean flush)
        throws DataStoreException
    {
        // With flush false, the value is only in memory. A reload after another program's write
        // replaces the whole store and keeps only the mail settings marked changed, so any other
        // unwritten value is dropped.
        Object previous = m_DataStore.put(key, value, false);
        if (flush)
        {
            flush();
        }
        return previous;
    }

    public synchronized Object remove(Object key, boolean flush)
        throws DataStoreException
    {
        Object previous = m_DataStore.remove(key, false);
        if (flush)
        {
            flush();
        }
        return previous;
    }

    /**
     * Writes the store (the old data file becomes the backup).
     */
    public synchronized void flush()
        throws DataStoreException
    {
        m_DataStore.flush(null);
        // Remembered after writing, so this program's own write is not taken for another program's
        // change.
        rememberFile();
        // Everything is now written, so no setting keeps its own value at the next reload.
        for (int i = 0; i < m_PersistentStates.length; ++i)
        {
            m_PersistentStates[i] = PERSISTENT_STATE_STORED;
        }
    }

    public synchronized void setMailServerPersistentState(int state)
    {
        m_PersistentStates[0] = state;
    }

    /**
     * The sender's address and contact text.
     */
    public synchronized void setMailSenderPersistentState(int state)
    {
        // The sender's address and contact text share one state, at indexes 1 and 2.
        m_PersistentStates[1] = state;
        m_PersistentStates[2] = state;
    }

    public synchronized void setIncludeSenderInformationPersistentState(int state)
    {
        m_PersistentStates[3] = state;
    }

    /**
     * Starts watching the data file: when another program changed it, the store is read again
     * (the mail settings this program changed and has not written keep its values) and the
     * NodeProvider takes the nodes from it.
     */
    public synchronized void startChangeDetection()
    {
        // A second start keeps the thread already running.
        if (m_ChangeDetector != null)
        {
            return;
        }
        m_ChangeDetector = new Thread("DmvDataStore change detection")
        {
            public void run()
            {
                // Ends once stopChangeDetection has cleared or replaced the field; its interrupt
                // also ends a sleep in progress.
                while (m_ChangeDetector == this)
                {
                    try
                    {
                        Thread.sleep(CHANGE_DETECTION_INTERVAL);
                    }
                    catch (InterruptedException e)
                    {
                        return;
                    }
                    reloadIfChanged();
                }
            }
        };
        // As a daemon, the watcher never keeps the program alive.
        m_ChangeDetector.setDaemon(true);
        m_ChangeDetector.start();
    }

    public synchronized void stopChangeDetection()
    {
        if (m_ChangeDetector != null)
        {
            m_ChangeDetector.interrupt();
            m_ChangeDetector = null;
        }
    }

    /**
     * Reads the store again when the data file changed since this program last read or wrote it.
     * @return true when it was read again
     */
    boolean reloadIfChanged()
    {
        // Collected under the lock but passed on after it, so the alert manager and the listeners
        // run without holding this store's lock.
        Object[] newSettings = new Object[GLOBAL_KEYS.length];
        boolean[] isNew = new boolean[GLOBAL_KEYS.length];
        synchronized (this)
        {
            File file = new File(getFileName());
            // A missing file leaves the store as it is. Time and length both as remembered counts
            // as no change.
            if (!file.exists()
                || (file.lastModified() == m_FileTime && file.length() == m_FileLength))
            {
                return false;
            }
            try
            {
                // Opened without creating one. A file that vanished or cannot be read throws, and
                // the current store is kept.
                DataStore reloaded = new DataStore(false, FILE_NAME, BACKUP_FILE_NAME, null, false);
                for (int i = 0; i < GLOBAL_KEYS.length; ++i)
                {
                    newSettings[i] = reloaded.get(GLOBAL_KEYS[i]);
                    Object oldSetting = m_DataStore.get(GLOBAL_KEYS[i]);
                    // A setting counts as new only when this program has not changed it and the
                    // file's value differs, null included. For example, a server that was unset
                    // and is now in the file is new.
                    isNew[i] = m_PersistentStates[i] != PERSISTENT_STATE_CHANGED
                        && (newSettings[i] == null ? oldSetting != null : !newSettings[i].equals(oldSetting));
                    // This program's unwritten value is carried into the reloaded store, so the
                    // next flush writes it over the other program's value.
                    if (m_PersistentStates[i] == PERSISTENT_STATE_CHANGED)
                    {
                        Object value = m_DataStore.get(GLOBAL_KEYS[i]);
                        if (value == null)
                        {
                            reloaded.remove(GLOBAL_KEYS[i], false);
                        }
                        else
                        {
                            reloaded.put(GLOBAL_KEYS[i], value, false);
                        }
                    }
                }
                // Replaced only after every key was handled; an exception above leaves the old
                // store in place.
                m_DataStore = reloaded;
            }
            catch (DataStoreException e)
            {
                // Possibly caught in the middle of the other program's write: tried again at the
                // next check.
                Trace.println(79, "DmvDataStore: the changed data file could not be read, code "
                              + e.getErrorCode());
                Trace.printStackTrace(79, e);
                return false;
            }
            // Remembered only after a successful read, so a read that failed is tried again at the
            // next check.
            rememberFile();
        }
        Trace.println(35, "DmvDataStore: data file changed by another program, read again");
        takeMailSettings(newSettings, isNew);
        // Copied first, so a listener can add or remove listeners while the listeners run.
        Object[] listeners = m_ReloadListeners.toArray();
        for (int i = 0; i < listeners.length; ++i)
        {
            ((Runnable)listeners[i]).run();
        }
        return true;
    }

    /**
     * Gives the alert manager the mail settings another program stored. The contact text is left
     * while the user data file replaces it.
     */
    private static void takeMailSettings(Object[] settings, boolean[] isNew)
    {
        if (isNew[0])
        {
            try
            {
                // An unknown host is only traced; the other settings are still taken.
                AlertManager.setMailServerName((String)settings[0], false);
            }
            catch (UnknownHostException e)
            {
                Trace.println(79, "DmvDataStore: the stored mail server is unknown: " + settings[0]);
            }
        }
        if (isNew[1])
        {
            AlertManager.setMailSenderAddr((String)settings[1], false);
        }
        if (isNew[2] && !InternalUtilities.getUserDataTextFile().exists())
        {
            AlertManager.setMailSenderContact((String)settings[2], false);
        }
        if (isNew[3])
        {
            AlertManager.setIncludeSenderInfo((Boolean)settings[3], false);
        }
    }

    /**
     * Run after the store was read again.
     */
    void addReloadListener(Runnable listener)
    {
        // Listeners may be added from any thread; each Vector call is synchronized.
        m_ReloadListeners.add(listener);
    }

    void removeReloadListener(Runnable listener)
    {
        m_ReloadListeners.remove(listener);
    }

    private void rememberFile()
    {
        File file = new File(getFileName());
        // For a missing file both are 0, so a file created later counts as changed.
        m_FileTime = file.lastModified();
        m_FileLength = file.length();
    }
}
