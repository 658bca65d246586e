/*
 * Builds an editor window for one storage array: the upper text area holds a script, and the
 * lower, read-only one collects the output of checks and runs. Each menu item carries an action
 * command string, and the shared ScriptFrameMenuHandler dispatches it back into the public methods
 * here. Loading and saving track the current file and a modified flag, and both feed the title. A
 * check or run copies the script text and the one-shot skip flag, disables the Tools menu, and
 * runs the array's script engine on a BackgroundTask. The task's completion callbacks append the
 * collected output and re-enable the menu.
 */
package zaltevo.dmv.scriptframe;

import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.internal.SADeviceNode;
import zaltevo.shared.PreferenceStore;
import zaltevo.trace.Trace;
import zaltevo.v0950api09.shared.BackgroundTask;
import zaltevo.v0950api09.shared.BackgroundTaskComplete;
import zaltevo.v0950api09.shared.ExtensionFileFilter;
import zaltevo.v0950api09.shared.MessageBox;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.MessageFormat;

import javax.help.HelpBroker;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The script window of one storage array: a script of array commands above, the output of its
 * syntax checks and runs below. Its File, Edit and Tools menus are carried out by a
 * ScriptFrameMenuHandler; scripts run on the array through its script engine.
 */
public class ScriptEngineJFrame extends JFrame
{
    /**
     * Topic id the help broker opens when the help key is pressed in this window.
     */
    private static final String HELPTOPIC = "script_editor";

    private SADeviceNode m_DeviceNode;
    private ScriptFrameMenuHandler m_MenuHandler;
    private JTextArea m_ScriptTextArea = new JTextArea();
    private JTextArea m_OutputTextArea = new JTextArea();
    /**
     * Starts on the script area so cut, copy and select all have a target before either area has
     * had focus.
     */
    private JTextArea m_LastFocusedTextArea = m_ScriptTextArea;
    private JMenu m_ToolsMenu;
    private File m_CurrentFile = null;
    /**
     * Set by every insert or removal in the script document, and cleared after a new script, a
     * load or a successful script save. The title shows it as "*".
     */
    private boolean m_IsScriptModified = false;
    /**
     * One-shot: runScript reads it and then resets it, so a skip request covers only the next
     * check or run.
     */
    private boolean m_SkipSyntaxCheck = false;

