/*
 * A modeless dialog for switching tracing on and off while the program runs. It lists
 * TRACE_COMPONENTS row for row, preselects the components Trace already traces, and passes the
 * selected ones to Trace.enableComponents with either no file, meaning standard output, or a file
 * picked in a save dialog. Stop calls disableAll. The label under the list is refreshed from Trace
 * after every change, and the folder of a trace file that opened is kept in PreferenceStore for
 * the next choice.
 */
package zaltevo.trace;

import zaltevo.shared.PreferenceStore;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The hidden trace dialog (Ctrl+T in About). The chosen components are traced to standard output
 * or saved to a file; the file chooser opens in the folder used last time.
 */
public class TraceDialog extends JDialog implements ActionListener
{
    private final JList m_ComponentList;
    private final JLabel m_OutputLabel = new JLabel();
    private final JButton m_FileButton = new JButton("Trace to File...");
    private final JButton m_ConsoleButton = new JButton("Trace to Console");
    private final JButton m_StopButton = new JButton("Stop");
    private final JButton m_CloseButton = new JButton("Close");

    public TraceDialog(Window parent)
    {
        super(parent, "Trace", ModalityType.MODELESS);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        // Row i describes TRACE_COMPONENTS[i], and enable relies on this index match to turn
        // selected rows back into component numbers.
        String[] rows = new String[TraceConstants.TRACE_COMPONENTS.length];
        for (int i = 0; i < rows.length; ++i)
        {
            TraceComponent tc = TraceConstants.TRACE_COMPONENTS[i];
            rows[i] = tc.getComponentID() + " - " + tc.getComponentTag() + " - " + tc.getComponentName();
        }
        m_ComponentList = new JList(rows);
        m_ComponentList.setVisibleRowCount(rows.length);

        // Selects the rows of components already being traced, so reopening the dialog shows the
        // current state.
        int[] enabled = Trace.getTrace().getEnabledComponents();
        for (int i = 0; i < TraceConstants.TRACE_COMPONENTS.length; ++i)
        {
            for (int j = 0; j < enabled.length; ++j)
            {
                if (enabled[j] == TraceConstants.TRACE_COMPONENTS[i].getComponentID())
                {
                    m_ComponentList.addSelectionInterval(i, i);
                }
            }
        }

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton[] all = { m_FileButton, m_ConsoleButton, m_StopButton, m_CloseButton };
        for (int i = 0; i < all.length; ++i)
        {
            all[i].addActionListener(this);
            buttons.add(all[i]);
        }

        JPanel content = new JPanel(new BorderLayout(0, 6));
        content.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        content.add(new JLabel("Components to trace (none selected traces all):"), BorderLayout.NORTH);
        content.add(new JScrollPane(m_ComponentList), BorderLayout.CENTER);
        JPanel south = new JPanel(new BorderLayout());
        south.add(m_OutputLabel, BorderLayout.NORTH);
        south.add(buttons, BorderLayout.SOUTH);
        content.add(south, BorderLayout.SOUTH);
        setContentPane(content);
        // With Close as the default button, Enter closes the dialog.
        getRootPane().setDefaultButton(m_CloseButton);
        showOutput();
        pack();
        setLocationRelativeTo(parent);
    }

    public void actionPerformed(ActionEvent e)
    {
        Object source = e.getSource();
        if (source == m_CloseButton)
        {
            dispose();
        }
        else if (source == m_StopButton)
        {
            // The selection is cleared as well, so the list matches Trace having nothing enabled.
            m_ComponentList.clearSelection();
            Trace.getTrace().disableAll();
            showOutput();
        }
        else if (source == m_ConsoleButton)
        {
            enable(null);
        }
        else if (source == m_FileButton)
        {
            PreferenceStore preferences = PreferenceStore.getInstance();
            String dir = null;
            // The store may be absent; then the chooser opens in its default folder and nothing is
            // remembered.
            if (preferences != null)
            {
                dir = (String)preferences.get(PreferenceStore.TRACEDIALOG_DIR_KEY);
            }
            JFileChooser chooser = new JFileChooser(dir);
            // Proposes trace.txt in whatever folder the chooser opened in.
            chooser.setSelectedFile(new File(chooser.getCurrentDirectory(), "trace.txt"));
            if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
            {
                File file = chooser.getSelectedFile();
                // The folder is remembered only when Trace could open the file.
                if (enable(file.getPath()) && preferences != null)
                {
                    preferences.put(PreferenceStore.TRACEDIALOG_DIR_KEY, file.getAbsoluteFile().getParent());
                }
            }
        }
    }

    private boolean enable(String file)
    {
        // Selected row indices map to component numbers; for example, rows 0 and 2 become
        // components 8 and 22.
        int[] rows = m_ComponentList.getSelectedIndices();
        int[] comps = new int[rows.length];
        for (int i = 0; i < rows.length; ++i)
        {
            comps[i] = TraceConstants.TRACE_COMPONENTS[rows[i]].getComponentID();
        }
        try
        {
            Trace.getTrace().enableComponents(comps, file);
        }
        catch (IOException ex)
        {
            // When the file cannot be opened, enableComponents has changed nothing, so the earlier
            // tracing goes on and only the message is shown.
            JOptionPane.showMessageDialog(this, ex.getLocalizedMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // An empty selection made Trace enable every component, so every row is selected to show
        // that.
        if (rows.length == 0)
        {
            m_ComponentList.setSelectionInterval(0, TraceConstants.TRACE_COMPONENTS.length - 1);
        }
        showOutput();
        return true;
    }

    private void showOutput()
    {
        String file = Trace.getTrace().getFileName();
        // The label reflects Trace's actual state rather than the list selection, so it stays
        // correct after a failed call.
        if (Trace.getTrace().getEnabledComponents().length == 0)
        {
            m_OutputLabel.setText("Not tracing.");
        }
        else
        {
            m_OutputLabel.setText(file == null ? "Tracing to the console." : "Tracing to " + file);
        }
    }
}
