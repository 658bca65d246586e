package zaltevo.dmv.pm;

import zaltevo.dmv.internal.NodeProvider;
import zaltevo.trace.Trace;

import java.io.File;
import java.io.FileInputStream;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Properties;

/**
 * This class is a thread responsible for running data collection methods for the storage devices.
 * It will collect RLS and SAS data from the storage devices and save data into files in the
 * specified directory.
 *
 * @see PMUtilities
 *
 */
public class PMDataCollector extends Thread implements PMConstants
{
	/** node provider for the storage array*/
	private NodeProvider m_NodeProvider;

	/**  Start time for RLS capture start time (set in locateCaptureTime) */
	private static java.util.Calendar m_RlsCaptureTime = null;

	/** Start time for SAS capture start time (set in locateCaptureTime) */
	private static java.util.Calendar m_SasCaptureTime = null;

	/** String specifying shell command to capture RLS data */
	private static String m_RLSCmd;

	/** String specifying shell command to capture SAS data */
	private static String m_SASCmd;

	/** Boolean if collection is still running or not */
	private boolean m_IsCaptureRunning;

	/**
	 * PMDataCollector constructor
	 * 
	 * @param nodeProvider node provider for back-end connection
	 */
	public PMDataCollector(NodeProvider nodeProvider)
	{
		// The command strings and capture times are static, so building another collector
		// overwrites the values every instance uses.
		m_NodeProvider = nodeProvider;
		// Set here rather than when run begins, so a shutdown before then is not undone.
		m_IsCaptureRunning = true;
		//set shell commands
		Object[] msgArgs = new Object[1];
		/** Set RLS temporary file path into msgArgs */
		msgArgs[0] = PMUtilities.USER_DIRECTORY + PMUtilities.FILE_SEPARATOR + DATA_COLLECTION_FILE_DIRECTORY + PMUtilities.FILE_SEPARATOR + RLS_TEMP_FILE_NAME;
		// Argument {0} of the resource pattern receives the full temporary file path, for example
		// <user dir>/monitor/RLS.tmp.
		m_RLSCmd = MessageFormat.format(PMResource.getString("PM_RLS_CMD"), msgArgs);

		/** Set SAS temporary file path into msgArgs */
		msgArgs[0] = PMUtilities.USER_DIRECTORY + PMUtilities.FILE_SEPARATOR + DATA_COLLECTION_FILE_DIRECTORY + PMUtilities.FILE_SEPARATOR + SAS_ERROR_TEMP_FILE_NAME;
		m_SASCmd = MessageFormat.format(PMResource.getString("PM_SAS_ERROR_CMD"), msgArgs);

		// Capture times are computed once, at construction. After that they only move forward one
		// day per collection, so edits to the properties file need a new collector to take effect.
		locateCaptureTime();
	}

