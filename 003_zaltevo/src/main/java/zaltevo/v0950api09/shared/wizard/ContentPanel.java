package zaltevo.v0950api09.shared.wizard;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;

/**
 * The content of a DialogPanel. It carries its help topic and the component to focus first, tells
 * its dialog panel when its input becomes valid or not (which enables the OK button), and moves
 * its input into the model on commit (updateModel).
 */
public class ContentPanel extends JPanel
{
    private String m_HelpString = null;
    private Component m_FocusedComponent = null;
    private DialogPanel m_DialogPanel = null;

    /**
     * @param modal  as the callers pass it (true for content shown in the framework window); the
     *               panel is built the same either way
     */
    public ContentPanel(boolean modal)
    {
    }

    /**
     * Wraps a panel, focusing the given component first.
     */
    public ContentPanel(JPanel content, boolean modal, Component focusedComponent)
    {
        // The modal flag is not kept, so both constructors build the same panel.
        this(modal);
        setLayout(new BorderLayout());
        add(content, BorderLayout.CENTER);
        m_FocusedComponent = focusedComponent;
    }

    public void setHelpString(String helpString)
    {
        m_HelpString = helpString;
    }

    public String getHelpString()
    {
        return m_HelpString;
    }

    /**
     * The component that gets the keyboard focus when the panel shows.
     */
    public void setFocusedComponent(Component component)
    {
        m_FocusedComponent = component;
    }

    /**
     * DialogPanel.focusFirst reads this and falls back to the dialog's default focus button when
     * it is null.
     */
    Component getFocusedComponent()
    {
        return m_FocusedComponent;
    }

    /**
     * Tells the dialog panel whether the input may be committed.
     */
    public void fireValidityChanged(boolean valid)
    {
        // Until a DialogPanel holds this panel, or after one replaces it, the notice is dropped
        // and the OK button keeps its state.
        if (m_DialogPanel != null)
        {
            m_DialogPanel.validityChanged(valid);
        }
    }

    /**
     * Checks the input and, unless validationOnly, moves it into the model.
     * @return false when the input cannot be committed
     */
    public boolean updateModel(boolean validationOnly)
    {
        // The base panel accepts any input and moves nothing into the model.
        return true;
    }

    /**
     * DialogPanel.setContentPanel sets this, and clears it on the panel it replaces.
     */
    void setDialogPanel(DialogPanel dialogPanel)
    {
        m_DialogPanel = dialogPanel;
    }
}
