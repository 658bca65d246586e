/*
 * Runs a script against each storage-array node from a NodeProvider and appends the results to a
 * per-array .csv file under the monitor data directory. It also stores the monitor Properties file
 * in the data directory. Collection shares three static fields: m_Reader supplies the script text
 * to the script engine, m_Writer receives the engine's own output, and m_OutputStream is the open
 * .csv of the array being processed. For each array, dataCollection resets the reader and writer,
 * opens the .csv and writes a header, executes the engine, then appends the bytes of the file
 * named by fileName or an error row, and closes the stream.
 */
package zaltevo.dmv.pm;

import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.internal.SADeviceNode;
import zaltevo.shared.ScriptEngineControl;
import zaltevo.trace.Trace;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Properties;

/**
 * This class contains methods common to all of the pm classes.
 */
public class PMUtilities implements PMConstants
{

   /**
    * Read once at class load; null when the zaltevo.datadir property is unset, which
    * retrievePropertyFile turns into an exception.
    */
   public static final String USER_DIRECTORY = System.getProperty("zaltevo.datadir");
   public static final String FILE_SEPARATOR = System.getProperty("file.separator");
   public static final String LINE_END      = System.getProperty("line.separator");

    /**
     *  Header comment written at the top of the properties file
     */
   private final static String MONITOR_FILE_HEADER      = "SMmonitor Configuration";

   /**
    * Recreated for every array by initReaderWriter, because the engine consumes the reader; the
    * StringWriter behind m_Writer is never read back in this class.
    */
   private static BufferedReader m_Reader               = null;
   private static BufferedWriter m_Writer               = null;
   /**
    * Null between arrays and whenever opening the .csv or writing its header fails; dataCollection
    * checks it to decide whether to run the script.
    */
   private static FileOutputStream m_OutputStream       = null;

   /**
    * creates a java.io.File for reading and writing the properties file
    * @return java.io.File the properties
    * @throws EventMonitorException
    */
   public static File retrievePropertyFile() throws EventMonitorException
   {
      // Without the zaltevo.datadir system property there is nowhere to put the file, so this fails
      // with error 27 instead of using a relative path.
      if (USER_DIRECTORY == null)
      {
         if (Trace.isTracing(79))
            Trace.println(79, "PMServer retrieveMonitorFilename dataDir: " + USER_DIRECTORY);

         throw new EventMonitorException( MONITOR_INVALID_DIRECTORY_ERROR, null);
      }

      // With a data directory of /data on a system using "/" this yields
      // /data/PMServer.properties.
      return(new File(USER_DIRECTORY + FILE_SEPARATOR + "PMServer.properties" ));

   }

   /**
    * Creates the property file and stores the given properties in it.
    *
    * @param props      Properties to store.
    */
   public static void writePropertyFile(Properties props) throws EventMonitorException
   {
      File propertyFile = retrievePropertyFile();
      FileOutputStream fop = null;

      try
      {
         // The boolean result is ignored, so an existing file is reused; only an IOException
         // aborts the write.
         propertyFile.createNewFile();
      }
      catch (IOException e)
      {
         if (Trace.isTracing(79))
            Trace.printStackTrace(79, e);
         throw new EventMonitorException(MONITOR_FILE_WRITE_ERROR, e);
      }

      try
      {
         // Not opened in append mode, so the file is truncated and holds only the properties
         // stored below.
         fop = new FileOutputStream(propertyFile);

         // Properties.store writes the header as a leading "#" comment line, followed by a
         // timestamp comment, before the key=value lines.
         props.store(fop, MONITOR_FILE_HEADER);
      }
      catch (IOException e)
      {
         if (Trace.isTracing(79))
         {
            Trace.println(79, "Exception caught at Store MONITOR_FILE_HEADER");
            Trace.printStackTrace(79, e);
         }
         throw new EventMonitorException(MONITOR_FILE_WRITE_ERROR, e);
      }
      finally
      {
         try
         {
            if (fop != null)
               fop.close();
         }
         catch (IOException e)
         {
            // Runs only when close fails; any flush failure is swallowed so it cannot replace an
            // exception already thrown from the try block.
            try
            {
               fop.flush();
            }
            catch(IOException ioe1)
            {
               //ignored
            }
         }
      }

   }//end of writePropertyFile

