/*
 * A wizard page where the user enters a storage array's new name, in a field that starts out
 * holding the given name. Each insert into or removal from the field reports, through
 * fireValidityChanged, whether the trimmed text is non-empty. updateModel applies the same test
 * and, unless it is only validating, puts the trimmed name into the shared map passed to the
 * constructor.
 */
package zaltevo.v0950api09.sam.main;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashMap;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import zaltevo.v0950api09.shared.FixedLengthDocument;
import zaltevo.v0950api09.shared.SharedResource;
import zaltevo.v0950api09.shared.wizard.ContentPanel;

/**
 * Asks for a storage array's new name. A name is required; committed, it goes into the data model
 * under "Name", trimmed.
 */
public class RenameStorageArrayContentPanel extends ContentPanel implements DocumentListener
{
    public static final String NAME_KEY = "Name";
    private static final int MAX_NAME_LENGTH = 30;

    private final HashMap m_DataModel;
    private final JTextField m_NameField;

    public RenameStorageArrayContentPanel(HashMap dataModel, String name, boolean modal)
    {
        super(modal);
        m_DataModel = dataModel;
        setLayout(new GridBagLayout());
        setOpaque(false);

        JLabel label = new JLabel(SharedResource.getString("LABEL_STORAGE_ARRAY_NAME"));
        label.setDisplayedMnemonic(SharedResource.getChar("LABEL_STORAGE_ARRAY_NAME_MNEMONIC"));
        // The 20 is the field's width in columns for layout; the document is built with
        // MAX_NAME_LENGTH.
        m_NameField = new JTextField(new FixedLengthDocument(MAX_NAME_LENGTH), name, 20);
        label.setLabelFor(m_NameField);
        // The listener is added after the field already holds the initial name, so no validity
        // event fires for that text; the first report comes with the first edit.
        m_NameField.getDocument().addDocumentListener(this);

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.WEST;
        // This leaves 12 pixels below the row and 6 pixels between the label and the field.
        gbc.insets = new Insets(0, 0, 12, 6);
        add(label, gbc);
        gbc.gridx = 1;
        // Column 1 takes all spare width, so the field stretches with the panel while the label
        // keeps its preferred size.
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(0, 0, 12, 0);
        add(m_NameField, gbc);
        setFocusedComponent(m_NameField);
    }

    public String getText()
    {
        return m_NameField.getText();
    }

    public boolean updateModel(boolean validationOnly)
    {
        // A name of only spaces trims to empty, so "  " is rejected and the map is left untouched.
        String name = getText().trim();
        if (name.length() == 0)
        {
            return false;
        }
        // With validationOnly true, the check runs without changing the map.
        if (!validationOnly)
        {
            m_DataModel.put(NAME_KEY, name);
        }
        return true;
    }

    public void insertUpdate(DocumentEvent e)
    {
        // For example, typing a single space into an empty field reports false.
        fireValidityChanged(getText().trim().length() > 0);
    }

    public void removeUpdate(DocumentEvent e)
    {
        fireValidityChanged(getText().trim().length() > 0);
    }

    /**
     * Attribute changes leave the text as it was, so validity cannot change here.
     */
    public void changedUpdate(DocumentEvent e)
    {
    }
}
