package zaltevo.dmv.pm;

/**
 * The PMConstants interface contains all constant values used by
 * the PM reporting.
 *
 */
public interface PMConstants
{
	// mnemonics

    /** Name of port number key in the property file*/
	public final static String PORT_KEY = "port";

	/** file name of the Monitor properties file */
	public static final String MONITOR_FILE_NAME = "PMServer.properties";

    /** Name of resource bundle containing persistent monitor strings.*/
    public final static String PM_STRINGS = "pm/PMStrings";

	/** Directory name in which the Monitor file is created */
	public static final String MONITOR_FILE_DIR = "Monitor";

	/** Date at which the log begins */
	public static final String CREATION_DATE = "Data collected from: ";

	/** Date at which the log expires */
	public static final String EXPIRATION_DATE = " through: ";

	/** Directory name under which the data collection files are created */
	public static final String DATA_COLLECTION_FILE_DIRECTORY = "monitor";

	/** Length of time that data collection thread will sleep  (15 minutes)*/
	public static final int SLEEP_LENGTH = 900000;

    /** The temporary log file for SAS errors */
	public static final String SAS_ERROR_TEMP_FILE_NAME = "SAS.tmp";

	/** Key to start hour of day for SAS data capture */
	public static final String SAS_ERROR_CAPTURE_KEY = "SAS_capture_start_time";

	/** Value for default data capture start hour of day (10pm ie. hour 22)  */
    public static final String SAS_ERROR_CAPTURE_START_TIME = "22";

    /** Prefix for SAS log files */
	public static final String SAS = "SAS.";

	/** Date at which the RLS log begins */
	public static final String RLS_CREATION_DATE = "Data collected from: ";

	/** Date at which the RLS log expires */
	public static final String RLS_EXPIRATION_DATE = " through: ";

	/** World Wide Name String as it will appear in file. */
	public static final String WORLD_WIDE_NAME_STR = "World Wide Name: ";

	/** User Array Label String as it will appear in the file*/
	public static final String USER_ARRAY_LABEL_STR = "User Array Label: ";

	/** ISO format string in which a file must be opened */
	public static final String ISO_LATIN_STR = "ISO-8859-1";

	/** Directory name under which the RLS files are created */
    public final static String RLS_FILE_DIRECTORY = "monitor";

	/** double quote */
	public static final String DOUBLE_QUOTE = "\"";

	/** comma */
	public static final String COMMA = ",";

    /** The temporary log file for RLS */
	public static final String RLS_TEMP_FILE_NAME = "RLS.tmp";

    /** The backup file extension for log files  */
	public static final String RLS_BACKUP_FILE_EXTENSION = ".bak";

    /** Value for default RLS data capture start hour of day (11pm ie. hour 23) */
	public static final String RLS_CAPTURE_START_TIME = "23";

    /** Key in the capture property file of the hour of day to start RLS data capture
     * (i.e. RLS_capture_start_time = 23 (a string representation of 11pm))
     */
	public static final String RLS_CAPTURE_KEY = "RLS_capture_start_time";

	/**
	 * These are building blocks for dates and file names. DATE_SEPARATOR is the character
	 * PMDataCollector.maintainFiles splits an expiration date on, expecting month/day/year.
	 */
	public static final String THIS_CENTURY = "20";
	public static final String DATE_SEPARATOR = "/";
	/**
	 * This separator sits between parts of a log file name, after prefixes such as RLS. and SAS.
	 */
	public static final String FILE_NAME_SEPARATOR = ".";

	/** Prefix for RLS log files */
    public final static String RLS = "RLS.";

    /** Log file extension (CSV for comma separated values) */
	public static final String CSV = ".csv";

	/** Length of time that data collection thread will RLS sleep (45 minutes)*/
	public static final long RLS_SLEEP_LENGTH = 45 * 60 * 1000;

	/** Interval in milliseconds (14 hours) */
	public static final long FOURTEEN_DAYS_MILLISECONDS = 14 * 60 * 60 * 1000;

    /** Fourteen days is effectively saved as 13 day files + the current days; this is the number of days for which log files will be saved */
    public static final int FOURTEEN_DAYS = 14;

    /** 13 days  */
    public static final int THIRTEEN_DAYS = 13;

    /** 1 day  */
	public static final int ONE_DAY = 1;

    /** 1 month */
	public static final int ONE_MONTH = 1;

    /** 0 calendar minutes  */
	public static final int ZERO_CALENDAR_MINUTES = 0;


	/** EMW operation successful constant */
	static final int MONITOR_EMW_OPERATION_SUCCESSFUL = 0;

	/** EMW operation failed constant */
	static final int MONITOR_EMW_OPERATION_FAILED = 1;

	/** EMW socket error constant */
	static final int MONITOR_EMW_SOCKET_ERROR = 2;

	/** EMW read error constant */
	static final int MONITOR_EMW_READ_ERROR = 3;

	/** EMW write error constant */
	static final int MONITOR_EMW_WRITE_ERROR = 4;

	/** EMW time out error constant */
	static final int MONITOR_EMW_TIME_OUT_ERROR = 5;

	/** Synchronization successful message constant */
	static final int MONITOR_SYNCH_SUCCESSFUL_MSG = 6;

	/** Synchronization failure message constant */
	static final int MONITOR_SYNCH_FAILURE_MSG = 7;

	/** Synchronization request message constant */
	final static int MONITOR_SYNCH_REQUEST_MSG = 8;

	/** EMW connection refused error constant */
	static final int MONITOR_EMW_CONNECTION_REFUSED_ERROR = 9;


	//Constants for the persistent monitor
	/** Unknown initialization error constant */
	final static int MONITOR_INIT_UNKNOWN_ERROR = 20;
	/** EMW IP socket error constant */
	final static int MONITOR_SERVER_SOCKET_ERROR = 21;

	/** File read error constant */
	final static int MONITOR_FILE_READ_ERROR = 22;

	/** File write error constant */
	final static int MONITOR_FILE_WRITE_ERROR = 23;

	/** File no read permission error constant */
	final static int MONITOR_FILE_NO_READ_PERMISSION = 24;

	/** Synchronization message received and no any error */
	public static final int MONITOR_SYNCH_SUCCESSFUL = 25;

	/** Synchronization message received and a failure reported */
	public static final int MONITOR_SYNCH_FAILURE = 26;

	/** Invalid directory error constant */
	static final int MONITOR_INVALID_DIRECTORY_ERROR = 27;

	/** Data store started to be updated or was successful */
	public static final int DATA_STORE_WRITE_STARTED = 40;

	/** Data store finished to be updated or was interrupted */
	public static final int DATA_STORE_WRITE_ENDED = 41;

}