   /**
    * A field is set to null only when its close fails; after a successful close it keeps the
    * closed object until initReaderWriter replaces it.
    */
   public static void closeReaderWriterStreams()
   {
      if (m_Writer != null)
      {
         try
         {
            m_Writer.close();
         }
         catch (IOException e)
         {
            m_Writer = null;
         }
      }

      if (m_Reader != null)
      {
         try
         {
            m_Reader.close();
         }
         catch (IOException e)
         {
            m_Reader = null;
         }
      }
   }

   /**
    * Runs the script on every storage array node and appends the captured
    * output to a per-array .csv file in the monitor directory.
    */
   public static void dataCollection(String type,
                                     NodeProvider provider,
                                     String script,
                                     String fileName,
                                     int delayDays)
   {
      ScriptEngineControl se          = null;
      DomainNode[] domainNodes        = null;

      domainNodes = provider.getNodes();

      // With no nodes, nothing is opened or written, not even error rows.
      if (domainNodes == null || domainNodes.length < 1)
      {
         if (Trace.isTracing(46))
            Trace.println(46, "PMUtilities.dataCollection(): no nodes found");

         return;
      }

      for (int i = 0; i < domainNodes.length; i++)
      {
         // Nodes of any other type are skipped without output.
         if (domainNodes[i] instanceof SADeviceNode)
         {
            // A failure here returns from the whole method, so any arrays not yet reached are also
            // skipped, unlike a script failure, which only continues the loop.
            try
            {
               //close the ScriptEngineControl objects reader and writer
               PMUtilities.closeReaderWriterStreams();
               
               //init locals for ScriptEngineControl
               PMUtilities.initReaderWriter(script);
            }
            catch(Exception e)
            {
               if(Trace.isTracing(79))
               {
                  Trace.println(79, "exception setting up reader or writer. no data collected");
                  Trace.printStackTrace(79, e);
               }
               //if exception - no data collected
               return;
            }

            String worldWideName = domainNodes[i].getWorldWideName();
            String userLabel = domainNodes[i].getName();

            // For type "SAS." and world wide name "abc" this appends to
            // <datadir>/monitor/SAS.abc.csv, so each type and array pair has its own file.
            PMUtilities.openOutputStream(USER_DIRECTORY + FILE_SEPARATOR
                                         + "monitor" + FILE_SEPARATOR
                                         + type + worldWideName + ".csv",
                                         worldWideName,
                                         userLabel,
                                         delayDays);

            // Opening or header writing can fail and null the stream; that array then gets no
            // script run and no error row.
            if (m_OutputStream != null)
            {
               try
               {
                  se = ((SADeviceNode)domainNodes[i]).getScriptEngine(m_Reader,
                                                           m_Writer,
                                                           false,
                                                           false);

                  // The engine reads the script from m_Reader; the data appended below is taken
                  // from the file named by fileName rather than from m_Writer.
                  se.execute(false);
               }
               catch (Exception e)
               {
                  if (Trace.isTracing(79))
                  {
                     Trace.println(79, "cmd execution failed in script engine");
                     Trace.printStackTrace(79, e);
                  }

                  // On failure, an error row is written to this array's .csv and the stream is
                  // closed before moving to the next array.
                  PMUtilities.writeErrorMsg(type);
                  PMUtilities.closeOutputStream();

                  continue;
               }

               if (se == null)
               {
                  PMUtilities.writeErrorMsg(type);
                  PMUtilities.closeOutputStream();
                  continue;
               }
               else
               {
                  // getCapturedData returns null for a missing, empty or unreadable file, and
                  // writeToFile then writes the error row instead.
                  PMUtilities.writeToFile(
                     type,
                     PMUtilities.getCapturedData(
                        new File(
                           USER_DIRECTORY + FILE_SEPARATOR
                           + "monitor" + FILE_SEPARATOR + fileName)));
               }

               PMUtilities.closeOutputStream();

               Trace.println(46, "PMSasErrorCollector, script engine cmd complete");
            }//end if
         }// end if instanceof
      }// end loop
   }// end dataCollection

