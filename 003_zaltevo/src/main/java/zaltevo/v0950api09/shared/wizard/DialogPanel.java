package zaltevo.v0950api09.shared.wizard;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.help.HelpBroker;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import zaltevo.samworks.engine.EmbeddedPanel;
import zaltevo.shared.DialogPanelStatusEvent;
import zaltevo.shared.DialogPanelStatusListener;
import zaltevo.shared.FrameworkDialogPanel;
import zaltevo.shared.UserInterfaceConstants;
import zaltevo.v0950api09.shared.BackgroundTask;
import zaltevo.v0950api09.shared.BackgroundTaskComplete;
import zaltevo.v0950api09.shared.MessageBox;
import zaltevo.v0950api09.shared.MessageBoxEmbedded;
import zaltevo.v0950api09.shared.SharedResource;

/**
 * A content panel with a row of buttons below it, shown embedded in the framework window's
 * embedded panel or in a dialog. Buttons are named by their labels. The OK button commits:
 * the content checks and moves its input into the model (ContentPanel.updateModel), then
 * performCommitAction runs in the background; on success the panel closes (unless
 * setCloseOnSuccess(false)), on failure the error is shown. Cancel and Close close the panel.
 *
 * Button sets: OK_CANCEL 2, CLOSE 3, NONE 6 (the subclass adds its own buttons).
 */
public class DialogPanel extends JComponent implements ActionListener, FrameworkDialogPanel, UserInterfaceConstants
{
    /**
     * Any other button set, such as NONE, falls to the default branch and adds no buttons.
     */
    public static final int OK_CANCEL = 2;
    public static final int CLOSE = 3;

    /**
     * Labels double as action commands and map keys, and actionPerformed compares commands against
     * them.
     */
    public static final String OK_LABEL = SharedResource.getString("BUTTON_OK");
    public static final String CANCEL_LABEL = SharedResource.getString("BUTTON_CANCEL");

    /**
     * Children get their own card names ("child1", "child2", ...), so this name stays the
     * content's.
     */
    private static final String CONTENT_CARD = "content";