    public ScriptEngineJFrame(SADeviceNode deviceNode, Frame parent, NodeProvider nodeProvider, HelpBroker helpBroker)
    {
        m_DeviceNode = deviceNode;
        // Created before the menus because addMenuItem registers it as the action listener of
        // every item.
        m_MenuHandler = new ScriptFrameMenuHandler(this);

        JMenuBar menuBar = new JMenuBar();
        // Each menu and item takes its label from its key and its mnemonic from the key plus
        // "_MNEMONIC".
        JMenu menu = createMenu(menuBar, "SE_MENU_FILE");
        addMenuItem(menu, "SE_MENU_NEW", ScriptFrameMenuHandler.NEW_SCRIPT);
        addMenuItem(menu, "SE_MENU_LOAD", ScriptFrameMenuHandler.LOAD_SCRIPT);
        addMenuItem(menu, "SE_MENU_SAVE", ScriptFrameMenuHandler.SAVE_SCRIPT);
        addMenuItem(menu, "SE_MENU_SAVE_AS", ScriptFrameMenuHandler.SAVE_SCRIPT_AS);
        addMenuItem(menu, "SE_MENU_SAVE_OUTPUT", ScriptFrameMenuHandler.SAVE_OUTPUT_AS);
        menu.addSeparator();
        addMenuItem(menu, "SE_MENU_EXIT", ScriptFrameMenuHandler.EXIT);
        menu = createMenu(menuBar, "SE_MENU_EDIT");
        addMenuItem(menu, "SE_MENU_CUT", ScriptFrameMenuHandler.CUT);
        addMenuItem(menu, "SE_MENU_COPY", ScriptFrameMenuHandler.COPY);
        addMenuItem(menu, "SE_MENU_PASTE", ScriptFrameMenuHandler.PASTE);
        menu.addSeparator();
        addMenuItem(menu, "SE_MENU_CLEAR_SCRIPT", ScriptFrameMenuHandler.CLEAR_SCRIPT);
        addMenuItem(menu, "SE_MENU_CLEAR_OUTPUT", ScriptFrameMenuHandler.CLEAR_OUTPUT);
        addMenuItem(menu, "SE_MENU_SELECT_ALL", ScriptFrameMenuHandler.SELECT_ALL);
        m_ToolsMenu = createMenu(menuBar, "SE_MENU_TOOLS");
        addMenuItem(m_ToolsMenu, "SE_MENU_VERIFY", ScriptFrameMenuHandler.VERIFY_SYNTAX);
        addMenuItem(m_ToolsMenu, "SE_MENU_EXECUTE", ScriptFrameMenuHandler.VERIFY_AND_EXECUTE);
        addMenuItem(m_ToolsMenu, "SE_MENU_EXECUTE_ONLY", ScriptFrameMenuHandler.EXECUTE_ONLY);
        setJMenuBar(menuBar);

        Font font = new Font("Monospaced", Font.PLAIN, 12);
        m_ScriptTextArea.setFont(font);
        m_OutputTextArea.setFont(font);
        m_OutputTextArea.setEditable(false);
        // setText in newScript and loadFile also fires these events and sets the flag. Those
        // methods therefore clear the flag after setText, and that order matters.
        m_ScriptTextArea.getDocument().addDocumentListener(new DocumentListener()
        {
            public void insertUpdate(DocumentEvent e)
            {
                setScriptModified(true);
            }

            public void removeUpdate(DocumentEvent e)
            {
                setScriptModified(true);
            }

            // Attribute changes do not alter the script text, so they leave the flag alone.
            public void changedUpdate(DocumentEvent e)
            {
            }
        });
        // Shared by both areas; it records whichever area last gained focus, so the edit commands
        // still reach it after focus has moved to a menu.
        FocusAdapter focusTracker = new FocusAdapter()
        {
            public void focusGained(FocusEvent e)
            {
                m_LastFocusedTextArea = (JTextArea)e.getSource();
            }
        };
        m_ScriptTextArea.addFocusListener(focusTracker);
        m_OutputTextArea.addFocusListener(focusTracker);
        JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(m_ScriptTextArea),
                                              new JScrollPane(m_OutputTextArea));
        // The script pane gets 60% of any extra height.
        splitPane.setResizeWeight(0.6);
        getContentPane().add(splitPane, BorderLayout.CENTER);

