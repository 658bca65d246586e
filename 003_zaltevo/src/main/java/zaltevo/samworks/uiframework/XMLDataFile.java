package zaltevo.samworks.uiframework;

import zaltevo.trace.Trace;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.ContentHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

/**
 * Provides a base class for reading XML files.
 */
public class XMLDataFile implements ErrorHandler
{
  /** the url  to the file */
  private String m_URLPath;
  
  
  /**
   * Construct the instance
   * 
   * @param urlPath url to the data
   */
  public XMLDataFile(final String urlPath)
  {
    m_URLPath = urlPath;
  }
  
  
  /**
   * Load the data from the file and build the corresponding objects
   * 
   * @param handler parsing engine
   * @throws SAXException if there is a problem parsing the XML file
   * @throws IOException for IO errors
   */
  public void loadData(final ContentHandler handler) throws SAXException, IOException 
  {
    SAXParserFactory factory = SAXParserFactory.newInstance();
    SAXParser saxParser = null;
    XMLReader reader = null;
    
    // With validation on, the document needs a DTD. Validity errors only reach error(), which
    // traces them, so parsing goes on.
    factory.setNamespaceAware(false);
    
    // the file should be valid, but make sure
    factory.setValidating(true);
    
    // References to external general entities are not expanded.
    try
    {
      // do not resolve external general entities
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      saxParser = factory.newSAXParser();
      reader = saxParser.getXMLReader();
      reader.setContentHandler(handler);
      reader.setErrorHandler(this);
    }
    catch (ParserConfigurationException e)
    {
      Trace.println(79, "XML loading - Error initializing the XML parser.");
      // The configuration failure is wrapped so that the method keeps its declared exceptions.
      throw new SAXException(e);
    }
    
    try
    {
      // The path is passed as a system identifier, so it must be a URI string rather than a plain
      // file path.
      reader.parse(m_URLPath);
    }
    catch (SAXParseException e)
    {
      if (Trace.isTracing(79))
      {
        Trace.println(79, "XML Parsing - error parsing the XML file.");
        Trace.println(79, "   URI  = " + e.getSystemId());
        Trace.println(79, "   Column  = " + e.getColumnNumber());
        Trace.println(79, "   line = " + e.getLineNumber());
      }
      
      // The location is traced here, and the exception is then rethrown unchanged.
      throw e;
    }
  }
  
  
  @Override
  public void error(final SAXParseException exception) throws SAXException
  {
    // Recoverable errors are only traced, and parsing continues.
    print(79, exception, "Error");
  }

  
  @Override
  public void fatalError(final SAXParseException exception) throws SAXException
  {
    print(79, exception, "Fatal Error");
    
    // Rethrowing ends the parse. The exception then reaches loadData's catch, which traces it
    // again.
    throw exception;
  }

  
  @Override
  public void warning(final SAXParseException exception) throws SAXException
  {
    // Warnings are traced at the lower level 54.
    print(54, exception, "Warning");
  }
  
  
  /**
   * Print the exception with the specified type
   * @param level trace level
   * @param exception exception
   * @param type type
   */
  private void print(final int level, final SAXParseException exception, final String type)
  {
    if (Trace.isTracing(level))
    {
      Trace.println(level, "XML Parsing - " + type + " parsing the XML file.");
      Trace.println(level, "   URI  = " + exception.getSystemId());
      Trace.println(level, "   line = " + exception.getLineNumber());
      
      Trace.printStackTrace(level, exception);
    }
  }
}
