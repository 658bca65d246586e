/*
 * Drives the storage-array management window end to end, acting through its menus, buttons, keys
 * and popups as a user would. start writes a temporary arrays file, points the system properties
 * at it, launches MainScreen.main and waits for the window. The ordered tests then share that one
 * window in s_Screen and build on each other's state: Finance is renamed Accounts, an address-only
 * entry is added and later removed, and arrays.txt is rewritten to change what each array reports.
 * So their @Order must be kept. The helpers at the bottom do every Swing access through
 * invokeAndWait, poll with await until a condition holds, and find components by window-title
 * prefix. The last test starts a separate JVM through Exit to check that Edit > Exit writes the
 * stores and ends the process.
 */
package zaltevo.dmv;

import static org.junit.jupiter.api.Assertions.*;

import zaltevo.shared.PreferenceStore;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.swing.*;

import org.junit.jupiter.api.*;

/** The management window, started by its main on stand-in arrays and used as a user would, job by job. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
@Timeout(90)
class MainScreenTest
{
    /**
     * Each line gives comma-separated controller addresses, a name, an identifier, a status word
     * and, after the last bar, an optional alert text; only the Finance line contains "optimal",
     * so replace("optimal", ...) changes Finance alone.
     */
    static final String ARRAYS = "127.0.0.2,127.0.0.3 | Finance | 0A01 | optimal |\n"
        + "127.0.0.4,127.0.0.5 | Backup | 0A02 | needs-attention |\n127.0.0.6 | Lab | 0A03 | firmware-unsupported |\n";
    /**
     * The temporary folder serves as both the data folder and the home of arrays.txt; later tests
     * rewrite arrays.txt here to change what the arrays report.
     */
    static Path s_Dir;
    /**
     * The one window, set once in start and read by every test and most helpers.
     */
    static MainScreen s_Screen;

    @BeforeAll
    static void start() throws Exception
    {
        s_Dir = Files.createTempDirectory("emw");
        Files.writeString(s_Dir.resolve("arrays.txt"), ARRAYS);
        // Both properties are set before main runs, so they are already in place when the window
        // starts.
        System.setProperty("zaltevo.datadir", s_Dir.toString());
        System.setProperty("zaltevo.arrays.file", s_Dir.resolve("arrays.txt").toString());
        MainScreen.main(new String[0]);
        // main returns before the window is guaranteed to show, so await polls (up to about 15 s)
        // for a showing MainScreen whose title starts with "Enterprise".
        s_Screen = await(() -> in("Enterprise", MainScreen.class, w -> true));
    }

    @AfterAll
    static void stop() throws Exception
    {
        // The provider is stopped from the test thread first; the windows are then disposed on the
        // event thread.
        s_Screen.getDeviceModel().getNodeProvider().stop();
        run(() -> { for (Window w : Window.getWindows()) w.dispose(); });
    }

    @Test @Order(1)
    void startOffersTheTasksAndAddsArraysByAddress() throws Exception
    {
        // Before anything is added, the health panel shows just the one all-optimal tip.
        await(() -> tips().equals(List.of("All storage arrays are optimal.")));
        // On the start-up dialog, Manual then OK leads on to the address dialog.
        click("Add Storage Arrays", "Manual");
        click("Add Storage Arrays", "OK");
        // Finance is given both controller addresses; answering No to "Storage Array Added"
        // declines adding another one.
        addByAddress("127.0.0.2", "127.0.0.3");
        click("Storage Array Added", "No");
        // Insert on the table opens the add dialog again.
        key(KeyEvent.VK_INSERT);
        // Backup gets only its first controller, so the partially-managed question comes up and is
        // answered Yes.
        addByAddress("127.0.0.4", "");
        click("Partially Managed Storage Array", "Yes");
        click("Storage Array Added", "No");
        key(KeyEvent.VK_INSERT);
        // This address has no line in the arrays file; answering Yes adds it anyway, and it is
        // listed under its address as its name.
        addByAddress("127.0.0.9", "");
        click("Add Storage Array", "Yes");
        await(() -> names().containsAll(List.of("Finance", "Backup", "127.0.0.9")));
        click("Add Storage Array", "Close");
        // Backup is listed there because only one of its two controllers was given.
        assertTrue(menu("View", "Partially Managed Storage Arrays..."));
        await(() -> in("Partially", JTextArea.class, t -> t.getText().contains("Backup")));
        click("Partially Managed Storage Array", "OK");
        // Closes the Task Assistant that opened at start-up.
        click("Task Assistant", "Close");
    }

    @Test @Order(2)
    void editRenamesCommentsAndOpensAlertDestinations() throws Exception
    {
        select("Finance");
        assertTrue(menu("Edit", "Rename..."));
        fill("Rename Storage Array", "Accounts");
        click("Rename Storage Array", "OK");
        // The rename waits for a Yes on the confirmation box, then reports "completed" in the
        // rename window's text area.
        click("Name Storage Array", "Yes");
        await(() -> in("Rename Storage Array", JTextArea.class, t -> t.getText().contains("completed")));
        click("Rename Storage Array", "OK");
        select("Accounts");
        assertTrue(menu("Edit", "Comment..."));
        fill("Comment", "first floor");
        click("Comment", "OK");
        // Column 4 of the table holds the comment; cell returns null until the row exists, which
        // await treats as not yet.
        await(() -> "first floor".equals(cell("Accounts", 4)));
        assertTrue(menu("Edit", "Alert Destinations..."));
        // The alert dialog must have three tabs; Cancel leaves the settings as they were.
        assertEquals(3, await(() -> in("Configure Alerts", JTabbedPane.class, t -> true)).getTabCount());
        click("Configure Alerts", "Cancel");
    }

    @Test @Order(3)
    void toolsDiscoverLocateManageRefreshRescanAndLoad() throws Exception
    {
        assertTrue(menu("Tools", "Automatic Discovery"));
        // Waits until discovery has added Lab from the file and no managed array has an incomplete
        // path left.
        await(() -> names().contains("Lab") && !s_Screen.getDeviceModel().hasIncompletePaths());
        select("Accounts");
        assertTrue(menu("Tools", "Locate"));
        click("Locate Storage Array", "OK");
        assertTrue(menu("Tools", "Manage Storage Array"));
        Window manager = await(() -> in("Accounts", Frame.class, w -> true));
        // Remove stays disabled while the array's management window is open, so menu returns
        // false.
        assertFalse(menu("Edit", "Remove"), "an array with an open management window stays");
        close(manager);
        // Only the Finance line says "optimal", so Accounts goes offline and an error box is
        // expected.
        Files.writeString(s_Dir.resolve("arrays.txt"), Files.readString(s_Dir.resolve("arrays.txt")).replace("optimal", "offline"));
        click("Storage Array Management Error", "OK");
        assertTrue(menu("Tools", "Refresh"));
        // Refreshing the now-offline selected array fails with a box of its own.
        click("Refresh Failed", "OK");
        select("127.0.0.9");
        // Rescan Host on the address-only entry ends in an Error box.
        assertTrue(menu("Tools", "Rescan Host"));
        click("Error", "OK");
        select("Backup");
        // A two-line script to load as a configuration onto Backup.
        Files.writeString(s_Dir.resolve("config.scr"), "locate on\nlocate off\n");
        // invokeLater rather than run, because the file chooser is modal and invokeAndWait would
        // not return until it closed; choose then answers it from the test thread.
        SwingUtilities.invokeLater(() -> s_Screen.getToolsMenuHandler().loadConfiguration());
        choose(s_Dir.resolve("config.scr").toFile());
        click("Load Configuration", "OK");
    }

    @Test @Order(4)
    void scriptWindowChecksRunsEditsAndSaves() throws Exception
    {
        select("Backup");
        assertTrue(menu("Tools", "Execute Script"));
        // The editable text area is the script; the non-editable one in the same window is the
        // output.
        JTextArea script = await(() -> in("Script Editor - Backup", JTextArea.class, t -> t.isEditable()));
        JTextArea output = in("Script Editor", JTextArea.class, t -> !t.isEditable());
        // deleteKey reads the Delete binding on the root pane; it must be absent while this
        // array's script window is open.
        assertFalse(deleteKey(), "no Delete while the array's script window is open");
        run(() -> script.setText("print name\nbogus\n"));
        click("Script Editor", "Verify Syntax");
        // Verify reports the second line by its line number and the unknown word.
        await(() -> output.getText().contains("line 2: unknown command: bogus"));
        // Copy and Paste put the selected line after itself, so the script becomes the same
        // command twice.
        run(() -> { script.setText("print name\n"); script.selectAll(); });
        click("Script Editor", "Copy");
        run(() -> script.setCaretPosition(script.getText().length()));
        click("Script Editor", "Paste");
        click("Script Editor", "Verify and Execute");
        // Matched as a substring of the output: the array name printed by each of the two
        // commands, and the success line.
        await(() -> output.getText().contains("Backup\nprint name\nBackup\nThe script ran without error."));
        // The menu item is found though its menu is closed, because in accepts menu items that are
        // not showing; invokeLater again because the save chooser is modal.
        SwingUtilities.invokeLater(() -> in("Script Editor", JMenuItem.class, i -> i.getText().equals("Save As...")).doClick());
        // The name is chosen without an extension; the check below expects ".scr" to have been
        // added.
        choose(s_Dir.resolve("names").toFile());
        await(() -> Files.exists(s_Dir.resolve("names.scr")));
        assertEquals("print name\nprint name\n", Files.readString(s_Dir.resolve("names.scr")));
        click("Script Editor", "Close");
        await(() -> !script.isShowing());
        assertTrue(deleteKey(), "Delete comes back when the script window closes");
    }

    @Test @Order(5)
    void viewOrdersTheTableAndOpensTheTaskAssistant() throws Exception
    {
        assertTrue(menu("View", "By Status"));
        // The assertion message gives the status of each row, in ascending order.
        assertEquals(List.of("Backup", "Accounts", "Lab", "127.0.0.9"), names(), "status 2, 4, 5, 6");
        assertTrue(menu("View", "By Name"));
        // By name the address-only entry sorts first, because a digit orders before any letter.
        assertEquals(List.of("127.0.0.9", "Accounts", "Backup", "Lab"), names());
        assertTrue(menu("View", "Task Assistant"));
        click("Task Assistant", "Manage a Storage Array");
        // Only two of the four rows are offered for management.
        assertEquals(2, await(() -> in("Manage a", JList.class, l -> true)).getModel().getSize(), "not the unsupported one");
        click("Manage a Storage Array", "Close");
        click("Task Assistant", "Do not show the task assistant at start-up");
        // Ticking the box stores TRUE under the task-assistant preference key.
        assertEquals(Boolean.TRUE, PreferenceStore.getInstance().get(PreferenceStore.EMW_TALP_CHECKBOX_KEY));
        click("Task Assistant", "Close");
    }

    @Test @Order(6)
    void helpAboutShowsVersionAndBuildTime() throws Exception
    {
        assertTrue(menu("Help", "About"));
        // The About text must contain the version, a line break, "Built " and the build time.
        await(() -> in("About", JTextArea.class, t -> t.getText().contains(VersionStamp.getVersion() + "\nBuilt " + VersionStamp.getBuildTime())));
        click("About", "OK");
    }

    @Test @Order(7)
    void popupsKeysAndDoubleClickFollowTheSelection() throws Exception
    {
        JTable table = s_Screen.getDeviceView().getDeviceTable();
        // Lab's popup must offer these items; only Execute Script is enabled.
        List<String> items = popup(table, row("Lab"));
        assertTrue(items.containsAll(List.of("Execute Script+", "Locate-", "Rename...-", "Manage Storage Array-")), "" + items);
        // The address-only entry's popup has a single item, Remove, and it is enabled.
        assertEquals(List.of("Remove+"), popup(table, row("127.0.0.9")));
        // Row 0 of the tree offers the general items, both enabled.
        items = popup(s_Screen.getDeviceView().getDeviceTree(), 0);
        assertTrue(items.containsAll(List.of("Add Storage Array...+", "Alert Destinations...+")), "" + items);
        // A click count of 2 at y = row * 18 + 5 assumes 18-pixel rows; the double click opens
        // Backup's management window.
        run(() -> table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, 5, row("Backup") * 18 + 5, 2, false)));
        Window manager = await(() -> in("Backup", Frame.class, w -> true));
        int windows = Window.getWindows().length;
        // Enter while that window is open must not create another window; the count stays the
        // same.
        key(KeyEvent.VK_ENTER);
        assertEquals(windows, Window.getWindows().length, "Enter brings the open window, no second one");
        close(manager);
        select("127.0.0.9");
        // Delete on the selected address-only entry, then OK on the confirmation box, removes it
        // from the table.
        key(KeyEvent.VK_DELETE);
        click("Remove Storage Array", "OK");
        await(() -> !names().contains("127.0.0.9"));
    }

    @Test @Order(8)
    void healthPanelCountsArraysByStatus() throws Exception
    {
        // By now Finance is offline (since the Tools test), Backup needs attention and Lab is
        // unsupported, giving three tips in this order.
        await(() -> tips().equals(List.of("One storage array needs attention.", "One storage array does not respond.",
                                          "One storage array is not supported.")));
        // Written from ARRAYS, in which Finance is optimal, with the other two statuses also
        // turned to optimal, so every array reports optimal.
        Files.writeString(s_Dir.resolve("arrays.txt"), ARRAYS.replaceAll("needs-attention|firmware-unsupported", "optimal"));
        await(() -> tips().equals(List.of("All storage arrays are optimal.")));
    }

    @Test @Order(9)
    void addOpensControllerBOnceControllerAHasText() throws Exception
    {
        assertTrue(menu("Edit", "Add Storage Array..."));
        JTextField a = await(() -> in("Add Storage Array", JTextField.class, f -> true));
        // The second text field is the one that is not the first field found.
        JTextField b = in("Add Storage Array", JTextField.class, f -> f != a);
        // A full press-typed-release sequence, so the field's key handling runs as it would for a
        // user; the typed event carries key code 0, since KEY_TYPED events have no key code.
        run(() -> { for (int id : new int[] { KeyEvent.KEY_PRESSED, KeyEvent.KEY_TYPED, KeyEvent.KEY_RELEASED })
            a.dispatchEvent(new KeyEvent(a, id, 0, 0, id == KeyEvent.KEY_TYPED ? 0 : KeyEvent.VK_1, '1')); });
        assertEquals("1", a.getText());
        // Controller B must be enabled once controller A holds some text.
        assertTrue(b.isEnabled(), "controller B can be typed with controller A");
        click("Add Storage Array", "Close");
    }

    @Test @Order(10)
    void okOnTheBoxOfAnArrayThatDoesNotAnswerSavesTheStoreAgain() throws Exception
    {
        // Finance goes offline again, which raises the management-error box.
        Files.writeString(s_Dir.resolve("arrays.txt"), ARRAYS.replace("optimal", "offline"));
        await(() -> in("Storage Array Management Error", JButton.class, b -> true));
        // The store's time is taken before OK, so the wait below can see OK write the store again.
        long saved = Files.getLastModifiedTime(s_Dir.resolve("dmvdata_01.bin")).toMillis();
        click("Storage Array Management Error", "OK");
        await(() -> Files.getLastModifiedTime(s_Dir.resolve("dmvdata_01.bin")).toMillis() != saved);
    }

    @Test @Order(11)
    void renameOfAnArrayThatDoesNotAnswerShowsTheFailure() throws Exception
    {
        // Waits until the table shows the name Finance again before selecting it.
        await(() -> names().contains("Finance"));
        select("Finance");
        assertTrue(menu("Edit", "Rename..."));
        fill("Rename Storage Array", "Payroll");
        click("Rename Storage Array", "OK");
        click("Name Storage Array", "Yes");
        // The failure text appears in the rename window's text area; that window is closed, and
        // Cancel then ends the rename.
        close(SwingUtilities.getWindowAncestor(await(() -> in("Rename Storage Array", JTextArea.class, t -> t.getText().contains("does not answer")))));
        click("Rename Storage Array", "Cancel");
    }

    @Test @Order(12)
    void exitWritesTheStoresAndEnds() throws Exception
    {
        // A fresh data folder, so the files checked below can only come from the child process.
        Path dir = Files.createTempDirectory("emw-exit");
        // Same java executable and class path as this JVM, with Exit as the entry point and its
        // output passed through.
        Process exit = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
            System.getProperty("java.class.path"), "-Dzaltevo.datadir=" + dir, Exit.class.getName()).inheritIO().start();
        assertTrue(exit.waitFor(60, TimeUnit.SECONDS));
        // Exit's fallback is exit(2) after 30 s, so an exit value of 0 means Edit > Exit ended the
        // process itself.
        assertEquals(0, exit.exitValue());
        // Both the DMV data store and the preference store must have been written on exit.
        assertTrue(Files.exists(dir.resolve("dmvdata_01.bin")) && Files.exists(dir.resolve("pref_01.bin")));
    }

    static class Exit
    {
        public static void main(String[] args) throws Exception
        {
            MainScreen.main(args);
            // Sets s_Screen in the child process too, since menu reads the menu bar from it.
            s_Screen = await(() -> in("Enterprise", MainScreen.class, w -> true));
            menu("Edit", "Exit");
            // Exit is expected to end the process during this wait; if it does not, the process
            // ends with 2.
            Thread.sleep(30000);
            System.exit(2);
        }
    }

    // Driving the window, on the event thread.

    static void run(Runnable task) throws Exception
    {
        // Blocks until the task has run on the event thread; a failure inside the task comes back
        // as an exception from here.
        SwingUtilities.invokeAndWait(task);
    }

    /**
     * Calls the condition on the event thread up to 150 times, 100 ms apart (about 15 s); null and
     * FALSE mean not yet, and any other value is returned. A condition that throws ends the wait
     * at once instead of being retried.
     */
    static <T> T await(Callable<T> condition) throws Exception
    {
        // A one-slot array lets the event-thread lambda pass the value back out.
        Object[] value = new Object[1];
        for (int i = 0; i < 150; i++, Thread.sleep(100))
        {
            run(() -> { try { value[0] = condition.call(); } catch (Exception e) { throw new RuntimeException(e); } });
            if (value[0] != null && !Boolean.FALSE.equals(value[0]))
                return (T)value[0];
        }
        throw new AssertionError("timed out");
    }

    /** The first component of the type that passes, in the showing windows whose title starts so. */
    static <T> T in(String title, Class<T> type, Predicate<T> test)
    {
        for (Window w : Window.getWindows())
        {
            // Windows that are neither dialogs nor frames get an empty title, so they match only
            // the empty prefix.
            String t = (w instanceof Dialog) ? ((Dialog)w).getTitle() : (w instanceof Frame) ? ((Frame)w).getTitle() : "";
            // Inside a matching window, components must be showing, except menu items, which are
            // found even in closed menus.
            if (w.isShowing() && t.startsWith(title))
                for (Component c : all(w, new ArrayList<>()))
                    if (type.isInstance(c) && (c.isShowing() || c instanceof JMenuItem) && test.test(type.cast(c)))
                        return type.cast(c);
        }
        return null;
    }

    static List<Component> all(Container c, List<Component> found)
    {
        // Depth first, each container before its children; a JMenu's items come from
        // getMenuComponents because they live in its popup, not among its direct children.
        found.add(c);
        for (Component k : (c instanceof JMenu) ? ((JMenu)c).getMenuComponents() : c.getComponents())
            if (k instanceof Container)
                all((Container)k, found);
        return found;
    }

    static void click(String title, String text) throws Exception
    {
        // Waits for a button with exactly this text in a showing window of the title.
        AbstractButton button = await(() -> in(title, AbstractButton.class, b -> text.equals(b.getText())));
        run(() -> button.doClick());
    }

    static void close(Window window) throws Exception
    {
        // Sends the same closing event as the window's close button, so the window's own closing
        // handling runs.
        run(() -> window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING)));
    }

    static void fill(String title, String... texts) throws Exception
    {
        // Waits for a dialog that holds at least one text field.
        JDialog dialog = await(() -> in(title, JDialog.class, d -> all(d, new ArrayList<>()).stream().anyMatch(c -> c instanceof JTextField)));
        run(() -> {
            List<Component> fields = all(dialog, new ArrayList<>());
            fields.removeIf(c -> !(c instanceof JTextField));
            // Texts go into the text fields in tree order; more texts than fields would throw.
            for (int i = 0; i < texts.length; i++)
                ((JTextField)fields.get(i)).setText(texts[i]);
        });
    }

    static void addByAddress(String first, String second) throws Exception
    {
        fill("Add Storage Array", first, second);
        click("Add Storage Array", "Add");
    }

    /** Opens the menu (which sets its items) and chooses the item if enabled; whether it was. */
    static boolean menu(String menu, String item) throws Exception
    {
        boolean[] chosen = new boolean[1];
        run(() -> {
            for (Component c : s_Screen.getJMenuBar().getComponents())
                if (((JMenu)c).getText().equals(menu))
                {
                    ((JMenu)c).setPopupMenuVisible(true);
                    ((JMenu)c).setPopupMenuVisible(false);
                    // Clicks each enabled item with this text; chosen becomes true if any was
                    // clicked, so a disabled or missing item gives false.
                    for (Component i : ((JMenu)c).getMenuComponents())
                        if (i instanceof JMenuItem && ((JMenuItem)i).getText().equals(item) && i.isEnabled())
                        {
                            chosen[0] = true;
                            ((JMenuItem)i).doClick();
                        }
                }
        });
        return chosen[0];
    }

    static void choose(File file) throws Exception
    {
        // The empty prefix matches any showing dialog or frame.
        JFileChooser chooser = await(() -> in("", JFileChooser.class, c -> true));
        run(() -> { chooser.setSelectedFile(file); chooser.approveSelection(); });
    }

    static void key(int code) throws Exception
    {
        JTable table = s_Screen.getDeviceView().getDeviceTable();
        // Only a KEY_PRESSED event, sent straight to the table, so keyboard focus is not needed.
        run(() -> table.dispatchEvent(new KeyEvent(table, KeyEvent.KEY_PRESSED, 0, 0, code, KeyEvent.CHAR_UNDEFINED)));
    }

    static boolean deleteKey()
    {
        // A non-null binding means the Delete action is registered.
        return s_Screen.getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
                       .get(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0)) != null;
    }

    static List<String> names()
    {
        List<String> names = new ArrayList<>();
        JTable table = s_Screen.getDeviceView().getDeviceTable();
        // Column 0 holds each row's name, read in the table's current order.
        for (int r = 0; r < table.getRowCount(); r++)
            names.add(table.getValueAt(r, 0).toString());
        return names;
    }

    static int row(String name)
    {
        // -1 when no row has that name.
        return names().indexOf(name);
    }

    static Object cell(String name, int column)
    {
        // null when the row is missing, which await treats as not yet.
        return row(name) < 0 ? null : s_Screen.getDeviceView().getDeviceTable().getValueAt(row(name), column);
    }

    static void select(String name) throws Exception
    {
        // Selects exactly the one row with that name.
        run(() -> s_Screen.getDeviceView().getDeviceTable().setRowSelectionInterval(row(name), row(name)));
    }

    /** Opens the popup menu at the row: its items, each with + when enabled, - when not. */
    static List<String> popup(JComponent c, int row) throws Exception
    {
        List<String> items = new ArrayList<>();
        run(() -> {
            // A right-button press flagged as a popup trigger, at x 20 and y = row * 18 + 5.
            c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, 0, 20, row * 18 + 5, 1, true, MouseEvent.BUTTON3));
            // Reads the menu items of the popup now on the selected menu path.
            for (MenuElement e : MenuSelectionManager.defaultManager().getSelectedPath())
                for (Component k : ((JPopupMenu)e).getComponents())
                    if (k instanceof JMenuItem)
                        items.add(((JMenuItem)k).getText() + (k.isEnabled() ? "+" : "-"));
            // Clearing the selected path closes the popup again.
            MenuSelectionManager.defaultManager().clearSelectedPath();
        });
        return items;
    }

    static List<String> tips()
    {
        List<String> tips = new ArrayList<>();
        // Only visible labels count; each label's tooltip is the message it stands for.
        for (Component c : s_Screen.m_HealthPanel.getComponents())
            if (c.isVisible())
                tips.add(((JLabel)c).getToolTipText());
        return tips;
    }
}