   /**
    * Returns the expiration date read from the first line of the file.
    *
    * @param file   The file to get the expiration date from.
    */
   public static String getExpirationDate(File file)
   {
      BufferedReader br   = null;
      String expire       = null;
      int findIndex       = 0;

      try
      {
         // If opening fails, br stays null; the readLine below then throws, so null is returned,
         // and the close below fails silently.
         br = new BufferedReader(new FileReader(file));
      }
      catch(Exception e)
      {
         if(Trace.isTracing(79))
         {
            Trace.println(79, "getExpirationDate - exception opening File Reader to get date");
            Trace.printStackTrace(79, e);
         }
      }

      try
      {
         //read the first line of the file
         expire = br.readLine();

         //get the date substring
         findIndex = expire.lastIndexOf(":");
         // Skips the colon and the following space. For a first line "Data collected from: D1
         // through: D2," the result is "D2,", including the trailing comma. A line with no colon
         // gives index -1, so only its first character is dropped; an empty file makes readLine
         // return null, and the method returns null.
         expire = expire.substring(findIndex + 2);
      }
      catch(Exception e)
      {
         if(Trace.isTracing(79))
         {
            Trace.println(79, "read expiration date failed. file: " + file);
            Trace.printStackTrace(79, e);
         }

         expire = null;
      }

      try
      {
         br.close();
      }
      catch(Exception e){}

      return expire;
   }

   private static void initReaderWriter(String script)
   {
      m_Reader = new BufferedReader(new StringReader(script));
      m_Writer = new BufferedWriter(new StringWriter());
   }

   private static void openOutputStream(String fullPathFile,
                                        String arrayWWN,
                                        String arrayLabel,
                                        int delayDays)
   {
      String fileHeader    = null;
      String strID         = null;
      String strLabel      = null;
      File fileObj         = null;
      byte[] tmpBuffer     = null;

      // Created before opening so that setupFileHeaderInfo can tell a new or empty file from one
      // that already holds earlier runs.
      fileObj = new File(fullPathFile);

      try
      {
         //open a file stream to store the output data
         m_OutputStream = new FileOutputStream(fullPathFile, true);
      }
      catch(Exception e)
      {
         if (Trace.isTracing(79))
         {
            Trace.println(79, "exception creating output stream");
            Trace.printStackTrace(79, e);
         }

         // closeOutputStream tolerates a null field, and it leaves the field null so
         // dataCollection skips this array.
         PMUtilities.closeOutputStream();

         return;
      }

      //build the common header for this script execution
      strID         = "World Wide Name: ".concat(arrayWWN).concat(",").concat(LINE_END);
      // Each header line ends with a comma and a line separator, so it reads as a one-field CSV
      // row.
      strLabel      = "User Array Label: ".concat(arrayLabel).concat(",").concat(LINE_END);
      fileHeader    = PMUtilities.setupFileHeaderInfo(fileObj, strID, strLabel, delayDays);

      //write the header
      try
      {
         // String.getBytes replaces characters outside ISO-8859-1 with '?'.
         tmpBuffer = fileHeader.getBytes("ISO-8859-1");
         m_OutputStream.write(tmpBuffer);
      }
      catch(Exception e)
      {
         if(Trace.isTracing(79))
         {
            Trace.println(79, "could not write header info to file: " + fullPathFile);
            Trace.printStackTrace(79, e);
         }

         PMUtilities.closeOutputStream();
      }
   }

   /**
    * close on a null field throws and is traced here; the field is set to null whether or not
    * close succeeded.
    */
   private static void closeOutputStream()
   {
      try
      {
         m_OutputStream.close();
      }
      catch(Exception ex)
      {
         if (Trace.isTracing(79))
         {
            Trace.println(79, "exception closing output stream");
            Trace.printStackTrace(79, ex);
         }
      }

      m_OutputStream = null;
   }

   private static String setupFileHeaderInfo(File fileObj,
                                             String strID, String strLabel,
                                             int delayDays)
   {
     String header                          = null;
     Calendar dateCal                       = null;
     DateFormat dateFormat                  = null;
     
     dateCal = Calendar.getInstance();

     header =  "Data collected from: ";

     header = header.concat(PMUtilities.getCurrentDate());

     // Only a zero-length file gets the " through: " end date, so it appears once, at the top of
     // the file, where getExpirationDate reads it. With delayDays 7, the end date is seven days
     // after today; a negative value gives an earlier date.
     if(fileObj.length() == 0)
     {
       header = header.concat(" through: ");
       dateCal.add(Calendar.DATE, delayDays);

       dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
       header = header.concat(dateFormat.format(dateCal.getTime()));
     }

     header = header.concat(",").concat(PMUtilities.LINE_END);

     header = header.concat(strID).concat(strLabel);

     return header;
   }