    private final boolean m_Modal;
    private final JPanel m_Cards = new JPanel(new CardLayout());
    private final JPanel m_ButtonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 6, 0));
    /**
     * Maps action command to button. A second button with the same command replaces the first
     * here, while both stay in the row.
     */
    private final Map m_Buttons = new HashMap();
    /**
     * Holds each button's enabled state from setBusy(true) until setBusy(false) restores it.
     */
    private final Map m_EnabledBeforeBusy = new HashMap();
    private ContentPanel m_ContentPanel = null;
    private int m_ChildCount = 0;

    private String m_Title = "";
    private JButton m_DefaultButton = null;
    private Component m_DefaultFocus = null;
    private boolean m_CloseOnSuccess = true;
    private boolean m_Valid = true;
    private boolean m_Busy = false;

    private Window m_Parent = null;
    private JDialog m_Dialog = null;
    private EmbeddedPanel m_EmbeddedPanel = null;
    /**
     * Keeps close() from running twice, for example after Cancel and then a window close. Each
     * show resets it.
     */
    private boolean m_Closed = false;

    /**
     * @param buttons  the button set
     * @param modal  whether showEmbedded shows a modal dialog when it has no embedded panel
     */
    public DialogPanel(int buttons, boolean modal)
    {
        m_Modal = modal;
        setLayout(new BorderLayout());
        // Only the right and bottom get 12 here; showDialog adds 12 at the top and left, so a
        // dialog has 12 on every side.
        setBorder(BorderFactory.createEmptyBorder(0, 0, 12, 12));
        m_Cards.setOpaque(false);
        m_ButtonPanel.setOpaque(false);
        add(m_Cards, BorderLayout.CENTER);
        add(m_ButtonPanel, BorderLayout.SOUTH);
        switch (buttons)
        {
            case OK_CANCEL:
                // OK becomes the Enter button. Cancel is added after it and lands to its right,
                // since FlowLayout places in add order.
                setDefaultButton(createButton(OK_LABEL, SharedResource.getChar("BUTTON_OK_MNEMONIC")));
                addCancelButton();
                break;
            case CLOSE:
                setDefaultButton(createButton(CLOSE_LABEL, CLOSE_MNEMONIC));
                break;
            default:
                break;
        }
    }

    public DialogPanel(int buttons, ContentPanel contentPanel, boolean modal)
    {
        this(buttons, modal);
        setContentPanel(contentPanel);
    }

    ContentPanel getContentPanel()
    {
        return m_ContentPanel;
    }

    public void setContentPanel(ContentPanel contentPanel)
    {
        if (m_ContentPanel != null)
        {
            // Detached so the old content's fireValidityChanged no longer reaches this panel.
            m_ContentPanel.setDialogPanel(null);
            m_Cards.remove(m_ContentPanel);
        }
        m_ContentPanel = contentPanel;
        // contentPanel must not be null.
        contentPanel.setDialogPanel(this);
        m_Cards.add(contentPanel, CONTENT_CARD);
        ((CardLayout)m_Cards.getLayout()).show(m_Cards, CONTENT_CARD);
    }

    /**
     * Adds a button named by its label to the button row.
     */
    public JButton createButton(String label, char mnemonic)
    {
        JButton button = new JButton(label);
        button.setMnemonic(mnemonic);
        addButton(button);
        return button;
    }

    /**
     * Adds a button to the button row; its action command names it (the label by default).
     */
    public void addButton(JButton button)
    {
        // A missing or empty command becomes the label, which is what actionPerformed and the map
        // key see.
        if (button.getActionCommand() == null || button.getActionCommand().length() == 0)
        {
            button.setActionCommand(button.getText());
        }
        // Every button reports here, but only the OK, Cancel and Close commands act; other buttons
        // need their own listeners.
        button.addActionListener(this);
        m_Buttons.put(button.getActionCommand(), button);
        m_ButtonPanel.add(button);
    }

    public void addCancelButton()
    {
        createButton(CANCEL_LABEL, SharedResource.getChar("BUTTON_CANCEL_MNEMONIC"));
    }

    public void setDefaultButton(JButton button)
    {
        m_DefaultButton = button;
        // Before a dialog exists the button is only stored, and showDialog applies it. An embedded
        // panel sets no root pane default.
        if (getRootPane() != null && m_Dialog != null)
        {
            getRootPane().setDefaultButton(button);
        }
    }

    public void setDefaultButton(String label)
    {
        // An unknown label gives null, which clears the default button.
        setDefaultButton((JButton)m_Buttons.get(label));
    }

    /**
     * The button that gets the keyboard focus when the panel shows, unless the content names a
     * component.
     */
    public void setDefaultFocus(String label)
    {
        // An unknown label gives null, so nothing is focused unless the content names a component.
        m_DefaultFocus = (JButton)m_Buttons.get(label);
    }

    public void setTitle(String title)
    {
        // Null becomes "", since this is the title of the dialog and of the error boxes.
        m_Title = (title == null) ? "" : title;
        if (m_Dialog != null)
        {
            m_Dialog.setTitle(m_Title);
        }
    }

    /**
     * Whether a successful commit closes the panel.
     */
    public void setCloseOnSuccess(boolean closeOnSuccess)
    {
        m_CloseOnSuccess = closeOnSuccess;
    }

    /**
     * The window that shows the panel (the parent for its message boxes), or while it is not
     * shown, the window it was shown over.
     */
    public Window getParentWindow()
    {
        Window window = SwingUtilities.getWindowAncestor(this);
        // After close the panel has left its window, so the window it was shown over serves as the
        // parent.
        return (window != null) ? window : m_Parent;
    }

    public void actionPerformed(ActionEvent e)
    {
        String command = e.getActionCommand();
        // While a commit runs, clicks are ignored, so OK cannot start a second commit.
        if (command == null || m_Busy)
        {
            return;
        }
        if (command.equals(OK_LABEL))
        {
            commit();
        }
        else if (command.equals(CANCEL_LABEL) || command.equals(CLOSE_LABEL))
        {
            close();
        }
    }

    /**
     * Commits the content: checks and moves its input into the model, then runs
     * performCommitAction in the background.
     * @return false when the content's input cannot be committed
     */
    public boolean commit()
    {
        if (m_ContentPanel != null)
        {
            // A check-only pass comes first, so the model changes only when the whole input
            // passes. The second call's result is not used.
            if (!m_ContentPanel.updateModel(true))
            {
                return false;
            }
            m_ContentPanel.updateModel(false);
        }
        // Busy is set before the task starts, so the buttons are disabled and window closing is
        // ignored during the commit.
        setBusy(true);
        new BackgroundTask(new BackgroundTaskComplete()
        {
            public void done()
            {
                // Both outcomes clear busy first, so the buttons are back before the panel closes
                // or the error box shows.
                setBusy(false);
                commitSucceeded();
            }

            public void handleException(Exception e)
            {
                setBusy(false);
                DialogPanel.this.handleException(e);
            }
        })
        {
            public void performOp() throws Exception
            {
                performCommitAction();
            }
        }.start();
        // True means the commit started, not that it succeeded; the outcome arrives via
        // commitSucceeded or handleException.
        return true;
    }

    /**
     * The work of a commit, run off the event thread.
     */
    public void performCommitAction() throws Exception
    {
    }

    /**
     * A commit failed.
     */
    protected void handleException(Exception e)
    {
        displayError(e);
    }

    /**
     * Shows an error in a message box over the panel.
     */
    public void displayError(Exception e)
    {
        String message = e.getLocalizedMessage();
        // An exception without a message shows its toString instead.
        new MessageBox(getParentWindow(), m_Title, message != null ? message : e.toString(),
                       MessageBox.ERROR, MessageBox.OK, MessageBox.DEFAULT_FIRST).setVisible(true);
    }

    /**
     * Shows a child (such as a MessageBoxEmbedded) in place of the content.
     *
     * @param title  the card name shown after the action's name, or null
     * @param showButtons  whether the panel's own buttons stay shown
     */
    public void showChild(Component child, String title, boolean showButtons)
    {
        Component card = child;
        if (child instanceof MessageBoxEmbedded)
        {
            // When the panel is shown as a dialog, m_EmbeddedPanel is null here.
            card = ((MessageBoxEmbedded)child).embed(m_EmbeddedPanel);
        }
        // Each call adds a new card, so earlier children stay in the layout. The third call shows
        // "child3".
        String name = "child" + (++m_ChildCount);
        m_Cards.add(card, name);
        ((CardLayout)m_Cards.getLayout()).show(m_Cards, name);
        m_ButtonPanel.setVisible(showButtons);
        if (m_Dialog != null && !showButtons)
        {
            // With the buttons hidden, Enter must not fire the hidden default button.
            m_Dialog.getRootPane().setDefaultButton(null);
        }
        if (title != null)
        {
            // fireStatus reaches only the embedded panel, so a dialog drops the title.
            fireStatus(new DialogPanelStatusEvent(this, DialogPanelStatusEvent.CARD_NAME, title));
        }
        revalidate();
        repaint();
    }

    public void showEmbedded(Window parent, EmbeddedPanel embeddedPanel, HelpBroker helpBroker)
    {
        if (embeddedPanel == null)
        {
            // Without an embedded panel, the panel shows as a dialog with the constructor's
            // modality.
            showDialog(parent, m_Modal);
            return;
        }
        m_Parent = parent;
        m_EmbeddedPanel = embeddedPanel;
        // Allows showing again after a close.
        m_Closed = false;
        embeddedPanel.addContainer(this);
        embeddedPanel.setVisible(true);
        String help = (m_ContentPanel == null) ? null : m_ContentPanel.getHelpString();
        // An empty help string counts as none.
        if (help != null && help.length() > 0)
        {
            fireStatus(new DialogPanelStatusEvent(this, DialogPanelStatusEvent.HELP_ID, help));
        }
        else
        {
            fireStatus(new DialogPanelStatusEvent(this, DialogPanelStatusEvent.NO_HELP));
        }
        focusFirst();
    }

    public void showDialog(Window parent, boolean modal)
    {
        m_Parent = parent;
        m_Closed = false;
        // DOCUMENT_MODAL blocks only the windows under the same top-level window as the parent.
        m_Dialog = new JDialog(parent, m_Title,
                               modal ? JDialog.ModalityType.DOCUMENT_MODAL : JDialog.ModalityType.MODELESS);
        // The title-bar close goes through windowClosing, so it is ignored while busy and
        // otherwise runs close().
        m_Dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        m_Dialog.addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                if (!m_Busy)
                {
                    close();
                }
            }

            public void windowOpened(WindowEvent e)
            {
                // Focus is requested only once the window has opened; requestFocusInWindow fails
                // while the window is not showing.
                focusFirst();
            }
        });
        JPanel content = new JPanel(new BorderLayout());
        content.setBorder(BorderFactory.createEmptyBorder(12, 12, 0, 0));
        content.add(this, BorderLayout.CENTER);
        m_Dialog.setContentPane(content);
        m_Dialog.getRootPane().setDefaultButton(m_DefaultButton);
        m_Dialog.pack();
        m_Dialog.setLocationRelativeTo(parent);
        // For a modal dialog this call blocks until the dialog closes.
        m_Dialog.setVisible(true);
    }

    /**
     * Closes the panel: the dialog goes, or the panel leaves the embedded panel, which hides.
     */
    public void close()
    {
        if (m_Closed)
        {
            return;
        }
        m_Closed = true;
        if (m_Dialog != null)
        {
            JDialog dialog = m_Dialog;
            // m_Dialog is cleared before dispose, so setTitle and setDefaultButton no longer reach
            // the disposed dialog.
            m_Dialog = null;
            dialog.setVisible(false);
            dialog.dispose();
        }
        if (m_EmbeddedPanel != null)
        {
            EmbeddedPanel panel = m_EmbeddedPanel;
            // NO_HELP is sent while m_EmbeddedPanel is still set, because fireStatus reaches only
            // it.
            fireStatus(new DialogPanelStatusEvent(this, DialogPanelStatusEvent.NO_HELP));
            m_EmbeddedPanel = null;
            panel.removeContainer();
            panel.setActionName("");
            panel.setCardName("");
            panel.setVisible(false);
        }
    }

    /**
     * A commit succeeded.
     */
    void commitSucceeded()
    {
        // With setCloseOnSuccess(false) the panel stays open, and the content remains for another
        // commit.
        if (m_CloseOnSuccess)
        {
            close();
        }
    }

    void validityChanged(boolean valid)
    {
        m_Valid = valid;
        updateOKButton();
    }

    private void setBusy(boolean busy)
    {
        m_Busy = busy;
        setCursor(busy ? Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) : null);
        for (Iterator i = m_Buttons.values().iterator(); i.hasNext();)
        {
            JButton button = (JButton)i.next();
            if (busy)
            {
                // The state is recorded so that a button disabled before the commit stays disabled
                // after it.
                m_EnabledBeforeBusy.put(button, Boolean.valueOf(button.isEnabled()));
                button.setEnabled(false);
            }
            else
            {
                // A button without a record, for example one added while busy, comes back enabled,
                // since remove returns null rather than FALSE.
                button.setEnabled(!Boolean.FALSE.equals(m_EnabledBeforeBusy.remove(button)));
            }
        }
        // While busy, updateOKButton leaves OK disabled. Afterwards OK follows the last reported
        // validity.
        updateOKButton();
    }

    private void updateOKButton()
    {
        JButton ok = (JButton)m_Buttons.get(OK_LABEL);
        // Validity changes during a commit are kept in m_Valid and applied when busy ends.
        if (ok != null && !m_Busy)
        {
            ok.setEnabled(m_Valid);
        }
    }

    private void focusFirst()
    {
        Component focus = (m_ContentPanel == null) ? null : m_ContentPanel.getFocusedComponent();
        if (focus == null)
        {
            focus = m_DefaultFocus;
        }
        if (focus != null)
        {
            focus.requestFocusInWindow();
        }
    }

    private void fireStatus(DialogPanelStatusEvent event)
    {
        // The embedded panel is the only status listener. Without one, events are dropped.
        DialogPanelStatusListener listener = m_EmbeddedPanel;
        if (listener != null)
        {
            listener.panelStatusChanged(event);
        }
    }
}
