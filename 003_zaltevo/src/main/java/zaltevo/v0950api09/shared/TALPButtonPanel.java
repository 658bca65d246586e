/*
 * Builds one task entry: a left-aligned link button with an icon and a mnemonic on top, and a
 * non-focusable, wrapped description below. Callers listen for clicks through addActionListener,
 * which forwards to the link button, or reach the button itself through getTALPButton.
 */
package zaltevo.v0950api09.shared;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * One task of a task panel: a link button with an icon, and a line describing the task below it.
 */
public class TALPButtonPanel extends JPanel
{
    private final JButton m_Button;

    public TALPButtonPanel(String title, String description, char mnemonic, Icon icon)
    {
        super(new BorderLayout(0, 2));
        setOpaque(false);
        m_Button = new HyperlinkButton(title, icon);
        m_Button.setMnemonic(mnemonic);
        m_Button.setHorizontalAlignment(SwingConstants.LEFT);
        m_Button.setIconTextGap(6);
        add(m_Button, BorderLayout.NORTH);

        TextAreaNoFocus text = new TextAreaNoFocus(description);
        // Indents the description by the icon width plus the 6-pixel icon-text gap so it starts
        // under the button text, for example a 16-pixel icon gives a 22-pixel indent.
        int indent = (icon == null ? 0 : icon.getIconWidth() + 6);
        text.setBorder(BorderFactory.createEmptyBorder(0, indent, 0, 0));
        add(text, BorderLayout.CENTER);
        // Left alignment keeps this entry flush with the others in a vertical BoxLayout parent
        // such as the group panel.
        setAlignmentX(Component.LEFT_ALIGNMENT);
    }

    public JButton getTALPButton()
    {
        return m_Button;
    }

    /**
     * Listeners hear only clicks on the link button; the panel itself fires no action events.
     */
    public void addActionListener(ActionListener listener)
    {
        m_Button.addActionListener(listener);
    }
}