   private static void writeErrorMsg(String type)
   {
      String errorMsg               = null;

      //get today's date
      errorMsg    = PMUtilities.getCurrentDate();

      errorMsg = errorMsg.concat(",").concat(PMUtilities.LINE_END);

      // endsWith is case-sensitive while the SAS test ignores case, so "rls." gets no resource
      // text but "sas." does. Any other type gets only the date row and an empty "," row.
      if(type.endsWith("RLS."))
      {
         errorMsg = errorMsg.concat(PMResource.getString("PM_RLS_NO_INFO"));
      }
      else if (type.equalsIgnoreCase("SAS."))
      {
         errorMsg = errorMsg.concat(PMResource.getString("PM_SAS_NO_INFO"));
      }

      errorMsg = errorMsg.concat(",").concat(PMUtilities.LINE_END);

      try
      {
         byte[] tmpBuffer = errorMsg.getBytes("ISO-8859-1");
         // If m_OutputStream is null, this throws, and the error row is only traced.
         m_OutputStream.write(tmpBuffer);
      }
      catch(Exception e)
      {
         if (Trace.isTracing(79))
         {
            Trace.println(79, "writeErrorMsg - exception cannot write error message to output stream");
            Trace.printStackTrace(79, e);
         }
      }
   }

   private static String getCurrentDate()
   {
      DateFormat dateFormat         = null;
      Calendar dateCal              = null;

      //get today's date
      dateCal = Calendar.getInstance();
      // Short format in the default locale and time zone; the same format is used for the end date
      // in setupFileHeaderInfo.
      dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
      dateFormat.setTimeZone(dateCal.getTimeZone());

      return dateFormat.format(dateCal.getTime());
   }

   private static byte[] getCapturedData(File file)
   {
      FileInputStream tmpFileInStream = null;
      byte[] tmpBuffer                = null;
      boolean tmpExists               = false;
      int tmpReturn                   = 0;
      int tmpSize                     = 0;

      try
      {
         tmpExists = file.exists();

         if(tmpExists)
         {
            tmpFileInStream = new FileInputStream(file);

            // The cast to int wraps for files longer than Integer.MAX_VALUE bytes.
            tmpSize = (int)file.length();

            if(tmpSize != 0)
            {
               tmpBuffer = new byte[tmpSize];

               tmpReturn = tmpFileInStream.read(tmpBuffer);
            }
         }
      }
      catch (Exception e)
      {
         if(Trace.isTracing(79))
         {
            Trace.println(79, "error either opening input stream or finding .tmp file");
            Trace.printStackTrace(79, e);
         }

         tmpBuffer = null;
      }

      // A missing file, a zero length or a read at end of stream all yield null, which callers
      // treat as no data.
      if(!file.exists() || tmpSize == 0 || tmpReturn == -1)
      {
         tmpBuffer = null;
      }

      try
      {
         // When the file did not exist, the stream is still null; the resulting exception is
         // caught and traced here.
         tmpFileInStream.close();
      }
      catch(Exception e)
      {
         if(Trace.isTracing(79))
         {
            Trace.println(79, "input stream close failed");
            Trace.printStackTrace(79, e);
         }
      }

      return tmpBuffer;
   }

   private static void writeToFile(String type, byte[] dataRetrieved)
   {
      // Null captured data becomes a dated error row, so every array that got an open .csv
      // receives either data or an error entry for the run.
      if(dataRetrieved == null)
      {
         PMUtilities.writeErrorMsg(type);
      }
      else
      {
         try
         {
            m_OutputStream.write(dataRetrieved);
         }
         catch(Exception e)
         {
            if (Trace.isTracing(79))
            {
               Trace.println(79, "output file could not write captured data to file");
               Trace.printStackTrace(79, e);
            }

            PMUtilities.writeErrorMsg(type);
         }
      }
   }

}
