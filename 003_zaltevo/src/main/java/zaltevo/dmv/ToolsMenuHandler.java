/*
 * Turns Tools menu commands into work on the array or device selected in the main view's device
 * view. Rescan, refresh and loading a configuration run as AbstractTaskAdapter tasks with a busy
 * window over the main window. Each does its work in performOp and reports in success. Management
 * windows are kept in a static map keyed by node, so a second Manage command on a running window
 * brings it forward. The map entry and the node's running flag are cleared together when that
 * window closes.
 */
package zaltevo.dmv;

import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.internal.SADeviceNode;
import zaltevo.samworks.gui.SimplicityFramework;
import zaltevo.shared.AbstractActionMenuHandler;
import zaltevo.shared.NonVersionedManagementWindow;
import zaltevo.shared.PreferenceStore;
import zaltevo.v0950api09.shared.AbstractTaskAdapter;
import zaltevo.v0950api09.shared.BusyWindow;
import zaltevo.v0950api09.shared.ExtensionFileFilter;
import zaltevo.v0950api09.shared.MessageBox;
import zaltevo.v0950api09.shared.SharedResource;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringWriter;
import java.net.InetAddress;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HexFormat;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

/**
 * Carries out the Tools menu's commands (and those of the popup menus that share them) on the
 * storage array selected in the management window.
 */
public class ToolsMenuHandler extends AbstractActionMenuHandler
{
    /** The version of the user interface library the array management windows run on. */
    private static final String MANAGEMENT_WINDOW_VERSION = "v0950api09";

    /** The open array management windows, by array; shared by every handler. */
    private static final HashMap m_ManagementWindows = new HashMap();

    private MainView m_MainView;
    private DeviceModel m_DeviceModel;
    /**
     * Passed unchanged to the script frame; this class does not read it otherwise.
     */
    private HashMap m_ScriptEngineMap;

    public ToolsMenuHandler(MainView mainView, DeviceModel deviceModel, HashMap scriptEngineMap)
    {
        m_MainView = mainView;
        m_DeviceModel = deviceModel;
        m_ScriptEngineMap = scriptEngineMap;
    }

    private DomainNode getSelectedNode()
    {
        // Only the first selected node is used, even when several are selected.
        return m_MainView.getDeviceView().getSelectedNodes()[0].getDomainNode();
    }

    private Window getWindow()
    {
        return m_MainView.getContainingWindow();
    }

    public void autoDiscover()
    {
        new AutoDiscoveryThread(m_MainView, m_DeviceModel.getNodeProvider()).start();
    }

    /**
     * Asks the host of the selected device for its storage arrays again: the host an array is
     * managed through, or the address of an unidentified device.
     */
    public void rescanDevice()
    {
        // Both values are read on the calling thread before the task starts, so the task works on
        // the node that was selected when the command was given.
        final NodeProvider provider = m_DeviceModel.getNodeProvider();
        final DomainNode node = getSelectedNode();
        new AbstractTaskAdapter(getWindow(), new BusyWindow(getWindow()))
        {
            public void performOp() throws Exception
            {
                // An SADeviceNode is rescanned through its server host. Any other node's world
                // wide name is resolved as a host name or address, and a failed lookup throws out
                // of performOp.
                InetAddress host = (node instanceof SADeviceNode) ? ((SADeviceNode)node).getServerHostIp()
                                                                  : InetAddress.getByName(node.getWorldWideName());
                // The discovery results are merged into the provider's nodes rather than replacing
                // them.
                provider.mergeDiscoveredNodes(provider.discoverDeviceNodes(host));
            }
        }.start();
    }

    /**
     * Contacts the selected array again.
     */
    public void refreshArray()
    {
        final SADeviceNode node = (SADeviceNode)getSelectedNode();
        new AbstractTaskAdapter(getWindow(), new BusyWindow(getWindow()))
        {
            public void performOp()
            {
                m_DeviceModel.getNodeProvider().refreshArray(node);
            }

            public void success()
            {
                // A refresh that completes without throwing can still leave the array
                // unresponsive. Only that case shows a warning, whose Help opens the recovery
                // topic.
                if (node.getStatus() == DomainNode.STATUS_UNRESPONSIVE)
                {
                    MessageBox box = new MessageBox(getWindow(), SharedResource.getString("TITLE_REFRESH_ERROR"),
                        MessageFormat.format(SalsaResource.getString("MESSAGE_REFRESH_UNRESPONSIVE"),
                                             new Object[] { node.getName() }), MessageBox.WARNING, MessageBox.OK_HELP,
                        MessageBox.DEFAULT_FIRST);
                    box.setHelpID(m_MainView.getHelpBroker(), "recover_unresp_SA");
                    box.setVisible(true);
                }
            }
        }.start();
    }