	/**
	 * Main processing in this thread. This will spend most of its time sleeping, but it will check if it is
	 * time to start data collection for RLS and SAS every 15 minutes
	 *
	 * If this PMDataCollector is shutdown, it will close out any file streams before returning.
	 *
	 */ 
	public void run()
	{
		// A dispose flag marks that a collection just ran. The next sleep for that kind is then
		// shortened by how long the collection took.
		boolean disposeSAS = false;
		boolean disposeRLS = false;
		long startTime = 0;
		long RLSCaptureTime= 0;
		long SASCaptureTime = 0;

		//capture data once every 15 minutes
		// Each pass handles RLS and then SAS. When neither is due, one pass sleeps twice, so the
		// loop turns about every 30 minutes.
		while(m_IsCaptureRunning)
		{
			java.util.Calendar now = java.util.Calendar.getInstance();
			// Before the capture time the thread sleeps. At or after it, collection runs and the
			// time moves forward one day. For example, with hour 23 and a start at 23:30, today's
			// 23:00 has already passed, so collection runs on the first pass.
			if(now.before(m_RlsCaptureTime))
			{
				try
				{
					if(!disposeRLS)
					{
						java.lang.Thread.sleep(SLEEP_LENGTH);
					}
					else
					{
						// For example, a capture that took 60000 ms leaves a sleep of 900000 -
						// 60000 = 840000 ms; a capture longer than the sleep length leaves none.
						java.lang.Thread.sleep(Math.max(0, SLEEP_LENGTH - RLSCaptureTime));
						disposeRLS = false;
					}
				}
				catch(Exception e)
				{
					if(Trace.isTracing(79))
					{
						Trace.println(79,
							"RLS error collector sleep interrupted exception");
						Trace.printStackTrace(79, e);
					}
					if(!m_IsCaptureRunning)
						break;
				}
			}
			else
			{
				/** Process RLS data collection */
				try
				{
					startTime = System.currentTimeMillis();
					//RLS data stored into files according to start time for capture currently set in locateCaptureTime()
					doFileChecking(RLS_TEMP_FILE_NAME, RLS);
					PMUtilities.dataCollection(RLS, m_NodeProvider, m_RLSCmd, RLS_TEMP_FILE_NAME, 13);
					RLSCaptureTime = (System.currentTimeMillis() - startTime);
				}
				catch (Exception e)
				{
					if (Trace.isTracing(79))
					{
						Trace.println(79,
							"Exception attempting to run rlsErrorDataCollection");
						Trace.printStackTrace(79, e);
					}
				}

				// The capture time is advanced even if collection threw, so a failed day is
				// skipped rather than retried.
				m_RlsCaptureTime.add(Calendar.DATE, ONE_DAY);
				disposeRLS = true;
			}

			// SAS follows the same schedule logic as RLS, with its own time, duration and flag.
			if(now.before(m_SasCaptureTime))
			{
				try
				{
					if(!disposeSAS)
					{
						java.lang.Thread.sleep(SLEEP_LENGTH);
					}
					else
					{
						java.lang.Thread.sleep(Math.max(0, SLEEP_LENGTH - SASCaptureTime));
						disposeSAS = false;
					}
				}
				catch (Exception e)
				{
					if (Trace.isTracing(79))
					{
						Trace.println(79,
							"SAS error collector sleep interrupted exception");
						Trace.printStackTrace(79, e);
					}
				}
			}
			else
			{
				/** Process SAS data collection */
				try
				{
					startTime = System.currentTimeMillis();
					//SAS data stored into files according to start time for capture currently set in locateCaptureTime()
					doFileChecking(SAS_ERROR_TEMP_FILE_NAME, SAS);
					PMUtilities.dataCollection(SAS, m_NodeProvider, m_SASCmd, SAS_ERROR_TEMP_FILE_NAME, 13);
					SASCaptureTime = (System.currentTimeMillis() - startTime);
				}
				catch (Exception e)
				{
					if (Trace.isTracing(79))
					{
						Trace.println(79,
							"Exception attempting to run sasErrorDataCollection");
						Trace.printStackTrace(79, e);
					}
				}

				m_SasCaptureTime.add(Calendar.DATE, ONE_DAY);
				disposeSAS = true;
			}
		}

		// Streams are closed only after the loop exits normally through the running flag.
		PMUtilities.closeReaderWriterStreams();
	}

	/**
	 * Perform shutdown activity for this persistent monitor data collection thread. 
	 * 
	 */ 
	public void shutdown()
	{
		// The flag is cleared before the interrupt wakes a sleeping thread, so the woken thread
		// sees it and ends instead of going on to the next sleep.
		m_IsCaptureRunning = false;
		interrupt();
	}