        // The frame never closes itself. windowClosing hands control to the menu handler's exit,
        // and only scriptEngineWindowClosing hides and disposes the window.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                m_MenuHandler.exitScriptEngine();
            }
        });
        // The help key is wired only when a broker is supplied.
        if (helpBroker != null)
            helpBroker.enableHelpKey(getRootPane(), HELPTOPIC, null);
        updateTitle();
        setSize(640, 520);
        setLocationRelativeTo(parent);
    }

    private JMenu createMenu(JMenuBar menuBar, String key)
    {
        JMenu menu = new JMenu(Resource.getString(key));
        menu.setMnemonic(Resource.getChar(key + "_MNEMONIC"));
        menuBar.add(menu);
        return menu;
    }

    private void addMenuItem(JMenu menu, String key, String command)
    {
        JMenuItem item = new JMenuItem(Resource.getString(key));
        item.setMnemonic(Resource.getChar(key + "_MNEMONIC"));
        item.setActionCommand(command);
        item.addActionListener(m_MenuHandler);
        menu.add(item);
    }

    private void updateTitle()
    {
        // SE_TITLE is formatted with the device name, the file name (or the untitled text) and a
        // modified mark. For example, array "A1" with modified file "x.scr" gives the arguments
        // {"A1", "x.scr", "*"}.
        String file = (m_CurrentFile == null) ? Resource.getString("SE_UNTITLED") : m_CurrentFile.getName();
        setTitle(MessageFormat.format(Resource.getString("SE_TITLE"),
                                      new Object[] { m_DeviceNode.getName(), file, m_IsScriptModified ? "*" : "" }));
    }

    /**
     * Keeps the flag and the title in step.
     */
    private void setScriptModified(boolean isModified)
    {
        m_IsScriptModified = isModified;
        updateTitle();
    }

    public SADeviceNode getDeviceNode()
    {
        return m_DeviceNode;
    }

    public boolean getIsScriptModified()
    {
        return m_IsScriptModified;
    }

    public File getCurrentFile()
    {
        return m_CurrentFile;
    }

    public void newScript()
    {
        // The clear fires a remove event on non-empty text, and the final setScriptModified(false)
        // overrides it.
        m_ScriptTextArea.setText("");
        m_CurrentFile = null;
        setScriptModified(false);
    }

    /**
     * Reads a script file chosen by the user into the script area.
     */
    public void loadFile(ExtensionFileFilter filter)
    {
        File file = chooseFile(PreferenceStore.SCRIPTFRAMELOAD_DIR_KEY, filter, false);
        // Null means the dialog was cancelled, and nothing changes.
        if (file == null)
            return;
        try
        {
            StringBuffer text = new StringBuffer();
            BufferedReader reader = new BufferedReader(new FileReader(file));
            try
            {
                // readLine strips line endings, and each line gets '\n' back. A file without a
                // final newline therefore gains one, and CRLF endings become LF.
                for (String line = reader.readLine(); line != null; line = reader.readLine())
                    text.append(line).append('\n');
            }
            finally
            {
                // Closes the file even when reading fails. The IOException then goes to the error
                // box, and the area keeps its old text.
                reader.close();
            }
            m_ScriptTextArea.setText(text.toString());
            // Puts the caret at the start so the view shows the top of the script.
            m_ScriptTextArea.setCaretPosition(0);
            // The current file and the flag change only after a complete read.
            m_CurrentFile = file;
            setScriptModified(false);
        }
        catch (IOException e)
        {
            showFileError(file, e);
        }
    }

    /**
     * Opens the chooser in the directory last stored under the key. On approval it stores the
     * chosen file's parent directory back under that key, so the next dialog starts there. It
     * returns null for any answer but approve. Loading and saving use separate keys.
     */
    private File chooseFile(String directoryKey, ExtensionFileFilter filter, boolean isSave)
    {
        String directory = (String)PreferenceStore.getInstance().get(directoryKey);
        JFileChooser chooser = new JFileChooser(directory);
        if (filter != null)
            chooser.setFileFilter(filter);
        int answer = isSave ? chooser.showSaveDialog(this) : chooser.showOpenDialog(this);
        if (answer != JFileChooser.APPROVE_OPTION)
            return null;
        File file = chooser.getSelectedFile();
        PreferenceStore.getInstance().put(directoryKey, file.getAbsoluteFile().getParent());
        return file;
    }

    private void showFileError(File file, IOException e)
    {
        // The message is formatted with the file path and the exception's localized message.
        new MessageBox(this, Resource.getString("SE_FILE_ERROR_TITLE"),
                       MessageFormat.format(Resource.getString("SE_FILE_ERROR"),
                                            new Object[] { file.getPath(), e.getLocalizedMessage() }),
                       MessageBox.ERROR, MessageBox.OK, MessageBox.DEFAULT_FIRST).setVisible(true);
    }

    /**
     * Writes the script to the file; false when it could not be written.
     */
    public boolean saveFile(File file)
    {
        return writeFile(file, m_ScriptTextArea.getText(), true);
    }

    /**
     * Shared by script and output saves. Only a script save makes the file current and clears the
     * modified flag, so saving the output leaves the script's state untouched. On failure it
     * returns false after the error box.
     */
    private boolean writeFile(File file, String text, boolean isScript)
    {
        try
        {
            FileWriter writer = new FileWriter(file);
            try
            {
                writer.write(text);
            }
            finally
            {
                // Closes in finally; an IOException from close also counts as a failed write.
                writer.close();
            }
        }
        catch (IOException e)
        {
            showFileError(file, e);
            return false;
        }
        if (isScript)
        {
            m_CurrentFile = file;
            setScriptModified(false);
        }
        return true;
    }

    /**
     * Writes the script (type 0) or the output (type 1) to a file the user names, then runs
     * andThen (when not null) once it is written.
     */
    public void saveFileAs(int type, Runnable andThen)
    {
        // Only a script save (type 0) gets the extension filter, and any other type saves the
        // output unfiltered.
        ExtensionFileFilter filter = (type == 0) ? new ExtensionFileFilter(
            Resource.getString("SE_SCRIPT_FILE_FILTER_EXT"), Resource.getString("SE_SCRIPT_FILE_FILTER_DESCRIPTION"))
            : null;
        File file = chooseFile(PreferenceStore.SCRIPTFRAMESAVE_DIR_KEY, filter, true);
        if (file == null)
            return;
        // A script name with no dot gets "." and the SE_SCRIPT_FILE_FILTER_EXT text appended, so
        // "test" gains the extension. A name such as "my.v2" is kept as it is.
        if (type == 0 && file.getName().indexOf('.') < 0)
            file = new File(file.getPath() + "." + Resource.getString("SE_SCRIPT_FILE_FILTER_EXT"));
        // andThen runs only after a successful write; a cancel or a failure skips it.
        boolean isWritten = (type == 0) ? saveFile(file) : writeFile(file, m_OutputTextArea.getText(), false);
        if (isWritten && andThen != null)
            andThen.run();
    }

    /**
     * Asks whether to save the changed script; andThen runs after a save, or at once when the
     * user answers no.
     */
    public void saveModifications(final Runnable andThen)
    {
        MessageBox box = new MessageBox(this, Resource.getString("SE_SAVE_CHANGES_TITLE"),
                                        Resource.getString("SE_SAVE_CHANGES"), MessageBox.WARNING,
                                        MessageBox.YES_NO, MessageBox.DEFAULT_FIRST);
        // The follow-up runs from the box's windowClosed listener, once the answer is known. Any
        // response other than yes or no runs nothing.
        box.addWindowListener(new WindowAdapter()
        {
            public void windowClosed(WindowEvent e)
            {
                int response = ((MessageBox)e.getSource()).getResponse();
                if (response == MessageBox.RESPONSE_NO)
                    andThen.run();
                else if (response == MessageBox.RESPONSE_YES)
                {
                    // Saves straight to the current file only while it still exists on disk. A new
                    // script or a deleted file goes through Save As, which carries andThen along.
                    if (m_CurrentFile != null && m_CurrentFile.exists())
                    {
                        if (saveFile(m_CurrentFile))
                            andThen.run();
                    }
                    else
                        saveFileAs(0, andThen);
                }
            }
        });
        box.setVisible(true);
    }

    public void saveModsCloseAfter()
    {
        // Disposes the window after a no, or after the script has been saved; a cancelled or
        // failed save keeps it open.
        saveModifications(new Runnable()
        {
            public void run()
            {
                scriptEngineWindowClosing();
            }
        });
    }

    public void scriptEngineWindowClosing()
    {
        setVisible(false);
        dispose();
    }

    public void doCut()
    {
        m_LastFocusedTextArea.cut();
    }

    public void doCopy()
    {
        m_LastFocusedTextArea.copy();
    }

    public void doPaste()
    {
        // Pastes only into the script area, since the output area is not editable.
        m_ScriptTextArea.paste();
    }

    public void clearEditTextArea()
    {
        // A non-empty script fires a remove event, which marks the script as modified.
        m_ScriptTextArea.setText("");
    }

    public void clearOutputTextArea()
    {
        m_OutputTextArea.setText("");
    }

    public void selectAll()
    {
        // Focus is requested first so the selection shows in that area.
        m_LastFocusedTextArea.requestFocusInWindow();
        m_LastFocusedTextArea.selectAll();
    }

    public void setSkipSyntaxCheck(boolean skipSyntaxCheck)
    {
        m_SkipSyntaxCheck = skipSyntaxCheck;
    }

    public void syntaxCheck()
    {
        runScript(true);
    }

    /**
     * Runs the script on the array: after checking the whole script, unless the check was
     * skipped for this run (then each command runs as it is read).
     */
    public void executeScript()
    {
        runScript(false);
    }

    private void runScript(final boolean syntaxCheckOnly)
    {
        // The script text and the skip flag are captured on the UI thread before the task starts,
        // so edits made during the run do not reach the engine.
        final String script = m_ScriptTextArea.getText();
        final boolean skipSyntaxCheck = m_SkipSyntaxCheck;
        final StringWriter output = new StringWriter();
        // The one-element array lets performOp hand the engine's result to done(), because the
        // anonymous classes can only capture final locals. It stays false unless execute returns
        // true.
        final boolean[] isDone = new boolean[1];
        // Resetting the flag right away confines a skip request to this one run.
        m_SkipSyntaxCheck = false;
        // Disabled so that no second check or run can start before done or handleException
        // re-enables it.
        m_ToolsMenu.setEnabled(false);
        appendOutput(Resource.getString(syntaxCheckOnly ? "SE_SYNTAX_CHECK_STARTED" : "SE_EXECUTION_STARTED"));
        new BackgroundTask(new BackgroundTaskComplete()
        {
            public void done()
            {
                // Engine output collects in the StringWriter and is shown all at once when the
                // task ends, not streamed.
                appendOutput(output.toString());
                // For example, a syntax check that returns true appends SE_SYNTAX_CHECK_OK, and a
                // run that returns false appends SE_EXECUTION_FAILED.
                appendOutput(Resource.getString(isDone[0] ? (syntaxCheckOnly ? "SE_SYNTAX_CHECK_OK" : "SE_EXECUTION_OK")
                                                          : (syntaxCheckOnly ? "SE_SYNTAX_CHECK_FAILED"
                                                                             : "SE_EXECUTION_FAILED")));
                m_ToolsMenu.setEnabled(true);
            }

            public void handleException(Exception e)
            {
                // On an exception, the partial output is followed by the engine error text instead
                // of an OK or failed line.
                Trace.printStackTrace(79, e);
                appendOutput(output.toString());
                appendOutput(MessageFormat.format(Resource.getString("SE_ENGINE_ERROR"),
                                                  new Object[] { e.getLocalizedMessage() }));
                m_ToolsMenu.setEnabled(true);
            }
        })
        {
            public void performOp() throws Exception
            {
                // Buffers the engine's writes; the flush after execute pushes them into the
                // StringWriter that done reads.
                BufferedWriter writer = new BufferedWriter(output);
                isDone[0] = m_DeviceNode.getScriptEngine(new BufferedReader(new StringReader(script)), writer,
                                                         skipSyntaxCheck, true).execute(syntaxCheckOnly);
                writer.flush();
            }
        }.start();
    }

    private void appendOutput(String text)
    {
        // Empty text, such as a missing resource or no engine output, adds no blank line.
        if (text.length() == 0)
            return;
        // Adds a trailing newline when the text lacks one, then moves the caret to the end so the
        // area scrolls to the newest output.
        m_OutputTextArea.append(text.endsWith("\n") ? text : text + "\n");
        m_OutputTextArea.setCaretPosition(m_OutputTextArea.getDocument().getLength());
    }
}