    public void manageDevice()
    {
        manageDevice((SADeviceNode)getSelectedNode());
    }

    /**
     * Opens the array's management window, or brings it to the front when it is open.
     */
    void manageDevice(final SADeviceNode node)
    {
        // A window that is in the map but no longer running is replaced below, so a stale entry
        // does not stop a new window from opening.
        NonVersionedManagementWindow window = (NonVersionedManagementWindow)m_ManagementWindows.get(node);
        if (window != null && window.isRunning())
        {
            ((Window)window).toFront();
            return;
        }
        window = new SimplicityFramework(m_DeviceModel.getNodeProvider(), node, MANAGEMENT_WINDOW_VERSION);
        // The map entry and the running flag are set here and both undone in windowClosed, which
        // keeps them in step.
        m_ManagementWindows.put(node, window);
        node.setManagementAppRunning(true);
        ((Window)window).addWindowListener(new WindowAdapter()
        {
            public void windowClosed(WindowEvent event)
            {
                m_ManagementWindows.remove(node);
                node.setManagementAppRunning(false);
                ((MainScreen)m_MainView).enableKeyboardCommands();
            }
        });
        ((MainScreen)m_MainView).enableKeyboardCommands();
        // The window builds itself later on the event thread, so it is started after that.
        final NonVersionedManagementWindow newWindow = window;
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                // The array's stored preferences are looked up by the bytes of its world wide
                // name, read as hexadecimal.
                newWindow.start(PreferenceStore.getArrayPreferenceHashtable(HexFormat.of().parseHex(node.getWorldWideName())));
            }
        });
    }

    public void locateDevice()
    {
        new TALPLocate(getWindow(), (SADeviceNode)getSelectedNode()).locateStorageArray();
    }

    public void startScriptEngine()
    {
        // Keyboard commands are enabled again after the script frame opens, as after opening a
        // management window.
        new ExecuteScript(m_MainView, m_DeviceModel, m_ScriptEngineMap).startFrame();
        ((MainScreen)m_MainView).enableKeyboardCommands();
    }

    /**
     * Runs a configuration file, a script of array commands, on the selected array.
     */
    public void loadConfiguration()
    {
        final SADeviceNode node = (SADeviceNode)getSelectedNode();
        JFileChooser chooser = new JFileChooser();
        chooser.setFileFilter(new ExtensionFileFilter(
            zaltevo.dmv.scriptframe.Resource.getString("SE_SCRIPT_FILE_FILTER_EXT"),
            zaltevo.dmv.scriptframe.Resource.getString("SE_SCRIPT_FILE_FILTER_DESCRIPTION")));
        // Cancelling or closing the chooser ends the command with nothing run.
        if (chooser.showOpenDialog(getWindow()) != JFileChooser.APPROVE_OPTION)
            return;
        final File file = chooser.getSelectedFile();
        new AbstractTaskAdapter(getWindow(), new BusyWindow(getWindow()))
        {
            public void performOp() throws Exception
            {
                // The engine's output is collected in memory so that it can become the error text.
                StringWriter output = new StringWriter();
                BufferedWriter writer = new BufferedWriter(output);
                BufferedReader reader = new BufferedReader(new FileReader(file));
                try
                {
                    boolean isDone = node.getScriptEngine(reader, writer, false, false).execute(false);
                    // The flush is needed before the output is read, because BufferedWriter holds
                    // back its last text. When execute reports the script unfinished, everything
                    // the engine wrote becomes the IOException's message.
                    writer.flush();
                    if (!isDone)
                        throw new IOException(output.toString());
                }
                finally
                {
                    // The file is closed whether the script finished, stopped early or threw.
                    reader.close();
                }
            }

            public void success()
            {
                // Reached only when performOp returned without throwing; the message names both
                // the file and the array.
                new MessageBox(getWindow(), SalsaResource.getString("TITLE_LOAD_CONFIG"),
                               MessageFormat.format(SalsaResource.getString("MESSAGE_LOAD_CONFIG_DONE"),
                                                    new Object[] { file.getName(), node.getName() }),
                               MessageBox.INFORMATION, MessageBox.OK, MessageBox.DEFAULT_FIRST).setVisible(true);
            }
        }.start();
    }
}