	/**
	 * This method is initiated to set the capture time for both RLS and SAS error log files.  It will
	 * read from the property file to find out what the capture time should be.
	 *    -will set m_RlsCaptureTime to corresponding hour of day according to RLS capture time found in the property file
	 *    -will set m_SasCaptureTime to corresponding hour of day according to SAS capture time found in the property file
	 * If the properties file does not exist or cannot be read, it will write one with the default times.
	 *
	 * This method will set the m_SasCaptureTime and m_RlsCaptureTime to the default times defined in the
	 * PMConstants.java interface when:
	 * 		-if properties file does not exist or cannot be read
	 * 		-if file or property values have been configured to an invalid value
	 * 
	 * @see Calendar
	 * @see java.util.Properties
	 */
	private void locateCaptureTime()
	{
		// If the file is missing or unreadable, defaults are written to a new properties file. If
		// reading or writing fails, both values stay null and fall back to defaults below.
		FileInputStream inStream = null;
		Properties propertyInfo = new Properties();
		String propertyRlsCaptureTime = null;
		String propertySasCaptureTime = null;
		int intRlsCaptureTime = 0;
		int intSasCaptureTime = 0;
		try
		{
			File propertiesFile = PMUtilities.retrievePropertyFile();

			//if the properties file exists read from it, otherwise create one with
			//the default values.
			if(propertiesFile.exists() && propertiesFile.canRead())
			{
				inStream = new FileInputStream(propertiesFile);
				propertyInfo.load(inStream);
				propertyRlsCaptureTime = propertyInfo.getProperty(RLS_CAPTURE_KEY);
				propertySasCaptureTime = propertyInfo.getProperty(SAS_ERROR_CAPTURE_KEY);
			}
			else
			{
				//no file exists create a properties file and save RLS and SAS capture hour default
				//times until user changes them to a desired times. (the hour of the day the data collection will occur)
				propertyInfo.setProperty(RLS_CAPTURE_KEY, RLS_CAPTURE_START_TIME);
				propertyInfo.setProperty(SAS_ERROR_CAPTURE_KEY, SAS_ERROR_CAPTURE_START_TIME);
				PMUtilities.writePropertyFile(propertyInfo);
			}
		}
		catch (Exception e)
		{
			if (Trace.isTracing(79))
			{
				Trace.println(79,
					"Could not get property info for data collection start capture time during file input stream op. use default time");
				Trace.printStackTrace(79, e);
			}
		}
		finally
		{
			try
			{
				if(inStream != null)
					inStream.close();
			}
			catch(Exception e)
			{
				if (Trace.isTracing(79))
				{
					Trace.println(79,
						"Exception closing propertyInfo");
					Trace.printStackTrace(79, e);
				}
			}
		}
		//if any null values in properties file make sure they are set to a default value
		if(propertyRlsCaptureTime == null)
			propertyRlsCaptureTime = RLS_CAPTURE_START_TIME;
		// A key missing from an existing file gets the default, but the default is not written
		// back to the file.
		if(propertySasCaptureTime == null)
			propertySasCaptureTime = SAS_ERROR_CAPTURE_START_TIME;

		//make sure property values read in as strings are set to corresponding integer values
		try
		{
			// Non-numeric text falls back to the default hour. Numeric values are not
			// range-checked; a lenient Calendar rolls them over, so 25 becomes 01:00 the next day.
			intRlsCaptureTime = Integer.parseInt(propertyRlsCaptureTime);
		}
		catch(Exception e)
		{
			intRlsCaptureTime = Integer.parseInt(RLS_CAPTURE_START_TIME);
		}
		try
		{
			intSasCaptureTime = Integer.parseInt(propertySasCaptureTime);
		}
		catch(Exception e)
		{
			intSasCaptureTime = Integer.parseInt(SAS_ERROR_CAPTURE_START_TIME);
		}

		// Both times start from the current date. Only hour and minute are set, so seconds and
		// milliseconds keep their current values.
		m_RlsCaptureTime = Calendar.getInstance();
		m_RlsCaptureTime.set(java.util.Calendar.HOUR_OF_DAY, intRlsCaptureTime);
		m_RlsCaptureTime.set(java.util.Calendar.MINUTE, 0);
		m_SasCaptureTime = Calendar.getInstance();
		m_SasCaptureTime.set(java.util.Calendar.HOUR_OF_DAY, intSasCaptureTime);
		m_SasCaptureTime.set(java.util.Calendar.MINUTE, 0);
	}

	/**
	 * Makes sure the data collection directory exists, creating it if needed,
	 * and then maintains the RLS or SAS files in it.
	 * 
	 * @param tempFileName  specific temporary file to be checked for SAS or RLS information.
	 *                      This is set according to PMConstants
	 * @param rlsOrSas String representing RLS or SAS information to be collected
	 */ 
	private void doFileChecking(String tempFileName, String rlsOrSas)
	{
		File monitorDirectory = null;
		String fileLocation =  new StringBuffer().append(PMUtilities.USER_DIRECTORY).append(PMUtilities.FILE_SEPARATOR).append(DATA_COLLECTION_FILE_DIRECTORY).toString();
		monitorDirectory = new File(fileLocation);
		// Only the last path element is created. If creation fails, file maintenance is skipped,
		// but collection still runs.
		if (!monitorDirectory.exists())
		{
			if (Trace.isTracing(46))
			{
				Trace.println(46,
						"Creating the data file directory: " + monitorDirectory);
			}
			if (!monitorDirectory.mkdir())
			{
				if (Trace.isTracing(46))
				{
					Trace.println(46,
							"Creating data file directory failed: " + monitorDirectory);
				}
				// Nothing is cleaned up when the directory could not be created.
				return;
			}
			else
			{
				if (Trace.isTracing(46))
				{
					Trace.println(46,
							"Creating data collection directory successful: " + monitorDirectory);
				}
			}
		}
		maintainFiles(fileLocation, tempFileName, rlsOrSas);
	}

