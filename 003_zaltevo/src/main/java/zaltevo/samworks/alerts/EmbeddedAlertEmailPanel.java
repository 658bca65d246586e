/*
 * Lays out the recipient section of the alert e-mail dialog by overriding initComponents of
 * AlertUIEmailPanel: an address field with an Add button, a recipient table in a scroll pane, and
 * Validate and Remove buttons beside the table. The assigned fields and the table builder come
 * from the superclass. Column 0 holds the labels, the field and the table; column 1 holds the
 * buttons.
 */
package zaltevo.samworks.alerts;

import zaltevo.dmv.AlertManager;
import zaltevo.dmv.AlertUIEmailPanel;
import zaltevo.dmv.SalsaResource;
import zaltevo.dmv.internal.DomainNode;
import zaltevo.shared.UserInterfaceConstants;
import zaltevo.v0950api09.shared.FixedLengthDocument;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class EmbeddedAlertEmailPanel extends AlertUIEmailPanel implements
		UserInterfaceConstants {
	public EmbeddedAlertEmailPanel(Window parent, DomainNode node,
			AlertManager manager, EmbeddedAlertMailServerPanel serverPanel) {
		super(parent, node, manager, serverPanel);
	}

	protected void initComponents() {
		setLayout(new GridBagLayout());
		setOpaque(false);
		// One constraints object is reused for every add, so the fill HORIZONTAL and weightx 1.0
		// set below apply to every component, and each add must reset gridx, gridy, gridwidth and
		// gridheight as needed.
		GridBagConstraints c = new GridBagConstraints();
		// add email address label
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 2;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.insets = new Insets(0, 12, 0, 0);
		JLabel emailAddressLabel = new JLabel(Resource.getString(Resource.EMAIL_ADDRESS_TEXT));
		emailAddressLabel.setDisplayedMnemonic(Resource.getChar(Resource.EMAIL_ADDRESS_TEXT_MNEMONIC));
		// The row and width set just above are overridden before the label is added, so it lands
		// in row 1 spanning three columns.
		c.gridy = 1;
        c.gridwidth = 3;
        c.insets = new Insets(12,12,0,0);
        add(emailAddressLabel, c);
        
		// add email address box
		m_EmailAddressTextField = new JTextField();
		m_EmailAddressTextField.setDocument(new FixedLengthDocument(EMAIL_ADDRESS_TEXT_LENGTH));
		m_EmailAddressTextField.setColumns(65);
		// Pinning the minimum to the 65-column preferred size stops GridBagLayout from shrinking
		// the field when space is short.
		m_EmailAddressTextField.setMinimumSize(m_EmailAddressTextField.getPreferredSize());
		c.gridy = 2;
		c.gridwidth = 1;
		c.insets = new Insets(6,12,0,0);
		add(m_EmailAddressTextField, c);
		emailAddressLabel.setLabelFor(m_EmailAddressTextField);

		// add "Add" button
		m_EmailAddButton = new JButton();
		m_EmailAddButton.setText(SalsaResource.getString("BUTTON_ADD"));
		m_EmailAddButton.setMnemonic(SalsaResource.getChar("ALERT_ADD_BUTTON_MNEMONIC"));
		// Add, Validate and Remove all start disabled, and this method never enables them.
		m_EmailAddButton.setEnabled(false);
		c.gridx = 1;
		c.gridy = 2;
		c.insets = new Insets(6,12,0,12);
		add(m_EmailAddButton, c);
		
		// add email table label
		JLabel emailTableLabel = new JLabel(Resource.getString("RECIPIENT_TABLE_LABEL"));
		emailTableLabel.setDisplayedMnemonic(Resource.getChar("RECIPIENT_TABLE_LABEL_MNEMONIC"));
		
		
		// gridx goes back to 0 because the Add button moved it to column 1.
		c.gridx = 0;
		c.gridy = 3;
		c.gridwidth = 3;
		c.insets = new Insets(12,12,0,0);
		add(emailTableLabel, c);

		JScrollPane emailTableScrollPane = buildEmailTable();
		// add email table
		
		emailTableScrollPane.getViewport().setOpaque(false);
		emailTableScrollPane.setOpaque(false);
		emailTableScrollPane.setPreferredSize(new Dimension(EMAIL_SCROLL_PANE_WIDTH, EMAIL_SCROLL_PANE_HEIGHT));
		// Minimum and maximum are pinned to the preferred size built from EMAIL_SCROLL_PANE_WIDTH
		// and EMAIL_SCROLL_PANE_HEIGHT.
		emailTableScrollPane.setMinimumSize(emailTableScrollPane.getPreferredSize());
		emailTableScrollPane.setMaximumSize(emailTableScrollPane.getPreferredSize());
		emailTableLabel.setLabelFor(emailTableScrollPane);
		c.gridy = 4;
		c.gridwidth = 1;
		// The table spans rows 4 to 6, so the Validate and Remove buttons in rows 4 and 5 sit
		// beside it.
		c.gridheight = 3;
		c.insets = new Insets(6,12,12,0);
		add(emailTableScrollPane, c);

		// add "validate" button
		m_EmailValidateButton = new JButton();
		m_EmailValidateButton.setText(SalsaResource.getString("BUTTON_VALIDATE"));
		m_EmailValidateButton.setMnemonic(SalsaResource.getChar("ALERT_VALIDATE_BUTTON_MNEMONIC"));
		m_EmailValidateButton.setEnabled(false);
		c.gridx = 1;
		c.gridy = 4;
		c.gridwidth = 1;
        // gridheight must go back to 1, or the button would inherit the table's three-row span.
        c.gridheight = 1;
		c.insets = new Insets(6,12,0,12);
		add(m_EmailValidateButton, c);

		// add remove button
		m_EmailDeleteButton = new JButton();
		m_EmailDeleteButton.setText(Resource.getString("BUTTON_REMOVE"));
		m_EmailDeleteButton.setMnemonic(Resource.getChar("BUTTON_REMOVE_MNEMONIC"));
		m_EmailDeleteButton.setEnabled(false);
		c.gridx = 1;
		c.gridy = 5;
        c.gridwidth = 1;
        c.gridheight = 1;
		c.insets = new Insets(6,12,0,12);
		add(m_EmailDeleteButton, c);

		// add replace button
		m_EmailReplaceButton = new JButton();
	}
}
