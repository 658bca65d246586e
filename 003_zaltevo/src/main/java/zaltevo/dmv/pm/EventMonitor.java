package zaltevo.dmv.pm;

import zaltevo.dmv.AlertManager;
import zaltevo.dmv.internal.DmvDataStore;
import zaltevo.dmv.internal.InternalUtilities;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.internal.NodeProviderException;
import zaltevo.dmv.internal.SYMbolDeviceFactory;
import zaltevo.shared.SystemLog;
import zaltevo.shared.SystemLogger;
import zaltevo.trace.Trace;
import zaltevo.v0950api09.shared.DataStore;
import zaltevo.v0950api09.shared.DataStoreException;

import java.text.MessageFormat;

/**
 * This class is used by the Storage Manager to
 * perform a system logging interface for logging
 * persistent monitor messages.
 */

public class EventMonitor
{
    /** The data store instance.*/
    private DmvDataStore m_DataStore;
    /** The node provider used to look-up and manage the SYMbol Storage Array.*/
    private NodeProvider m_NodeProvider = null;
    /** The device alert manager used to manage event notification for the SYMbol devices.*/
    private AlertManager m_AlertManager = null;
    /** This is the tool used to perform system logging.*/
    private SystemLogger m_SystemLogger = null;
    /** This is the factory used to locate SYMbol Storage Arrays for the SYMbol Storage Provider.*/
    private SYMbolDeviceFactory m_SYMbolDeviceFactory = null;
    /** The PM log listener - Receives events from the node provider and alert manager*/
    private PMLogListener m_PMLogListener = null;

    /** PM data collector - Captures data log files from storage arrays.*/
    private PMDataCollector m_PMDataCollector;

    /** Property used to determine if it is the persistent monitor.*/
    private static final String PROPERTY_IS_PERSISTENT_MONITOR = "zaltevo.isPersistentMonitor";

    /** Data collector thread name*/
    private static final String DATA_COLLECTOR_THREAD_NAME = "DATA_COLLECTOR_THREAD";

    /**
     * The event monitor constructor will perform all default
     * setup required by the persistent monitor.
     * @param logger  The interface used to perform system
     *                logging for the monitor.
     */
    public EventMonitor(SystemLogger logger)
    {
        // The given logger is registered with the shared SystemLog, and the monitor then logs
        // through SystemLog itself, so every message reaches all registered loggers.
        SystemLog systemLog = SystemLog.getSystemLog();
        systemLog.registerLogger(logger);
        m_SystemLogger = systemLog;
        // This sets a JVM-wide system property, so any code in the same process that reads it sees
        // this process as the persistent monitor.
        System.setProperty(PROPERTY_IS_PERSISTENT_MONITOR, "true");
    }

    /**
     * Starts the persistent monitor in this process, logging to standard output, and shuts it down
     * when the process is stopped. The data collector thread keeps the process running; without
     * it (the start failed) the process ends.
     */
    public static void main(String[] args) throws EventMonitorException
    {
        final EventMonitor monitor = new EventMonitor(new SystemLogger()
        {
            public void log(String message, int level)
            {
                System.out.println(new java.util.Date() + " <" + level + "> " + message);
            }
        });
        Runtime.getRuntime().addShutdownHook(new Thread()
        {
            public void run()
            {
                monitor.shutDownMonitor();
            }
        });
        monitor.loadMonitor();
    }

    /**
     * This utility will terminate all services in the
     * persistent monitor.
     */ 
    public void stopMonitor()
    {

        // Services are stopped in the reverse of their start order: the listener first, then the
        // alert manager, then the node provider. Each field is nulled so a repeated stop does
        // nothing, and a partial startup can be unwound by the same method.
        if(m_PMLogListener != null)
        {
            m_PMLogListener.shutdown();
            m_PMLogListener = null;
        }
        if(m_AlertManager != null)
        {
            m_AlertManager.stop();
            m_AlertManager = null;
        }
        if(m_NodeProvider != null)
        {
            m_NodeProvider.stop();
            m_NodeProvider = null;
        }

        // The data store only has change detection stopped; the field is kept and is replaced on
        // the next start.
        if (m_DataStore != null)
        {
            m_DataStore.stopChangeDetection();
        }
        //cancel data collection thread
        if(m_PMDataCollector != null)
        {
            m_PMDataCollector.shutdown();
            m_PMDataCollector = null;
        }
    }

    /**
     * This method will shutdown all persistent monitor processing.
     */
    public synchronized void shutDownMonitor()
    {
        // Services stop before the shutdown message is written, so that message is logged at level
        // 6 after everything has been torn down.
        stopMonitor();
        m_SystemLogger.log(PMResource.getString("PM_SHUTDOWN"), 6);
    }

    /**
     * This method starts persistent monitor processing.  If an
     * an exception occurs, it will be caught and logged to the
     * system logger.
     * 
     * @exception EventMonitorException declared for callers; startup failures
     *                                  are logged rather than thrown.
     */
    public synchronized void loadMonitor() throws EventMonitorException
    {
        // This initial value is never logged; it is only replaced in the catch block.
        String startupMessage = "";
        try
        {
            // Any startup failure is caught here and logged at level 3, so callers never receive
            // EventMonitorException even though it is declared.
            startMonitor ();
            m_SystemLogger.log(PMResource.getString("PM_LOADED"), 6);
        }
        catch (Exception ex)
        {
            startupMessage = getPMExceptionInfo (ex);
            m_SystemLogger.log(startupMessage, 3);
            }
    }

