/*
 * Builds the SNMP alert destination form and wraps it in a dialog whose commit saves without
 * closing. Instances come only from getAsDialogPanel, which nests the form in a fixed-size
 * ContentPanel and hands both to SnmpDialogPanel. The dialog keeps the form so performCommitAction
 * can ask it for changes and save them. initComponents lays out a note, a community field
 * defaulting to "public", a destination field with an Add button, and a table of configured
 * destinations with Delete and Validate beside it, each in an explicit grid cell.
 */
package zaltevo.samworks.alerts;

import zaltevo.dmv.AlertManager;
import zaltevo.dmv.AlertUISNMPPanel;
import zaltevo.dmv.SalsaResource;
import zaltevo.dmv.internal.DomainNode;
import zaltevo.shared.UserInterfaceConstants;
import zaltevo.v0950api09.shared.DataStoreException;
import zaltevo.v0950api09.shared.FixedLengthDocument;
import zaltevo.v0950api09.shared.wizard.ContentPanel;
import zaltevo.v0950api09.shared.wizard.DialogPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 *
 * EmbeddedAlertSnmpPanel is a class that create panel to get input for add snmp alerts for a node.
 *
 */

public class EmbeddedAlertSnmpPanel extends  AlertUISNMPPanel
	implements UserInterfaceConstants{

	/**
	 * Private, so the form is reachable only wrapped in a dialog through getAsDialogPanel.
	 */
	private EmbeddedAlertSnmpPanel(Window owner, DomainNode nodeConfig,
	    AlertManager alertManager){
		super(owner, nodeConfig, alertManager);
	}

	public static DialogPanel getAsDialogPanel(Window owner, DomainNode nodeConfig,
		AlertManager alertManager, boolean embedded) {

		EmbeddedAlertSnmpPanel snmpPanel = new EmbeddedAlertSnmpPanel(owner,
		    nodeConfig, alertManager);

		// The wrapper receives the community field as it stands once the constructor has returned.
		ContentPanel wrapperPanel = new ContentPanel(snmpPanel, embedded,
		    snmpPanel.m_SNMPCommunityTextField);

		// Minimum and maximum are both pinned to the preferred size computed now, so the wrapper
		// keeps that size however the dialog is resized.
		wrapperPanel.setMinimumSize(wrapperPanel.getPreferredSize());
		wrapperPanel.setMaximumSize(wrapperPanel.getPreferredSize());
		wrapperPanel.setOpaque(false);
		wrapperPanel.setHelpString("faq_tools_snmp");

		// The dialog gets OK and Cancel buttons and the same embedded flag as the wrapper.
		return new SnmpDialogPanel(snmpPanel, DialogPanel.OK_CANCEL,
		    wrapperPanel, embedded);
	}

	/**
	 * initComponents initializes UI components
	 */
	protected void initComponents() {

		GridBagConstraints gridBagConstraints1; // Used for layout

		setLayout(new GridBagLayout());
		setOpaque(false);

		// Setup the initial panel

		JLabel hints = new JLabel();
		hints.setText(Resource.getString(Resource.SNMP_NOTE));

		// Label Note
		gridBagConstraints1 = new GridBagConstraints();
		// Rows are explicit: 0 note across three columns, 1 and 2 community label and field, 3 and
		// 4 destination label and field with Add in column 1, 5 table label, 6 to 8 the table with
		// Delete at row 6 and Validate at row 7.
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.gridwidth = 3;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		// Only this cell has nonzero weightx; every later cell sets 0, so spare width is given out
		// through the columns the note spans.
		gridBagConstraints1.weightx = 1.0;
		gridBagConstraints1.weighty = 0;
		add(hints, gridBagConstraints1);

		// SNMP Community
		JLabel communityLabel = new JLabel(SalsaResource.getString(
		    "COMMUNITY_NAME"));
		communityLabel.setDisplayedMnemonic(
		    SalsaResource.getChar(
		    "COMMUNITY_LABEL_MNEMONIC"));

		// Each cell gets fresh constraints, so no setting such as insets or gridwidth carries over
		// from the cell before.
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.gridwidth = 2;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.weightx = 0;
		gridBagConstraints1.weighty = 0;
		gridBagConstraints1.insets = new Insets(12, 0, 0, 0);
		add(communityLabel, gridBagConstraints1);

		m_SNMPCommunityTextField = new JTextField();
		// The length-limited document is installed before the default text is set, so "public" is
		// entered through it.
		m_SNMPCommunityTextField.setDocument(new FixedLengthDocument(COMMUNITY_TEXT_LENGTH));
		communityLabel.setLabelFor(m_SNMPCommunityTextField);

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 2;
		gridBagConstraints1.gridwidth = 1;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.weightx = 0;
		gridBagConstraints1.weighty = 0;
		gridBagConstraints1.insets = new Insets(6, 0, 0, 0);
		add(m_SNMPCommunityTextField, gridBagConstraints1);
		// "public" is the customary SNMP community name.
		m_SNMPCommunityTextField.setText("public");

		// SNMP Destination
		JLabel destinationLabel = new JLabel(
		    Resource.getString(Resource.SNMP_DESTINATION_LABEL));
		destinationLabel.setDisplayedMnemonic(
		    Resource.getChar(
		    Resource.SNMP_DESTINATION_LABEL_MNEMONIC));

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 3;
		gridBagConstraints1.gridwidth = 2;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.weightx = 0;
		gridBagConstraints1.weighty = 0;
		gridBagConstraints1.insets = new Insets(12, 0, 0, 0);
		add(destinationLabel, gridBagConstraints1);

		m_SNMPDestinationTextField = new JTextField();
		m_SNMPDestinationTextField.setDocument(new FixedLengthDocument(DESTINATION_TEXT_LENGTH));

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 4;
		gridBagConstraints1.gridwidth = 1;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.weightx = 0;
		gridBagConstraints1.weighty = 0;
		gridBagConstraints1.insets = new Insets(6, 0, 0, 0);
		add(m_SNMPDestinationTextField, gridBagConstraints1);
		// Null clears the field, so the destination starts empty.
		m_SNMPDestinationTextField.setText(null);
		destinationLabel.setLabelFor(m_SNMPDestinationTextField);

		// Add button
		m_SNMPAddButton = new JButton();
		m_SNMPAddButton.setText(SalsaResource.getString("BUTTON_ADD"));
		m_SNMPAddButton.setMnemonic(
		    SalsaResource.getChar("ALERT_ADD_BUTTON_MNEMONIC"));
		// Add, Delete and Validate all start disabled; nothing in this method enables them.
		m_SNMPAddButton.setEnabled(false);

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 4;
		gridBagConstraints1.gridwidth = 1;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.weightx = 0;
		gridBagConstraints1.weighty = 0;
		gridBagConstraints1.insets = new Insets(6, 12, 0, 0);
		add(m_SNMPAddButton, gridBagConstraints1);

		// Configured Destinations
		JLabel configuredDestLabel = new JLabel(
		    SalsaResource.getString("CONFIGURED_SNMP_ADDRESS"));

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 5;
		gridBagConstraints1.gridwidth = 2;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.weightx = 0;
		gridBagConstraints1.weighty = 0;
		gridBagConstraints1.insets = new Insets(12, 0, 0, 0);
		add(configuredDestLabel, gridBagConstraints1);

		// buildSNMPTable is inherited; the pane and its viewport are made non-opaque so the panel
		// background shows through.
		JScrollPane scrollTable = buildSNMPTable();

		scrollTable.getViewport().setOpaque(false);
		scrollTable.setOpaque(false);

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 6;
		gridBagConstraints1.gridwidth = 1;
		// gridheight 3 spans rows 6 to 8, letting the Delete and Validate buttons in column 1 sit
		// beside the table.
		gridBagConstraints1.gridheight = 3;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.weightx = 0;
		gridBagConstraints1.weighty = 0;
		gridBagConstraints1.insets = new Insets(6, 0, 0, 0);
		add(scrollTable, gridBagConstraints1);

		configuredDestLabel.setDisplayedMnemonic(
		    SalsaResource.getChar("SNMP_CONFIGURED_ALERTS_MNEMONIC"));
		// m_SNMPTable is read here, after buildSNMPTable has run.
		configuredDestLabel.setLabelFor(m_SNMPTable);

		m_SNMPDeleteButton = new JButton();
		m_SNMPDeleteButton.setText(SalsaResource.getString("BUTTON_DELETE"));
		m_SNMPDeleteButton.setMnemonic(
		    SalsaResource.getChar("ALERT_DELETE_BUTTON_MNEMONIC"));
		m_SNMPDeleteButton.setEnabled(false);

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 6;
		gridBagConstraints1.gridwidth = 1;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.weightx = 0;
		gridBagConstraints1.weighty = 0;
		gridBagConstraints1.insets = new Insets(6, 12, 0, 0);
		add(m_SNMPDeleteButton, gridBagConstraints1);

		m_SNMPValidateButton = new JButton();
		m_SNMPValidateButton.setText(SalsaResource.getString("BUTTON_VALIDATE"));
		m_SNMPValidateButton.setMnemonic(
		    SalsaResource.getChar("ALERT_VALIDATE_BUTTON_MNEMONIC"));
		m_SNMPValidateButton.setEnabled(false);

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 7;
		gridBagConstraints1.gridwidth = 1;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.weightx = 0;
		gridBagConstraints1.weighty = 0;
		gridBagConstraints1.insets = new Insets(6, 12, 0, 0);
		add(m_SNMPValidateButton, gridBagConstraints1);

		// NOTE this button is never added to the panel
		m_SNMPReplaceButton = new JButton();
	}

	/**
	 * Commits save the SNMP form in place and report the outcome in an embedded message while the
	 * dialog stays open.
	 */
	private static class SnmpDialogPanel extends EmbeddedAlertDialogPanel {

		private final EmbeddedAlertSnmpPanel snmpPanel;

		private SnmpDialogPanel(EmbeddedAlertSnmpPanel snmpPanel, int buttons, ContentPanel
		    mainPanel, boolean embedded) {
			super(buttons, mainPanel, embedded );
			this.snmpPanel = snmpPanel;
		}

		/**
		 * Saving happens only when the form reports changes: saveData(true) runs and the saved
		 * message follows, but a DataStoreException skips that message and goes to
		 * handleDataStoreException. With no changes, the not-saved message is shown and nothing is
		 * written.
		 */
		public void performCommitAction() {

		 // Never close this dialog on a commit
		 setCloseOnSuccess(false);

		 if (snmpPanel.isDataChanged()){
			try {
			   snmpPanel.saveData(true);
			   displayEmbeddedMessageBox(Resource.getString(Resource.SNMP_CONFIRM_SAVED), "");
			 }
			 catch (DataStoreException exc){
				handleDataStoreException(exc);
			 }
		   }
		   else {
			  displayEmbeddedMessageBox(Resource.getString(
			     Resource.SNMP_CONFIRM_NOT_SAVED), "");
		   }
		}
	}

}
