/*
 * Builds a read-only panel for an unidentified storage array: a title label in row 0 and, below it
 * in row 1, a disabled, transparent 60-column text area listing possible causes. Both cells are
 * anchored top-left with a 12-pixel top inset and do not stretch.
 */
package zaltevo.samworks.gui;

import zaltevo.v0950api09.shared.TextAreaNoFocus;
import zaltevo.v0950api09.shared.wizard.ContentPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;

/**
 *  This is the text content used for unidentified storage arrays.
 */
public class FrameworkEngineUnidentifiedContentPanel extends ContentPanel
{
    public FrameworkEngineUnidentifiedContentPanel(boolean modal)
    {
        super(modal);


        setLayout(new GridBagLayout());
        setOpaque(false);

        JLabel title = new JLabel(Resource.getString("TEXT_SUMMARY_UNIDENTIFIED"));
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(12, 0, 0, 0);

        add(title, gbc);

        TextAreaNoFocus text = new TextAreaNoFocus();
        // Disabled and transparent, so the text reads as static text on the panel background
        // rather than as an editable field.
        text.setEnabled(false);
        text.setOpaque(false);
        text.setColumns(60);
        text.setText(Resource.getString("TEXT_SUMMARY_UNIDENTIFIED_POSSIBLE_CAUSES"));

        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.NONE;
        // REMAINDER makes the text area the last cell in its row.
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets = new Insets(12, 0, 0, 0);

        add(text, gbc);

    }
}