	/**
	 * This handles the maintenance of files for both RLS and SAS captures. Operation is based
	 * on the value of the <code>rlsOrSas</code> parameter.
	 *
	 * @param fileLocation The full path of the monitor directory
	 * @param tempFileName The temporary CSV file name used to store data to be written into the 
	 *                     <code>rlsOrSas</code> file.
	 * @param rlsOrSas     File name prefix RLS or SAS, whichever is in play at the moment
	 *
	 * @see zaltevo.dmv.pm.PMConstants
	 */
	private void maintainFiles(String fileLocation, String tempFileName, String rlsOrSas)
	{
		String[] fileList = null;
		String expirationDateTime = null;
		File tempLogFile = null;
		File curFile = null;
		File backupFile = null;
		int index = 0;
		int lastSlash = 0;
		int month = 0;
		int date = 0;
		java.util.Calendar fileDate = null;
		java.util.Calendar now = null;


		//first make sure that there is no corrupt RLS/SAS temporary log file.
		tempLogFile = new File(fileLocation, tempFileName);
		// A temporary file left by an earlier interrupted run is removed before new data is
		// collected.
		if (tempLogFile.exists())
		{
			tempLogFile.delete();
		}

		// list() returns null if the location is not a readable directory, and the loop would then
		// throw.
		fileList = new File(fileLocation).list();
		for (int i = 0; i < fileList.length; i++)
		{
			//if there already exists a file of entitled with the string of rlsOrSas
			if (fileList[i].startsWith(rlsOrSas))
			{
				curFile = new File(fileLocation, fileList[i]);
				expirationDateTime = PMUtilities.getExpirationDate(curFile);
				if (expirationDateTime == null)
				{
					if (Trace.isTracing(46))
					{
						Trace.println(46,
							"maintainRLSFiles, null expirationDateTime string");
					}
					continue;
				}

				//gather date information from date string
				index = expirationDateTime.indexOf(DATE_SEPARATOR);
				lastSlash = expirationDateTime.lastIndexOf(DATE_SEPARATOR);

				// The expiration string must have the form month/day/yy; a non-numeric part
				// throws out of this method, and the current collection is skipped.
				month = Integer.parseInt(expirationDateTime.substring(0, index));

				date = Integer.parseInt(expirationDateTime.substring(index + 1, lastSlash));

				//make a time-stamped calendar object of this file
				fileDate = Calendar.getInstance();
				// The month from the file is 1-based and the year is the two digits after the last
				// separator; the time of day comes from now.
				fileDate.set(2000 + Integer.parseInt(expirationDateTime.substring(lastSlash + 1, lastSlash + 3)), month - 1, date);

				//make a time-stamped calendar object of now
				now = Calendar.getInstance();

				//if SAS file is past its expiration date, delete it.
				if (rlsOrSas.equalsIgnoreCase(SAS) && now.after(fileDate))
				{
					curFile.delete();
				}
				else if (rlsOrSas.equalsIgnoreCase(RLS))
				{
					index = fileList[i].indexOf(RLS_BACKUP_FILE_EXTENSION);
					boolean isExpired = now.after(fileDate);

					// A non-backup RLS file becomes a backup on the first day after its expiration
					// date, and that backup is deleted 14 days later. A file that has not expired
					// is kept as it is.
					fileDate.add(java.util.Calendar.DATE, FOURTEEN_DAYS); // add 14 days to the expiration date
					//if RLS is backup file and more than 14 days past expiration, delete it.
					if(index != -1 && now.after(fileDate))
					{
						curFile.delete();

					}
					//else if file is not backup file and expired, make it a backup file
					else if(index == -1 && isExpired)
					{
						// The backup is the full file name plus ".bak", for example RLS.x.csv
						// becomes RLS.x.csv.bak. An existing backup with that name is deleted
						// first.
						backupFile = new File(new StringBuffer().append(curFile).append(RLS_BACKUP_FILE_EXTENSION).toString());
						if(backupFile.exists())
						{
							backupFile.delete();
						}

						// The result of the rename is only traced. If the rename fails, the file
						// stays in place and is checked again on the next run.
						boolean wasRLSFileRenamed = curFile.renameTo(backupFile);
						if(Trace.isTracing(46))
						{
							Trace.println(46, "wasRLSFileRenamed: " + wasRLSFileRenamed);
							Trace.println(46, "backupFile: " + backupFile);
						}
					}
				}
			}
		}
	}
}
