package zaltevo.dmv.scriptframe;

import zaltevo.shared.AbstractActionMenuHandler;
import zaltevo.v0950api09.shared.ExtensionFileFilter;
import zaltevo.v0950api09.shared.MessageBox;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

/**
 * Implementation of the menu handler for the Script Engine.
 */
public class ScriptFrameMenuHandler  extends AbstractActionMenuHandler
{
   ScriptEngineJFrame m_ScriptEngineJF;

   ////////////////////////////////////////////////////////////////
   // Top level menus
   static final public String NEW_SCRIPT         = "newScript";
   static final public String SAVE_SCRIPT        = "saveScript";
   static final public String SAVE_SCRIPT_AS     = "saveScriptAs";
   static final public String SAVE_OUTPUT_AS     = "saveOutput";
   static final public String LOAD_SCRIPT        = "loadScript";
   static final public String EXIT               = "exitScriptEngine";
   static final public String CUT                = "cut";
   static final public String COPY               = "copy";
   static final public String PASTE              = "paste";
   static final public String CLEAR_SCRIPT       = "clearScript";
   static final public String CLEAR_OUTPUT       = "clearOutput";
   static final public String SELECT_ALL         = "selectAll";
   static final public String VERIFY_SYNTAX      = "verify";
   static final public String VERIFY_AND_EXECUTE = "execute";
   static final public String EXECUTE_ONLY        = "executeOnly";

   /** Constructor */
   public ScriptFrameMenuHandler(ScriptEngineJFrame scriptEngineJF)
   {
      m_ScriptEngineJF = scriptEngineJF;
   }//ScriptFrameMenuHandler

   /**
    * Inner class for creating a new script.
    */
   private class NewScriptTask implements Runnable
   {
      /** new script */
      public void run()
      {
         m_ScriptEngineJF.newScript();
      }//run
   }//NewScriptTask

   /**
    * Inner class for loading a script.
    */
   private class LoadScriptTask implements Runnable
   {
      ExtensionFileFilter m_Filter;

      /**
       * Constructor
       * Stores the filter used when the script is loaded.
       */
      public LoadScriptTask(ExtensionFileFilter filter)
      {
         m_Filter = filter;
      }//LoadScriptTask

      /** Load script. */
      public void run()
      {
         m_ScriptEngineJF.loadFile(m_Filter);
      }//run

   }//LoadScriptTask

   /** Menu response for a new script. */
   public void newScript()
   {
      // With unsaved edits, the new script is created by NewScriptTask only after
      // saveModifications has run its save prompt.
      if(m_ScriptEngineJF.getIsScriptModified())
         m_ScriptEngineJF.saveModifications(new NewScriptTask());
      else
         m_ScriptEngineJF.newScript();
   }//newScript

   /** Menu response for saving the displayed script . */
   public void saveScript()
   {
      File fileToSave = m_ScriptEngineJF.getCurrentFile();
      // A file that was named but has since been deleted is saved through the Save As dialog, just
      // as if it had never been named.
      if(fileToSave != null && fileToSave.exists())
         m_ScriptEngineJF.saveFile(fileToSave);
      else
         m_ScriptEngineJF.saveFileAs(0, null);
   }//saveScript

   /** Menu response for saving the displayed script into the specified file . */
   public void saveScriptAs()
   {
      m_ScriptEngineJF.saveFileAs(0, null);
   }//saveScriptAs

   /** Menu response for saving the displayed output into the specified file. */
   public void saveOutput()
   {
      m_ScriptEngineJF.saveFileAs(1, null);
   }//saveOutput

   /**
    * Response to load script request.
    * If a script already exists, user is given chance to save script.
    */
   public void loadScript()
   {
      //create filter
      String extension          = Resource.getString("SE_SCRIPT_FILE_FILTER_EXT");
      String extDescription     = Resource.getString("SE_SCRIPT_FILE_FILTER_DESCRIPTION");
      ExtensionFileFilter filter = new ExtensionFileFilter(extension, extDescription);

      //determine whether loadFile or requestSaveFile
      if(m_ScriptEngineJF.getIsScriptModified())
         m_ScriptEngineJF.saveModifications(new LoadScriptTask(filter));
      else
         m_ScriptEngineJF.loadFile(filter);
   }//loadScript

   /** Exits the Script Engine window, offering to save a modified script first. */
   public void exitScriptEngine()
   {
      if(m_ScriptEngineJF.getIsScriptModified())
         m_ScriptEngineJF.saveModsCloseAfter();
      else
         m_ScriptEngineJF.scriptEngineWindowClosing();
   }//exitScriptEngine

   public void cut()
   {
      m_ScriptEngineJF.doCut();
   }//cut

   public void copy()
   {
      m_ScriptEngineJF.doCopy();
   }//copy

   public void paste()
   {
      m_ScriptEngineJF.doPaste();
   }//paste

   /** Clear the entire contents of the script text area. */
   public void clearScript()
   {
      MessageBox confirmBox = new MessageBox( m_ScriptEngineJF, Resource.getString("CLEAR_SCRIPT_DIALOG_TITLE"),
                                                Resource.getGlobalString("CLEAR_CONFIRM"), MessageBox.INFORMATION,
                                                MessageBox.YES_NO, 11 );

      confirmBox.setVisible(true);
      // The listener is attached after setVisible; the text is cleared only when the dialog is
      // answered Yes.
      confirmBox.addWindowListener( new WindowAdapter()
      {
         public void windowClosed(WindowEvent event)
         {
            if( ((MessageBox)event.getSource()).getResponse() == MessageBox.RESPONSE_YES )
               m_ScriptEngineJF.clearEditTextArea();

         }//windowClosed

      });//MessageBox
   }//clearScript

   public void clearOutput()
   {
      m_ScriptEngineJF.clearOutputTextArea();
   }//clearOutput

   public void selectAll()
   {
      m_ScriptEngineJF.selectAll();
   }//selectAll

   public void verify()
   {
      m_ScriptEngineJF.syntaxCheck();
   }//verify

   public void execute()
   {
      m_ScriptEngineJF.executeScript();
   }//execute

   public void executeOnly()
   {
      // The flag is set first so executeScript runs without the syntax check; VERIFY_AND_EXECUTE
      // leaves it alone.
      m_ScriptEngineJF.setSkipSyntaxCheck(true);
	  m_ScriptEngineJF.executeScript();
   }//executeOnly

}//ScriptFrameMenuHandler
