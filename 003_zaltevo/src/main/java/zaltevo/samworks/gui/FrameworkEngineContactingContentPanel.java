/*
 * Lays out a transparent panel holding a single label with the contacting-array text. The GridBag
 * cell takes all spare width but no extra height, and the label is anchored northwest within the
 * cell. Fill NONE keeps the label at its natural size, with a 12-pixel inset above it.
 */
package zaltevo.samworks.gui;

import zaltevo.v0950api09.shared.wizard.ContentPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;

/**
 *  This is the text content shown while a storage array is being contacted.
 */
public class FrameworkEngineContactingContentPanel extends ContentPanel
{
    public FrameworkEngineContactingContentPanel(boolean modal)
    {
        super(modal);

        setLayout(new GridBagLayout());
        setOpaque(false);

        JLabel title = new JLabel(Resource.getString("TEXT_CONTACTING_STORAGE_ARRAY"));
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(12, 0, 0, 0);

        add(title, gbc);
    }
}
