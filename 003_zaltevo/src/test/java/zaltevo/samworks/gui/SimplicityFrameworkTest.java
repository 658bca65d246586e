/*
 * Starts the framework window through its main inside this JVM and drives it through a fixed
 * sequence of tests, each continuing from the window state the previous one left. A temporary
 * folder holds the data, the temp files and the arrays file; start points the system properties at
 * it, and arrays() rewrites the file with a new time to change what the arrays report. Components
 * are found by type and predicate and read only on the event thread through onEdt. waitFor and
 * until poll for up to 30 s, and press clicks later so that a modal dialog cannot block the test.
 * Starts that would end the JVM run Child in a separate java process through child(), which
 * returns that process's output followed by its exit code.
 */
package zaltevo.samworks.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import zaltevo.dmv.SplashScreen;
import zaltevo.dmv.internal.DmvDataStore;
import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.internal.SADeviceNode;
import zaltevo.dmv.internal.SYMbolDeviceFactory;
import zaltevo.samworks.engine.FrameworkEngine;
import zaltevo.samworks.interfaces.StatusActionHandler;
import zaltevo.samworks.uiframework.ThemeTabbedPane;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.JTextComponent;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The jobs of the framework window, started by its main on simulated arrays; each test goes on
 * from where the one before left the window. Starts that end the program run in another JVM.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SimplicityFrameworkTest
{
    /**
     * Arrays-file lines without their state: controller addresses, name and world wide name.
     * Callers append the state, as in FINANCE + "optimal".
     */
    private static final String FINANCE = "127.0.0.2,127.0.0.3 | Finance | 6000A1B2C3D4E5F6000000004A1B2C3D | ";
    private static final String LAB = "127.0.0.6 | Lab | 6000A1B2C3D4E5F6000000004A1B2C5F | ";
    private static final String BACKUP = "127.0.0.4,127.0.0.5 | Backup | 6000A1B2C3D4E5F6000000004A1B2C4E | ";
    /**
     * Saved before start redirects the temp folder, so that stop can restore it.
     */
    private static final String TMP = System.getProperty("java.io.tmpdir");
    /**
     * Saved at class load, before the window installs its own look and feel, so that stop can put
     * it back.
     */
    private static final String LOOK = UIManager.getLookAndFeel().getClass().getName();
    private static File s_Dir;
    private static File s_Arrays;
    /**
     * Starts at load time and rises 2000 ms per rewrite of the arrays file.
     */
    private static long s_Stamp = System.currentTimeMillis();
    private static SimplicityFramework s_Window;

    @BeforeAll
    static void start() throws Exception
    {
        s_Dir = Files.createTempDirectory("framework").toFile();
        s_Arrays = new File(s_Dir, "arrays.txt");
        arrays(FINANCE + "optimal", LAB + "optimal");
        // The temp folder is the same one child() hands to the "second" run; every other child run
        // gets a fresh folder under it.
        System.setProperty("java.io.tmpdir", s_Dir.getPath());
        System.setProperty("zaltevo.datadir", s_Dir.getPath());
        System.setProperty("zaltevo.arrays.file", s_Arrays.getPath());
        System.setProperty("zaltevo.managementAppStartupMode", "1");
        // Traces errors into trace.txt, which the second test checks for.
        SimplicityFramework.main(new String[] { "-trace", "errors", "-tracefile", new File(s_Dir, "trace.txt").getPath() });
        s_Window = (SimplicityFramework)waitFor(() -> window(SimplicityFramework.class::isInstance));
    }

    @AfterAll
    static void stop() throws Exception
    {
        // The window cannot exit (that ends the JVM): its engine stops and its windows go.
        Field engine = SimplicityFramework.class.getDeclaredField("m_FrameworkEngine");
        engine.setAccessible(true);
        ((FrameworkEngine)engine.get(s_Window)).cleanup();
        s_Window.setGarbageCollectorStop();
        // Disposal and the restore of the look and feel both run on the event thread.
        onEdt(() -> { for (Window w : Window.getWindows()) w.dispose(); UIManager.setLookAndFeel(LOOK); return null; });
        System.setProperty("java.io.tmpdir", TMP);
        for (String p : new String[] { "zaltevo.datadir", "zaltevo.arrays.file", "zaltevo.managementAppStartupMode" })
            System.clearProperty(p);
    }

    @Test @Order(1)
    void startShowsTheWindowFromTheXmlAndTheAddDialogAndRefusesASecondStart() throws Exception
    {
        assertEquals("Storage Manager", s_Window.getTitle());
        assertNotNull(s_Window.getIconImage());
        assertFalse("Metal".equals(UIManager.getLookAndFeel().getID()));
        // Before any array is stored, only the Summary tab shows and its page offers to add
        // arrays.
        until(() -> tabs().equals("Summary ") && page().contains("Add storage arrays - Find storage arrays or add one by its address"));
        // The add dialog opens by itself at start and is left open for the third test to use.
        dialog("Add Storage Arrays", null);
        // A second start on the same temp folder must show the already-running message and exit
        // with 0 once its box is acknowledged.
        String out = child("second");
        assertTrue(out.contains("The Storage Manager is already running.") && out.endsWith("exit 0"), out);
    }

    @Test @Order(2)
    void traceArgumentsTraceToAFileOrPrintTheComponentsAndUsage() throws Exception
    {
        assertTrue(new File(s_Dir, "trace.txt").exists());
        // A null mode runs the window's main directly: an unknown component number prints the
        // usage and exits with 255.
        String out = child(null, "-trace", "999");
        assertTrue(out.startsWith("999 is not a trace component.\nUsage: SimplicityFramework") && out.endsWith("exit 255"), out);
        // A non-numeric component lists the trace components by number, with the same exit code
        // 255.
        out = child(null, "-trace", "x");
        assertTrue(out.contains("79 - ERR - All errors\n80 - MEM - Memory usage") && out.endsWith("exit 255"), out);
    }

    @Test @Order(3)
    void arraysAreAddedByDiscoveryAndByAddress() throws Exception
    {
        // The provider's threads change the list; the selector must change only on the event thread.
        List<String> offEventThread = new java.util.Vector<>();
        // Records the name of any thread that changes the selector off the event thread; the list
        // must still be empty at the end of the test.
        onEdt(() -> { find(s_Window, JComboBox.class, b -> true).addItemListener(e -> {
            if (!SwingUtilities.isEventDispatchThread()) offEventThread.add(Thread.currentThread().getName()); }); return null; });
        // OK on the open add dialog runs automatic discovery, which finds the two arrays now in
        // the file.
        press(dialog("Add Storage Arrays", null), "OK");
        until(() -> text(dialog("Automatic Discovery", null), JLabel.class).contains("Found 2 storage arrays."));
        press(dialog("Automatic Discovery", null), "Close");
        until(() -> selector().equals("Finance Lab "));
        // The selected array's actions show once it is activated, without another selection.
        until(() -> tabs().equals("Summary Configure Modify Tools Support "));
        // Backup enters the file only now, so it can be found only by the manual add below.
        arrays(FINANCE + "optimal", LAB + "optimal", BACKUP + "optimal");
        press(s_Window, "<html><u>Add");
        press(dialog("Add Storage Arrays", null), "Manual");
        press(dialog("Add Storage Arrays", null), "OK");
        Dialog add = dialog("Add Storage Array", null);
        // Each row types two addresses and answers the box: one address of a two-controller array
        // gives a partly managed array (No); both give "added" (Yes keeps the dialog for the next
        // row); no address gives "cannot be found"; an unknown address may be added as
        // unidentified (Yes).
        add(add, "127.0.0.4", "", "Partially Managed Storage Array", "only one was given", "No");
        add(add, "127.0.0.4", "127.0.0.5", "Storage Array Added", "The storage array was added.", "Yes");
        add(add, "", "", "Add Storage Array", "The first controller  cannot be found.", "OK");
        add(add, "127.0.0.99", "", "Add Storage Array", "Add it as an unidentified device", "Yes");
        // No on the last "added" box closes the add dialog.
        press(dialog("Storage Array Added", add), "No");
        // The unidentified address joins the selector ahead of the named arrays.
        until(() -> selector().equals("127.0.0.99 Backup Finance Lab ") && !add.isShowing());
        assertEquals("[]", offEventThread.toString());
    }

    @Test @Order(4)
    void aSelectedArrayShowsItsPanelStatusAndTabs() throws Exception
    {
        select("127.0.0.99", true);
        // The unidentified array shows only the Summary tab.
        until(() -> text(s_Window, JLabel.class).contains("The storage array cannot be identified.") && tabs().equals("Summary "));
        select("Finance", true);
        until(() -> text(s_Window, JLabel.class).contains("Storage array Finance (6000A1B2C3D4E5F6000000004A1B2C3D), optimal")
                    && tabs().equals("Summary Configure Modify Tools Support "));
        assertTrue(text(s_Window, JLabel.class).contains("One storage array needs attention."));
        // Renders the selected item through the selector's own renderer to check the name and icon
        // it shows.
        JLabel shown = onEdt(() -> {
            JComboBox box = find(s_Window, JComboBox.class, b -> true);
            return (JLabel)box.getRenderer().getListCellRendererComponent(new JList(), box.getSelectedItem(), 0, false, false);
        });
        assertEquals("Finance", shown.getText());
        assertNotNull(shown.getIcon());
    }

    @Test @Order(5)
    void actionsRunFromPagesInTheWindowOrInADialog() throws Exception
    {
        List<Object> changes = new ArrayList<>();
        onEdt(() -> { s_Window.m_CategoryTabPane.addChangeListener(changes::add); return null; });
        tab("Configure");
        // Exactly one change event for switching to Configure.
        assertEquals(1, changes.size());
        link("Hosts");
        until(() -> page().contains("Create a host - Name a host") && !page().contains("Name the storage array"));
        link("Create a host");
        until(() -> s_Window.getEmbeddedPanel().isShowing() && text(s_Window, JLabel.class).contains("Action \"createHost\""));
        // The trail of underlined links plus the action name shows that the action runs inside the
        // window.
        assertTrue(text(s_Window, AbstractButton.class).contains("<html><u>Configure</u></html> <html><u>Hosts</u></html> Create Host "));
        // The Hosts link in the trail hides the embedded panel and brings the Hosts page back.
        press(s_Window, "<html><u>Hosts</u></html>");
        until(() -> !s_Window.getEmbeddedPanel().isVisible() && page().contains("Create a host"));
        tab("Configure");
        link("Name the storage array");
        // This action opens a separate window, whose class lives in the storagearray package; it
        // is disposed once seen.
        Window screen = waitFor(() -> window(w -> w.getClass().getName().startsWith("storagearray.")));
        onEdt(() -> { screen.dispose(); return null; });
    }

    @Test @Order(6)
    void anArrayIsRemovedAndAnUnresponsiveOneRefreshed() throws Exception
    {
        select("Lab", true);
        press(s_Window, "<html><u>Remove");
        press(dialog("Remove Storage Array", s_Window), "OK");
        until(() -> selector().equals("127.0.0.99 Backup Finance "));
        // Read back from a fresh provider, so the removal of Lab reached the data store.
        assertEquals("[127.0.0.99, Backup, Finance]", Arrays.toString(stored(null, null)));
        // Backup is now reported offline, so its status must change to 4 without any selection.
        arrays(FINANCE + "optimal", BACKUP + "offline");
        until(() -> select("Backup", false).getStatus() == 4);
        select("Backup", true);
        // Selecting the unresponsive array asks to refresh it; the file is set back to optimal
        // before the answer, so the refresh finds it.
        Dialog refresh = dialog("Refresh Storage Array", s_Window);
        arrays(FINANCE + "optimal", BACKUP + "optimal");
        press(refresh, "Yes");
        until(() -> select("Backup", false).getStatus() == 3);
        // The box that reported the array unresponsive keeps the window disabled until it closes.
        press(dialog("Storage Array Management Error", s_Window), "OK");
        until(() -> s_Window.isEnabled());
    }

    @Test @Order(7)
    void aboutAndHelpShowTheVersionTheTraceDialogAndTheHelpTopics() throws Exception
    {
        select("Finance", true);
        tab("Summary");
        link("About");
        // The About page shows the program's version and build line.
        until(() -> text(s_Window, JEditorPane.class).contains("Version 09.60.G5.04 Built Wed Oct 24 21:44:08 CDT 2007"));
        // Ctrl+T opens the Trace dialog over the window.
        keys(KeyEvent.VK_CONTROL, KeyEvent.VK_T);
        Dialog trace = dialog("Trace", s_Window);
        onEdt(() -> { trace.dispose(); return null; });
        press(s_Window, "<html><u>Summary</u></html>");
        // F1 opens help at the page for the current context, and the page's own help link moves it
        // to another topic.
        keys(KeyEvent.VK_F1);
        until(() -> help().endsWith("/add_device.html"));
        link("Help on this page");
        until(() -> help().endsWith("/simplicity_using.html"));
    }

    @Test @Order(8)
    void theAlertActionsSaveTheirSettings() throws Exception
    {
        tab("Tools");
        link("Set up SNMP alerts");
        until(() -> text(s_Window, JLabel.class).contains("Community name:"));
        // Field indexes count every showing text field in order, across all showing windows.
        type(1, "127.0.0.1");
        press(s_Window, "Add");
        press(s_Window, "OK");
        until(() -> text(s_Window, Component.class).contains("The SNMP alert settings were saved."));
        // A provider built fresh must see the saved destination on the Finance node, so the
        // settings were stored, not just shown.
        until(() -> ((DomainNode)stored(null, "Finance")[0]).getAllAlertSettings().length > 0);
        tab("Tools");
        link("Set up mail alerts");
        until(() -> text(s_Window, JLabel.class).contains("Mail server"));
        type(0, "storage@localhost");
        type(1, "localhost");
        press(s_Window, "Save");
        // The mail server is read back from a new store, so Save persisted it.
        until(() -> "localhost".equals(new DmvDataStore(false).get("SMTPServerKey")));
    }

    @Test @Order(9)
    void exitSavesBoundsAndArrayForTheNextStart() throws Exception
    {
        // "close" sets the bounds to 60, 40, 700 × 500 with Finance selected and then closes the
        // window; exit 0 shows that closing ends the program.
        String out = child("close");
        assertTrue(out.endsWith("exit 0"), out);
        // The next start restores both the bounds and the selected array that the closed one
        // saved.
        out = child("show");
        assertTrue(out.contains("bounds 60 40 700 500 array Finance"), out);
    }

    @Test @Order(10)
    void theIntegratedWindowShowsOneArrayContactingUnresponsiveAndOptimal() throws Exception
    {
        // The provider is not started until later, so at first the window can only show that it is
        // contacting the array.
        NodeProvider provider = new NodeProvider(new DmvDataStore(false));
        provider.addDeviceFactory(new SYMbolDeviceFactory(provider));
        Hashtable prefs = new Hashtable();
        // Built on the event thread with one stored node and the given string, rather than through
        // main.
        SimplicityFramework window = onEdt(() -> new SimplicityFramework(provider, (SADeviceNode)stored(provider, "Finance")[0], "v0950api09"));
        onEdt(() -> { window.start(prefs); return null; });
        until(() -> window.isShowing() && text(window, JLabel.class).contains("Contacting the storage array..."));
        assertEquals("Finance - Storage Manager", window.getTitle());
        arrays(FINANCE + "offline", BACKUP + "optimal");
        // Started on its own thread; with Finance offline in the file, the window must then report
        // that the array does not respond.
        new Thread(provider::start).start();
        until(() -> text(window, JLabel.class).contains("The storage array does not respond."));
        arrays(FINANCE + "optimal", BACKUP + "optimal");
        until(() -> text(window, JLabel.class).contains("The storage array is optimal. Storage array Finance"));
        window.stop();
        until(() -> !window.isRunning() && !window.isDisplayable());
        // Stopping stores the window's bounds as a Rectangle in the preferences table that start
        // received.
        assertTrue(prefs.get("zaltevo.v0950api09.sam.main.MainFrame_BOUNDS") instanceof Rectangle);
        provider.stop();
    }

    @Test @Order(11)
    void theSplashShowsAloneForFiveSeconds() throws Exception
    {
        long started = System.currentTimeMillis();
        String out = child("splash");
        assertTrue(out.contains("Storage Manager  Version 09.60") && out.endsWith("exit 0"), out);
        // The child's run lasts at least the 5 s the splash stays up.
        assertTrue(System.currentTimeMillis() - started >= 5000);
    }

    @Test @Order(12)
    void theTabPaneKeepsEachTabsIconsAndClearsItsSelection() throws Exception
    {
        Icon selected = new ImageIcon();
        ThemeTabbedPane pane = onEdt(() -> {
            // A one-icon tab has the pane's own icons.
            UIManager.put("tabpane.selectedIcon", new ImageIcon());
            UIManager.put("tabpane.unselectedIcon", new ImageIcon());
            ThemeTabbedPane p = new ThemeTabbedPane();
            UIManager.put("tabpane.selectedIcon", null);
            UIManager.put("tabpane.unselectedIcon", null);
            p.addTab("One", null, new JLabel(), null);
            p.addTab("Two", selected, new ImageIcon(), new JLabel(), null);
            p.addTab("Three", null, new JLabel(), null);
            // Removing index 0 drops "One", which moves "Two" to index 0; removing index 1 then
            // drops "Three", so "Two" is left with its own selected icon.
            p.removeTabAt(0);
            p.removeTabAt(1);
            return p;
        });
        assertSame(selected, pane.getSelectedIcon(0));
        onEdt(() -> { pane.removeTabAt(0); return null; });
        // Removing the last tab leaves nothing selected (-1).
        assertEquals(-1, pane.getSelectedIndex());
    }

    // ----- the window

    /** Adds by the two controller addresses; the box that answers gets the answer. */
    private static void add(Dialog add, String a, String b, String title, String text, String answer) throws Exception
    {
        type(0, a);
        type(1, b);
        press(add, "Add");
        Dialog box = dialog(title, add);
        assertTrue(text(box, Component.class).contains(text), text(box, Component.class));
        press(box, answer);
    }

    /** The selector's arrays by name ("" for all, in order), selecting the one named. */
    private static String selector() throws Exception
    {
        return onEdt(() -> {
            JComboBox box = find(s_Window, JComboBox.class, b -> true);
            String names = "";
            for (int i = 0; i < box.getItemCount(); i++) names += box.getItemAt(i) + " ";
            return names;
        });
    }

    /**
     * Matches items by toString; selects the match only when asked, and returns null when no item
     * matches.
     */
    private static StatusActionHandler select(String name, boolean select) throws Exception
    {
        return onEdt(() -> {
            JComboBox box = find(s_Window, JComboBox.class, b -> true);
            for (int i = 0; i < box.getItemCount(); i++)
                if (name.equals(box.getItemAt(i).toString()))
                {
                    if (select) box.setSelectedIndex(i);
                    return (StatusActionHandler)box.getItemAt(i);
                }
            return null;
        });
    }

    private static String tabs() throws Exception
    {
        return onEdt(() -> {
            String tabs = "";
            // Tab titles in order, each followed by a space, as in "Summary ".
            for (int i = 0; i < s_Window.m_CategoryTabPane.getTabCount(); i++) tabs += s_Window.m_CategoryTabPane.getTitleAt(i) + " ";
            return tabs;
        });
    }

    private static void tab(String title) throws Exception
    {
        // The title is looked up afresh each time, because the tabs change with the selected
        // array.
        onEdt(() -> { s_Window.m_CategoryTabPane.setSelectedIndex(s_Window.m_CategoryTabPane.indexOfTab(title)); return null; });
    }

    private static String page() throws Exception
    {
        // Joined text of every showing editor pane, the HTML page included.
        return text(s_Window, JEditorPane.class);
    }

    /** Activates a link of the page shown, as a click on it does. */
    private static void link(String text) throws Exception
    {
        // Waits until the link's text is on the page before scanning it.
        until(() -> page().contains(text));
        onEdt(() -> {
            JEditorPane pane = find(s_Window, JEditorPane.class, p -> p.getPage() != null);
            HTMLDocument doc = (HTMLDocument)pane.getDocument();
            // Scans the page's anchors for exact text and resolves each href against the document
            // base; the event is fired later, so its handler runs after this task and does not
            // hold it up.
            for (HTMLDocument.Iterator i = doc.getIterator(HTML.Tag.A); i.isValid(); i.next())
                if (text.equals(doc.getText(i.getStartOffset(), i.getEndOffset() - i.getStartOffset())))
                {
                    String href = (String)i.getAttributes().getAttribute(HTML.Attribute.HREF);
                    URL url = new URL(doc.getBase(), href);
                    SwingUtilities.invokeLater(() -> pane.fireHyperlinkUpdate(
                        new HyperlinkEvent(pane, HyperlinkEvent.EventType.ACTIVATED, url, href)));
                }
            return null;
        });
    }

    private static String help() throws Exception
    {
        // Reads "" while the help frame or its page is missing, so until keeps polling.
        Window help = window(w -> w instanceof Frame && "Storage Manager Help".equals(((Frame)w).getTitle()));
        return help == null ? "" : onEdt(() -> {
            JEditorPane pane = find(help, JEditorPane.class, p -> p.getPage() != null);
            return pane == null ? "" : pane.getPage().toString();
        });
    }

    private static void keys(int... codes) throws Exception
    {
        // The window must own the focus before the robot types, or its key bindings would not hear
        // the keys.
        onEdt(() -> { s_Window.toFront(); s_Window.m_CategoryTabPane.requestFocus(); return null; });
        until(() -> s_Window.getFocusOwner() != null);
        Robot robot = new Robot();
        for (int code : codes) robot.keyPress(code);
        // Releases in the reverse order of the presses, so a modifier such as Control stays down
        // for the key after it.
        for (int i = codes.length - 1; i >= 0; i--) robot.keyRelease(codes[i]);
    }

    /** Text typed into a showing field: its key listeners hear the last key. */
    private static void type(int field, String text) throws Exception
    {
        onEdt(() -> {
            List<JTextField> all = new ArrayList<>();
            // The predicate adds each field and always returns false, so find visits and collects
            // every showing field.
            for (Window w : Window.getWindows()) if (w.isShowing()) find(w, JTextField.class, f -> !all.add(f));
            all.get(field).setText(text);
            for (KeyListener l : all.get(field).getKeyListeners())
                l.keyReleased(new KeyEvent(all.get(field), KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_A, 'a'));
            return null;
        });
    }

    // ----- windows and components

    private static Window window(Predicate<Window> which) throws Exception
    {
        return onEdt(() -> {
            // The first showing window that matches, or null so the caller can keep polling.
            for (Window w : Window.getWindows()) if (w.isShowing() && which.test(w)) return w;
            return null;
        });
    }

    /** The dialog with the title over the given window (or any). */
    private static Dialog dialog(String title, Window owner) throws Exception
    {
        // Also waits, so it fails only after 30 s without the dialog.
        return (Dialog)waitFor(() -> window(w -> w instanceof Dialog && title.equals(((Dialog)w).getTitle())
                                                && (owner == null || w.getOwner() == owner)));
    }

    /** Presses a button later, since a button may open a dialog that waits. */
    private static void press(Container in, String label) throws Exception
    {
        // Only an enabled button with exactly that text counts, so a button that is still disabled
        // is waited for.
        AbstractButton button = waitFor(() -> onEdt(() -> find(in, AbstractButton.class, b -> label.equals(b.getText()) && b.isEnabled())));
        SwingUtilities.invokeLater(button::doClick);
        // An empty task queued after the click returns once the click has been dispatched; a modal
        // dialog opened by it pumps events itself, so this does not hang.
        onEdt(() -> null);
    }

    private static <T extends Component> T find(Container in, Class<T> type, Predicate<T> which)
    {
        // Depth-first: a showing component of the type that passes the predicate is returned
        // before anything later; otherwise its children are searched.
        for (Component c : in.getComponents())
        {
            if (type.isInstance(c) && c.isShowing() && which.test(type.cast(c))) return type.cast(c);
            T inside = (c instanceof Container) ? find((Container)c, type, which) : null;
            if (inside != null) return inside;
        }
        return null;
    }

    /** The text of the showing components of a type, in order. */
    private static String text(Container in, Class<? extends Component> type) throws Exception
    {
        return onEdt(() -> {
            StringBuilder text = new StringBuilder();
            // Uses the search only to walk the tree, since the predicate always returns false;
            // labels, buttons and text components each add their text and a space, and newlines in
            // a document become spaces.
            find(in, type, c -> {
                if (c instanceof JLabel) text.append(((JLabel)c).getText()).append(' ');
                if (c instanceof AbstractButton) text.append(((AbstractButton)c).getText()).append(' ');
                if (c instanceof JTextComponent)
                    try { text.append(((JTextComponent)c).getDocument().getText(0, ((JTextComponent)c).getDocument().getLength())
                                      .replace('\n', ' ').trim()).append(' '); } catch (Exception e) { }
                return false;
            });
            return text.toString();
        });
    }

    // ----- the arrays, the store and the other JVMs

    private static void arrays(String... lines) throws Exception
    {
        Files.write(s_Arrays.toPath(), Arrays.asList(lines));
        // A new time for each write, so that the simulated arrays read the file again.
        s_Arrays.setLastModified(s_Stamp += 2000);
    }

    /** The names of the stored arrays (of the given provider), or the one of that name. */
    private static Object[] stored(NodeProvider provider, String name) throws Exception
    {
        // A null provider means a fresh one built on the data store. With a name the result is
        // that single node, or an empty array when none matches; without a name it is the sorted
        // list of all names.
        List names = new ArrayList();
        for (DomainNode node : (provider != null ? provider : new NodeProvider(new DmvDataStore(false))).getNodes())
            if (name == null) names.add(node.getName()); else if (name.equals(node.getName())) return new Object[] { node };
        names.sort(null);
        return names.toArray();
    }

    /** Runs Child in the mode (or the window's main) in another JVM on the same data. */
    private static String child(String mode, String... args) throws Exception
    {
        // Only "second" shares the running window's temp folder; every other run gets a fresh one
        // inside it.
        File tmp = "second".equals(mode) ? s_Dir : Files.createTempDirectory(s_Dir.toPath(), "tmp").toFile();
        // The child uses this JVM's java and the surefire class path when that property is set,
        // plus the same data folder and arrays file.
        List<String> command = new ArrayList<>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-cp", System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
            "-Djava.io.tmpdir=" + tmp, "-Dzaltevo.datadir=" + s_Dir, "-Dzaltevo.arrays.file=" + s_Arrays,
            mode == null ? SimplicityFramework.class.getName() : Child.class.getName()));
        if (mode != null) command.add(mode);
        command.addAll(Arrays.asList(args));
        // stderr is discarded and stdout read to its end before the wait; the result is the output
        // followed by "\nexit " and the exit code.
        Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        String out = new String(process.getInputStream().readAllBytes()).trim();
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        return out + "\nexit " + process.exitValue();
    }

    /** The starts that end the program, run by child(): "second", "close", "show" and "splash". */
    public static class Child
    {
        public static void main(String[] args) throws Exception
        {
            // The splash runs on its own thread while its labels are printed; returning leaves the
            // exit to the splash, and the test expects 0 no sooner than 5 s after launch.
            if (args[0].equals("splash"))
            {
                new Thread(() -> SplashScreen.main(args)).start();
                System.out.println(text(waitFor(() -> window(SplashScreen.class::isInstance)), JLabel.class));
                return;
            }
            SimplicityFramework.main(new String[0]);
            if (args[0].equals("second"))
            {
                // The only dialog a second start shows is its refusal; its text is printed before
                // OK is pressed.
                Dialog box = (Dialog)waitFor(() -> window(Dialog.class::isInstance));
                System.out.println(text(box, Component.class));
                press(box, "OK");
            }
            else
            {
                s_Window = (SimplicityFramework)waitFor(() -> window(SimplicityFramework.class::isInstance));
                until(() -> selector().contains("Finance"));
                // A pause after Finance appears, so the window settles before its bounds and
                // selection are read.
                Thread.sleep(1000);
                Rectangle r = s_Window.getBounds();
                if (args[0].equals("show"))
                {
                    System.out.println("bounds " + r.x + " " + r.y + " " + r.width + " " + r.height + " array "
                                       + s_Window.getSelectedActionHandler().getName());
                    System.exit(0);
                }
                select("Finance", true);
                onEdt(() -> { s_Window.setBounds(60, 40, 700, 500); return null; });
                onEdt(() -> { s_Window.dispatchEvent(new WindowEvent(s_Window, WindowEvent.WINDOW_CLOSING)); return null; });
            }
            // A run that has not exited after 20 s ends with 9, which no test accepts.
            Thread.sleep(20000);
            System.exit(9);
        }
    }

    // ----- waiting

    interface Check
    {
        boolean ok() throws Exception;
    }

    private static void until(Check condition) throws Exception
    {
        // Maps false to null, so waitFor keeps polling until the check holds.
        waitFor(() -> condition.ok() ? Boolean.TRUE : null);
    }

    private static <T> T waitFor(Callable<T> found) throws Exception
    {
        // 300 tries 100 ms apart give the 30 s in the message; an exception from the check ends
        // the wait at once.
        for (int i = 0; i < 300; i++)
        {
            T value = found.call();
            if (value != null) return value;
            Thread.sleep(100);
        }
        throw new AssertionError("not seen in 30 s");
    }

    private static <T> T onEdt(Callable<T> work) throws Exception
    {
        // Queued on the event thread and awaited for 20 s; a call made from the event thread
        // itself would wait out the whole timeout, since the task queues behind it.
        FutureTask<T> task = new FutureTask<>(work);
        SwingUtilities.invokeLater(task);
        return task.get(20, TimeUnit.SECONDS);
    }
}