    /**
     * This utility perform the actual processing to initialize and start
     * all persistent monitor services.  If any service cannot be started,
     * an exception will be thrown.
     * 
     * @exception Exception is thrown if any of the methods within this block fail.
     */
    private void startMonitor() throws Exception
    {
        // The constructor always returns a non-null store, so the null check below always passes.
        m_DataStore = new DmvDataStore(false);

        // define directory for database file of ESM history
        InternalUtilities.defineESMHistoryDatabaseDirectory();
        // Sync mode is read before any service starts, but it is only displayed if startup reaches
        // the end without throwing.
        boolean esmSyncMode = InternalUtilities.determineEsmSyncMode();
        if (m_DataStore != null)
        {
            try
            {
                // The node provider is built on the data store before change detection starts.
                // Both must exist before the factory, alert manager and listener, which take them
                // as arguments.
                m_NodeProvider = new NodeProvider(m_DataStore);
                m_DataStore.startChangeDetection();

                m_SYMbolDeviceFactory = new SYMbolDeviceFactory(m_NodeProvider);
                // The device factory and both listener registrations happen before fastStart, so
                // devices can be located and early events are not missed.
                m_NodeProvider.addDeviceFactory(m_SYMbolDeviceFactory);
                m_AlertManager = new AlertManager(m_DataStore, m_NodeProvider);
                m_PMLogListener = new PMLogListener(m_NodeProvider, m_AlertManager, m_SystemLogger);
                m_NodeProvider.addDMVLogListener(m_PMLogListener);
                m_AlertManager.addDMVLogListener(m_PMLogListener);
                m_NodeProvider.fastStart();
            }
            catch (Exception ex)
            {
                // Whatever services have started are torn down before the exception is rethrown.
                // loadMonitor then logs the error a second time as a translated message.
                stopMonitor();
                m_SystemLogger.log(ex.getMessage(), 3);
                throw ex;
            }

            //start data collection threads
            try
            {
                // A collector failure is not fatal: it is traced only, and the monitor runs
                // without data collection.
                m_PMDataCollector = new PMDataCollector(m_NodeProvider);
                m_PMDataCollector.setName(DATA_COLLECTOR_THREAD_NAME);
                m_PMDataCollector.start();
            }
            catch (Exception ex)
            {
                if(Trace.isTracing(46))
                {
                    Trace.println(46,
                        "PMDataCollector unsuccessful");
                    Trace.printStackTrace(46, ex);
                }
            }
            InternalUtilities.displayAutoSyncMode(esmSyncMode);
        }
    }

    /**
     * Translate the exception type into a specific message which can be logged as an
     * event message in the ESM History window.
     *
     * @param ex    the Exception to be analyzed
     * @return  the event message string
     */
    private String getPMExceptionInfo(Exception ex)
    {
        // default message
        String startupLogMsg = null;

        // Customize message
        if (ex instanceof DataStoreException) // DataStoreException
        {
            // store data store file name and backup file name into Object array
            Object[] fileNames = new Object[2];

            fileNames[0] = DmvDataStore.getFileName();
            fileNames[1] = DmvDataStore.getBackupFileName();

            // Several error codes map to one message. Any code not listed falls to the
            // miscellaneous message, and the two file names fill arguments {0} and {1}.
            switch (((DataStoreException)ex).getErrorCode())
            {
            case DataStore.ERROR_READ_PERMISSION:
            case DataStore.ERROR_WRITE_PERMISSION:
            case DataStore.ERROR_BACKUP_READ_PERMISSION:
            case DataStore.ERROR_BACKUP_WRITE_PERMISSION:
                // Data Store File Does Not Have Valid Permissions
                startupLogMsg = MessageFormat.format(PMResource.getString("PM_DATASTORE_PERMISSION_ERROR"), fileNames);
                break;

            case DataStore.ERROR_NOT_A_STORE:
            case DataStore.ERROR_INVALID_CLASS:
            case DataStore.ERROR_CORRUPTED:
            case DataStore.ERROR_CLASS_NOT_FOUND:
                // Corrupted file
                startupLogMsg = MessageFormat.format(PMResource.getString("PM_DATASTORE_CORRUPTED_ERROR"), fileNames);
                break;

            case DataStore.ERROR_NOT_FOUND:
                // File not found
                startupLogMsg = MessageFormat.format(PMResource.getString("PM_DATASTORE_NOT_EXIST_ERROR"), fileNames);
                break;

            case DataStore.ERROR_DATA_DIRECTORY:
                // This message takes no file name arguments.
                startupLogMsg = PMResource.getString("PM_DATASTORE_DIR_ERROR");
                break;

            default:
                // Miscellaneous DMV ERRORs
                startupLogMsg = PMResource.getString("PM_DATASTORE_MISC_ERROR") ;
                break;
            }
        }
        else if (ex instanceof NodeProviderException) // NodeProviderException
        {
            // Codes 1 to 4 and 7 are reported as network problems; every other code is reported as
            // an initialization error.
            switch (((NodeProviderException)ex).getErrorCode())
            {
            case NodeProviderException.NO_ANSWER:
            case 2:
            case 3:
            case 4:
            case 7:
                // network issues
                startupLogMsg = PMResource.getString("PM_NODE_PROVIDER_NET_ERROR");
                break;

            default:
                // Miscellaneous Node Provider ERRORs
                startupLogMsg = PMResource.getString("PM_NODE_PROVIDER_INIT_ERROR");
                break;
            }
        }
        else // default - Unknown exception
        {
            // Miscellaneous ERROR
            startupLogMsg = PMResource.getString("PM_UNIDENTIFIED_ERROR");
        }

        // Every branch assigns a message, so a string from PMResource is always returned.
        return startupLogMsg;
    }

}
