/*
 * Builds the embedded mail-server settings form from AlertManager values in initComponents: one
 * column holding the sender address field, the mail server field and an edit-contact link. The
 * contact text and include-contact flag are kept in a JTextArea and JCheckBox that this class
 * creates but does not place in its layout. getContactPanel builds an EditContactInformationPanel
 * that copies those held values into its own controls and writes them back only when updateModel
 * runs. initComponents must have run before getContactPanel, because the contact panel reads the
 * sender field and the held controls.
 */
package zaltevo.samworks.alerts;

import zaltevo.dmv.AlertManager;
import zaltevo.dmv.AlertUIMailServerPanel;
import zaltevo.shared.UserInterfaceConstants;
import zaltevo.v0950api09.shared.FixedLengthDocument;
import zaltevo.v0950api09.shared.HyperlinkButton;
import zaltevo.v0950api09.shared.wizard.ContentPanel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.UnknownHostException;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class EmbeddedAlertMailServerPanel extends AlertUIMailServerPanel
	implements UserInterfaceConstants {

	/**
	 * Fixed height in pixels of the contact scroll pane; its width comes from the sender field's
	 * minimum width instead.
	 */
	private static final int CONTACT_SCROLLPANE_HEIGHT = 150;
	/**
	 * Assigned only in initComponents; the link carries EDIT_CONTACT_ACTION, and its handlers come
	 * from addListenerForContactButton.
	 */
	protected HyperlinkButton m_EditContactButton;

	public static String EDIT_CONTACT_ACTION = "editContacts";

	public EmbeddedAlertMailServerPanel(Window owner, AlertManager alertManager) {
		super(owner,alertManager);
	}

	/**
	 * Result and any UnknownHostException come entirely from the superclass.
	 */
	public boolean setMailServerGlobalValues() throws UnknownHostException {
		return super.setMailServerGlobalValues();
	}

	public void mailServerRequestFocus() {
		m_MailServerTextField.requestFocus();
	}

	/**
	 * Initial focus goes to the sender field, the first field in the column, while
	 * mailServerRequestFocus targets the server field.
	 */
	public Component getInitialFocusComponent() {
		return m_MailSenderTextField;
	}

	/**
	 * Must follow initComponents, since the link field is null until then.
	 */
	public void addListenerForContactButton(ActionListener listener) {
		m_EditContactButton.addActionListener(listener);
	}

	/**
	 * Each call builds a new panel with a fresh copy of the held contact values.
	 */
	public ContentPanel getContactPanel() {
		return new EditContactInformationPanel(this);
	}

	protected void initComponents() {

		String senderAddress;
		String mailServer;

		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();

		setLayout(new GridBagLayout());
		setOpaque(false);

		// Both values are read before any field exists; a null is later passed to setText, which
		// leaves the field empty.
		mailServer = m_AlertManager.getMailServerName();
		senderAddress = m_AlertManager.getMailSenderAddr();

		// The sender's e-mail address
		gridBagConstraints1.gridwidth = 1;
		gridBagConstraints1.gridx = 0;
		// gridx 0 with a RELATIVE gridy puts each added component on its own row of a single
		// column, in call order; insets give 12 pixels above a label and 6 between a label and its
		// field.
		gridBagConstraints1.gridy = GridBagConstraints.RELATIVE;
		gridBagConstraints1.weightx = .5;
		gridBagConstraints1.anchor = GridBagConstraints.WEST;
		gridBagConstraints1.insets = new Insets(12, 12, 0, 0);

		JLabel mailSenderLabel = new JLabel(
		    Resource.getString(Resource.MAILSERVER_SENDER_ADDRESS));
		mailSenderLabel.setDisplayedMnemonic(
		    Resource.getChar(Resource.MAILSERVER_SENDER_ADDRESS_EMBEDDED_MNEMONIC));
		add(mailSenderLabel, gridBagConstraints1);

		m_MailSenderTextField = new JTextField();
		mailSenderLabel.setLabelFor(m_MailSenderTextField);
		// The document is installed before setText, because setDocument replaces the field's
		// content and earlier text would be lost.
		m_MailSenderTextField.setDocument(new FixedLengthDocument(MAIL_TEXT_LENGTH));
		m_MailSenderTextField.setColumns(65);
		// The minimum is pinned to the 65-column preferred width so the layout does not squeeze
		// the field when space runs short.
		m_MailSenderTextField.setMinimumSize(
		    m_MailSenderTextField.getPreferredSize());
		m_MailSenderTextField.setText(senderAddress);
		gridBagConstraints1.insets = new Insets(6, 12, 0, 0);
		add(m_MailSenderTextField, gridBagConstraints1);

		// Mail Server IP addres or DNS name
		JLabel detailsLabel = new JLabel(
		    Resource.getString(Resource.MAILSERVER_SMTP_TEXT));
		detailsLabel.setDisplayedMnemonic(
		    Resource.getChar(Resource.MAILSERVER_SMTP_TEXT_EMBEDDED_MNEMONIC));
		gridBagConstraints1.insets = new Insets(12, 12, 0, 0);
		add(detailsLabel, gridBagConstraints1);

		m_MailServerTextField = new JTextField();
		detailsLabel.setLabelFor(m_MailServerTextField);
		m_MailServerTextField.setDocument(new FixedLengthDocument(MAIL_TEXT_LENGTH));
		m_MailServerTextField.setColumns(65);
		m_MailServerTextField.setMinimumSize(
		    m_MailServerTextField.getPreferredSize());
		m_MailServerTextField.setText(mailServer);
		gridBagConstraints1.insets = new Insets(6, 12, 0, 0);
		add(m_MailServerTextField, gridBagConstraints1);

		// //////////////////////////////////////////////////////////////////
		// Set up the hyperlink
		m_EditContactButton =
		    new HyperlinkButton(Resource.getString("EDIT_CONTACT_INFORMATION"));
		m_EditContactButton.setActionCommand(EDIT_CONTACT_ACTION);
		gridBagConstraints1.insets = new Insets(18, 12, 12, 0);
		add(m_EditContactButton, gridBagConstraints1);

		// Contact information is kept here and edited in a separate panel
		m_SenderContactInformation = new JTextArea();
		m_IncludeSenderInfo = new JCheckBox();
		// A null flag means nothing was stored and is treated as selected; otherwise the stored
		// Boolean is used.
		if (m_AlertManager.getIncludeSenderInformation() == null) {
			m_IncludeSenderInfo.setSelected(true);
		}
		else {
			if (m_AlertManager.getIncludeSenderInformation().booleanValue()) {
				m_IncludeSenderInfo.setSelected(true);
			}
			else {
				m_IncludeSenderInfo.setSelected(false);
			}
		}

		// Null contact text falls back to SENDER_CONTACT_DEFAULT_TEXT.
		if (m_AlertManager.getMailSenderContact() == null) {
			m_SenderContactInformation.setText(SENDER_CONTACT_DEFAULT_TEXT);
		}
		else {
			m_SenderContactInformation.setText(
			    m_AlertManager.getMailSenderContact());
		}
	}

	/**
	 * Edits local copies of the outer panel's held contact controls, so the outer panel changes
	 * only when updateModel runs.
	 */
	static class EditContactInformationPanel extends ContentPanel {

		JCheckBox m_LocalIncludeSenderInfo;
		JTextArea m_LocalSenderContactInformation;

		private final EmbeddedAlertMailServerPanel mailServerPanel;

		public EditContactInformationPanel(EmbeddedAlertMailServerPanel mailServerPanel) {
			super(false);
			this.mailServerPanel = mailServerPanel;
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			setLayout(new GridBagLayout());

			m_LocalSenderContactInformation = new JTextArea();
			// The scroll pane is stored on the outer panel, replacing any pane an earlier instance
			// put there.
			mailServerPanel.m_SenderContactScrollPane = new JScrollPane(
			    m_LocalSenderContactInformation);
			m_LocalIncludeSenderInfo = new JCheckBox(
			    Resource.getString(Resource.MAILSERVER_INCLUDE_CONTACT_INFORMATION));
			m_LocalIncludeSenderInfo.setOpaque(false);
			m_LocalIncludeSenderInfo.setMnemonic(
			    Resource.getChar(
			    Resource.MAILSERVER_INCLUDE_CONTACT_INFORMATION_MNEMONIC));

			setFocusedComponent(m_LocalIncludeSenderInfo);

			gridBagConstraints1.gridwidth = 1;
			gridBagConstraints1.gridx = 0;
			gridBagConstraints1.gridy = GridBagConstraints.RELATIVE;
			gridBagConstraints1.weightx = 0.0;
			gridBagConstraints1.weighty = 0.0;
			gridBagConstraints1.anchor = GridBagConstraints.WEST;
			gridBagConstraints1.fill = GridBagConstraints.NONE;
			gridBagConstraints1.insets = new Insets(12, 12, 0, 0);

			add(m_LocalIncludeSenderInfo, gridBagConstraints1);

			m_LocalIncludeSenderInfo.addActionListener(
				new ActionListener() {

					// Unticking disables the area but keeps its text, which updateModel still
					// copies back; validity is fired, as true, only on ticking.
					public void actionPerformed(ActionEvent ep) {
						m_LocalSenderContactInformation.setEnabled(
						    m_LocalIncludeSenderInfo.isSelected());

						if (m_LocalIncludeSenderInfo.isSelected()){
							fireValidityChanged(true);
						}

					}
				});

			JLabel label = new JLabel(
			    Resource.getString("CONTACT_INFORMATION_LABEL"));

			label.setDisplayedMnemonic(
			    Resource.getChar("CONTACT_INFORMATION_LABEL_MNEMONIC"));
			label.setLabelFor(m_LocalSenderContactInformation);

			// Left inset 36 indents the label and area under the check box, which sits at 12.
			gridBagConstraints1.insets = new Insets(12, 36, 0, 0);
			add(label, gridBagConstraints1);

			m_LocalIncludeSenderInfo.setSelected(
			    mailServerPanel.m_IncludeSenderInfo.isSelected());
			m_LocalSenderContactInformation.setEnabled(
			    mailServerPanel.m_IncludeSenderInfo.isSelected());
			m_LocalSenderContactInformation.setText(
			    mailServerPanel.m_SenderContactInformation.getText());
			m_LocalSenderContactInformation.setCaretPosition(0);

			// Width follows the sender field's 65-column minimum and height is 150; preferred is
			// set to the same size, so with fill NONE the pane is laid out at exactly that size
			// when space allows.
			mailServerPanel.m_SenderContactScrollPane.setMinimumSize(
			    new Dimension(mailServerPanel.m_MailSenderTextField.getMinimumSize().width,
			    CONTACT_SCROLLPANE_HEIGHT));

			mailServerPanel.m_SenderContactScrollPane.setPreferredSize(
			    mailServerPanel.m_SenderContactScrollPane.getMinimumSize());

			gridBagConstraints1.insets = new Insets(6, 36, 0, 0);

			add(mailServerPanel.m_SenderContactScrollPane, gridBagConstraints1);
		}

		/**
		 * Copies text and flag back whatever validationOnly is and always returns true, so even a
		 * validation-only call updates the held values.
		 */
		public boolean updateModel(boolean validationOnly) {
			mailServerPanel.m_SenderContactInformation.setText(
			    m_LocalSenderContactInformation.getText());
			mailServerPanel.m_IncludeSenderInfo.setSelected(
			    m_LocalIncludeSenderInfo.isSelected());
			return true;
		}
	}
}
