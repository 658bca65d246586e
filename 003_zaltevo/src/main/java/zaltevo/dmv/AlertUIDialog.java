package zaltevo.dmv;

import zaltevo.dmv.internal.DmvDataStore;
import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.internal.InternalResource;
import zaltevo.dmv.util.ExceptionHandler;
import zaltevo.trace.Trace;
import zaltevo.v0950api09.sam.util.BackgroundTaskAdapter;
import zaltevo.v0950api09.shared.BackgroundTask;
import zaltevo.v0950api09.shared.BackgroundTaskComplete;
import zaltevo.v0950api09.shared.DataStoreException;
import zaltevo.v0950api09.shared.MessageBox;
import zaltevo.v0950api09.shared.ParentModalDialog;
import zaltevo.v0950api09.shared.TextAreaNoFocus;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.UnknownHostException;
import java.text.MessageFormat;

import javax.help.HelpBroker;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This is the main dialog class for alert configuration.
 * It is constructed with three tabs: the m_MailServerPanel, the m_EmailPanel
 * and the m_SNMPPanel.
 */
public class AlertUIDialog extends ParentModalDialog implements BackgroundTaskComplete, ChangeListener
{
    /**
     * Tab index constants must match the insertTab order in the constructor; stateChanged picks
     * help topics by index.
     */
    private static final int MARGIN = 10;
    private static final int TABPANE_INDEX_MAIL_SERVER = 0;
    private static final int TABPANE_INDEX_EMAIL = 1;
    private static final int TABPANE_INDEX_SNMP = 2;

    AlertUIMailServerPanel  m_MailServerPanel = null;
    private AlertUIEmailPanel       m_EmailPanel;
    private AlertUISNMPPanel        m_SNMPPanel;
	JTabbedPane 	m_TabbedPane;
    private JButton         m_DialogOKButton;
    private JButton         m_DialogCancelButton;
    private JButton         m_DialogHelpButton = new JButton();
    private HelpBroker  m_Broker;

	// For the mail server settings
    private SetAlertEntryThread     m_SetAlertEntryThread = null;
    private AlertManager            m_AlertManager = null;
    private DomainNode              m_ThisNode = null;

    /**
     * The constructor for AlertUIDialog.
     * 
     * @param i_Broker The helpbroker instance used for help within this dialog.
     * @param i_Parent The parent window of this dialog.
     * @param i_Node The node to represent.
     * @param i_AlertManager The AlertManager object to get/set the mail server settings.
     */
    public AlertUIDialog( HelpBroker i_Broker, Window i_Parent, DomainNode i_Node, AlertManager i_AlertManager )
    {
        super( i_Parent );

        // Extra width, in pixels, by which the widest of the e-mail and SNMP tabs overflows the
        // dialog; stays 0 if both fit.
        int slop = 0;
        m_ThisNode = i_Node;
        m_Broker = i_Broker;
        
        m_AlertManager = i_AlertManager;

		setTitle( SalsaResource.getString( "TITLE_ADD_EDIT_ALERTS_DIALOG" ) );

        Container contentPane = getContentPane();
        contentPane.setLayout( new BorderLayout() );
        
        setSize( 570, 590 );

        // Use the top north panel for the text.
        JPanel northPanel = new JPanel();
	    northPanel.setLayout( new BoxLayout( northPanel, BoxLayout.Y_AXIS ) );
	    // Put space around the title, since tabbed pane is full to edges.
	    northPanel.setBorder( BorderFactory.createEmptyBorder( MARGIN+5, MARGIN+5, 0, MARGIN+5 ) );
        
        // Create a no focus Text Area to display some information about
        // alerts.
        TextAreaNoFocus infoText = new TextAreaNoFocus();
        infoText.setText( SalsaResource.getString( "ALERT_INFO_TEXT" ) );
        infoText.setBackground( northPanel.getBackground() );
        // this is necessary to ensure proper label positioning within a panel:
        infoText.setAlignmentX( Component.LEFT_ALIGNMENT );
        northPanel.add( infoText );
        contentPane.add( "North", northPanel );
        
        JPanel middlePanel = new JPanel( new GridBagLayout() );
        contentPane.add( "Center", middlePanel );

        // Use tabbed pane for center.
        m_TabbedPane = new JTabbedPane();
		m_TabbedPane.addChangeListener( this );
        GridBagConstraints middleConstraints = new GridBagConstraints();
        middleConstraints.gridx = GridBagConstraints.RELATIVE;
        middleConstraints.weightx = 1.0;
        middleConstraints.weighty = 1.0;
        middleConstraints.fill = GridBagConstraints.BOTH;
        middleConstraints.gridwidth = GridBagConstraints.REMAINDER;
        middleConstraints.insets = new Insets( MARGIN+5, MARGIN+5, MARGIN, MARGIN+5 );
                
        middlePanel.add( m_TabbedPane, middleConstraints );
       
        // Setup the mail server panel...
        m_MailServerPanel = new AlertUIMailServerPanel( this, m_AlertManager );
        m_TabbedPane.insertTab( SalsaResource.getString( "TAB_MAIL_SERVER" ), null,
        	m_MailServerPanel, null, TABPANE_INDEX_MAIL_SERVER );
                
        // Setup the e-mail panel
        m_EmailPanel = new AlertUIEmailPanel( this, m_ThisNode, m_AlertManager, m_MailServerPanel );
        m_TabbedPane.insertTab( SalsaResource.getString( "TAB_EMAIL" ), null,
        	m_EmailPanel, null, TABPANE_INDEX_EMAIL );
       
        // Setup the SNMP panel
        m_SNMPPanel = new AlertUISNMPPanel( this, m_ThisNode, m_AlertManager );
        m_TabbedPane.insertTab( SalsaResource.getString( "TAB_SNMP" ), null,
        	m_SNMPPanel, null, TABPANE_INDEX_SNMP );

        // Setup the button panel
        JPanel  buttonPanel = new JPanel();
        buttonPanel.setLayout( new FlowLayout(  FlowLayout.CENTER, 20, 12 ) );
        contentPane.add( buttonPanel, "South" );
        
        m_DialogOKButton = new JButton();
        buttonPanel.add( m_DialogOKButton );
        m_DialogCancelButton = new JButton();
        buttonPanel.add( m_DialogCancelButton );
        m_DialogHelpButton = new JButton();
        m_DialogHelpButton.setMnemonic( SalsaResource.getChar( "ALERT_GUI_HELP_MNEMONIC" ) );
        buttonPanel.add( m_DialogHelpButton );
        
        m_DialogOKButton.setText( SalsaResource.getString( "BUTTON_OK" ) );
        m_DialogCancelButton.setText( SalsaResource.getString( "BUTTON_CANCEL" ) );
        m_DialogHelpButton.setText( SalsaResource.getString( "BUTTON_HELP" ) );

        // Add listeners
        setAlertDialogListeners();

        // Set the help broker to display the global help
        m_Broker.enableHelpKey( getRootPane(), "alert_global", null );
        m_Broker.enableHelpOnButton( m_DialogHelpButton, "alert_global", null );
        
        // Usable width inside the tab insets, e.g. 570 - 2*15 = 540; a tab preferring 600 gives
        // slop 60 and a width of 630.
        int preferredSize = getSize().width - 2*(MARGIN+5);
        int tabSize = m_EmailPanel.getPreferredSize().width;
        if ( tabSize > preferredSize )
        {
        	int overflow = tabSize - preferredSize;
        	if ( overflow > slop )
        	{
        		slop = overflow;
        	}
        }
        tabSize = m_SNMPPanel.getPreferredSize().width;
        if ( tabSize > preferredSize )
        {
        	int overflow = tabSize - preferredSize;
        	if ( overflow > slop )
        	{
        		slop = overflow;
        	}
        }
        
        // Adjust for slop.
        setSize( getSize().width + slop, getSize().height );
    }

    /**
     * Overridden method. Nothing is done here.
     */
    public void done()
    {
    }
        
    /**
     * This method is called by exceptions in the AlertUI dialog.
     * It uses the generic Exception Handler methods to display an appropriate
     * error message.
     * 
     * @param e - the Exception whos error message is shown
     */
    public void handleException( Exception e )
    {
		MessageBox msgbox;
    	String message = "";
    	if ( e instanceof DataStoreException )
        {
            Object[] msgParam =
            {
                DmvDataStore.getFileName(),
                DmvDataStore.getBackupFileName(),
            };

            message = MessageFormat.format( InternalResource.getString( "DATA_STORE_ERROR" ), msgParam );

            // Shows the data store file and its backup file name in the message.
            msgbox = new MessageBox( null, SalsaResource.getString( "TITLE_DATASTORE_WRITE_ERROR" ), message,
                MessageBox.ERROR, MessageBox.OK, MessageBox.DEFAULT_FIRST );
            msgbox.setVisible( true );
        }
        else
        {
            ExceptionHandler.showDialog(  null, e, e.toString(),
                SalsaResource.getString( "TITLE_ADD_EDIT_ALERTS_DIALOG" ) );
        }
    }

	/**
	 * This is the ChangeListener method for the tab selection change.
     * The mail server tab uses the global help, the other tabs use the
     * edit help.
	 * @param e - the change event object
	 */    
    public void stateChanged( ChangeEvent e )
    {
		// Index 0 is the mail server tab and uses the global help topic; tabs 1 and 2 use the edit
		// topic.
		if ( ( (JTabbedPane)(e.getSource())).getSelectedIndex() == TABPANE_INDEX_MAIL_SERVER )
		{
			//if the focus is on the mail server tab or defaults to the mail 
			//server tab
			if ( m_Broker != null )
      	       {
           		m_Broker.enableHelpKey( getRootPane(), "alert_global", null );
           		m_Broker.enableHelpOnButton( m_DialogHelpButton, "alert_global", null );
            	}
		}
		else 
		{
			//otherwise we are on tab one: Email or tab two: SNMP
			if ( m_Broker != null )
                	{
           		m_Broker.enableHelpKey( getRootPane(), "alert_edit", null );
           		m_Broker.enableHelpOnButton( m_DialogHelpButton, "alert_edit", null );
            	}
		}
    }

	/**
	 * Add listeners to various dialog compoents. The listeners include
     * the button listeners for OK and Cancel, and the AlertUIWIndowListener
     * for the main dialog.
	 */
    private void setAlertDialogListeners()
    {
        AlertDialogButtonListener buttonListener = new AlertDialogButtonListener();

        m_DialogOKButton.addActionListener( buttonListener );
        m_DialogCancelButton.addActionListener( buttonListener );
        
        addWindowListener( new AlertUIWindowListener( this ) );
    }    

    /**
     * Handle the OK button by first checking integrity of the mail server
     * settings.  If the mail server settings are incomplete
     * then we open a message box to prompt the user to continue or go fill in
     * fields.  If the settings are complete we go ahead and set the mail
     * server settings, which then launches the SetAlertEntryThread.
     */
    private void handleOkButton()
    {
        // Incomplete mail settings ask the user first; response 14 saves anyway, any other
        // response returns to the mail server tab and focuses the empty field.
        if ( !m_MailServerPanel.validateData() )
        {
            MessageBox msgBox = new MessageBox ( this, SalsaResource.getString( "ALERT_NO_GLOBAL_INPUT_TITLE" ),
                SalsaResource.getString( "ALERT_NO_GLOBAL_INPUT_OPTIONS" ), MessageBox.WARNING, 
				MessageBox.YES_NO, MessageBox.DEFAULT_FIRST );
            
            // The choice is acted on when the box closes, so the decision is read from the box
            // after it is dismissed.
            msgBox.addWindowListener( new WindowAdapter() 
            {
                public void windowClosed( WindowEvent e )
                {
                    if( ( ( MessageBox )e.getSource() ).getResponse() == MessageBox.RESPONSE_YES )
                    {
                        setMailServerSettings();
                    }
                    else
                    {
						m_TabbedPane.setSelectedComponent( m_MailServerPanel );
                        m_MailServerPanel.setFocusOnEmptyField();
                    }
                }
            } );
            msgBox.setVisible( true );
        }
        else
        {
            setMailServerSettings();
        }
    } // end handleOkButton()

    /**
     * Sets the mail server settings in a background task and, if they are
     * valid, launches the SetAlertEntryThread.
     */
    final void setMailServerSettings()
    {
        try
        {
            // Applying the mail settings can do a host lookup, so it runs as a background task
            // rather than on the event thread.
            new BackgroundTaskAdapter( this )
            {
                public void passwordCancel()
                {
                    if ( Trace.isTracing( 79 ) )
                    {
                        Trace.println( 79, "Received a Password Cancel call in the BackgroundTask for " +
                            "setting Alerts Settings into the AlertManager. This method should never be reached." );
                    }
                }

                public void handleException( Exception e )
                {
                    Trace.println( 79, "Error occurred while trying to set Mail settings into the " +
                        "AlertManager." );
                }

                public void displayError( Exception e )
                {
                    if ( e instanceof UnknownHostException )
                       {
                          MessageBox msgBox = new MessageBox( m_MailServerPanel.m_Parent, SalsaResource.getString( "ALERT_GLOBAL_SETTINGS_TITLE" ), SalsaResource.getString( "SMTP_MAILSERVER_UNKNOWNHOST" ), MessageBox.WARNING, MessageBox.OK, MessageBox.DEFAULT_FIRST );
                          // The close listener is added after setVisible; if the box is modal, it
                          // is only added after the box has closed.
                          msgBox.setVisible( true );
                          msgBox.addWindowListener( new WindowAdapter()
                          {
                             public void windowClosed( WindowEvent e )
                             {
                                m_MailServerPanel.m_MailServerTextField.requestFocus();
                             }
                          } );
                       }
                    else
                       super.displayError( e );
                }

                public void performOp() throws Exception
                {
                    // If the global settings are valid: set them into the AlertManager.
                    if ( m_MailServerPanel.setMailServerGlobalValues() )
                    {
                        // Only valid global settings lead to saving the entries and closing the
                        // dialog; otherwise the dialog stays open.
                        launchSetAlertEntryThread();
                    }
                    else // otherwise the user has chosen to go fill out / edit
                    {    // fields so set the focus at the top.
                        // Focus changes go through invokeLater because performOp runs off the
                        // event thread.
                        SwingUtilities.invokeLater( new Runnable() { public void run() { m_MailServerPanel.setInitialFocus(); } } );
                    }
                }
            }.start();
        }
        catch ( UnknownHostException e )
        {
            // Passed on unchecked, the method declares no exceptions.
            throw rethrowUnchecked( e );
        }
    } // end setMailServerSettings()
    
    /**
     * Starts the thread that saves the alert entries and closes the dialog.
     */
    final void launchSetAlertEntryThread()
    {
        // The dialog is both the thread's owner and its completion callback; done() does nothing.
        m_SetAlertEntryThread = new SetAlertEntryThread( this, this );
        m_SetAlertEntryThread.setName( "SetAlertEntryThread" );
        m_SetAlertEntryThread.start();
        // The dialog closes right after the thread starts, so the save continues after the dialog
        // is gone and cannot show it.
        callClose();
    }
    
    /**
     * Lets the mail server panel handle the cancel, then closes the dialog.
     */
    private void handleCancelButton()
    {
        m_MailServerPanel.handleCancelButton();
        callClose();
    }

    private void callClose()
    {
        closeWindow();
    }

    /**
     * T is inferred as an unchecked type at the call site, so the checked exception is thrown
     * without being wrapped.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked( Throwable thrown ) throws T
    {
        throw (T) thrown;
    }

	/********** AlertDialogButtonListener ************************/
	/**
	 * AlertDialogButtonListener implementation via inner class.
	 */
    private class AlertDialogButtonListener implements ActionListener
	{
		public void actionPerformed( ActionEvent e )
		{
    	    Object obj = e.getSource();

	        if( obj == m_DialogOKButton )
 	       {
				handleOkButton();
			}
    	    else if( obj == m_DialogCancelButton )
		{
				handleCancelButton();
			}
		}
	}
    // end class AlertDialogButtonListener

	/***************** AlertUIWindowListener ********************/
	/**
	 * AlertUIWindowListener implementation via inner class.
     * Window opened listener follows.
	 */
    private static class AlertUIWindowListener extends WindowAdapter 
	{
        private final AlertUIDialog dialog;
		// Makes sure that the focus is always at the start of the dialog
		
		private AlertUIWindowListener( AlertUIDialog i_Dialog )
		{
		    dialog = i_Dialog;
		}
		
        /* (non-Javadoc)
         * @see java.awt.event.WindowAdapter#windowOpened(java.awt.event.WindowEvent)
         */
        public void windowOpened( WindowEvent e )
        {
            // Places focus at the start of the mail server tab each time the window opens.
            dialog.m_MailServerPanel.setInitialFocus();
        }
    }
    //end AlertUIWindowListener

	/************************ SetAlertEntryThread *******************/
	/**
	 * Performs a background task and sets the
	 * email and snmp destinations into the AlertManager.
	 */
    private static class SetAlertEntryThread extends BackgroundTask
	{
	    private final AlertUIDialog dialog;

		public SetAlertEntryThread( AlertUIDialog i_Dialog, BackgroundTaskComplete callback )
		{
            super( callback );
		    dialog = i_Dialog;
		}
        
        /**
         * Saves both panels, then stores the globals or flushes the node provider.
         */
        public void performOp() throws Exception
        {
            // Both panels are saved before any changed flag is read.
            dialog.m_EmailPanel.saveData( false );
            dialog.m_SNMPPanel.saveData( false );
        	// Changed global settings go through setAlertGlobals; otherwise the node provider is
        	// flushed only if the e-mail or SNMP data changed. Nothing is written when nothing
        	// changed.
        	if ( dialog.m_MailServerPanel.isDataChanged() )
        	{
        		dialog.m_AlertManager.setAlertGlobals();
        	}
        	else if ( dialog.m_EmailPanel.isDataChanged() || dialog.m_SNMPPanel.isDataChanged() )
        	{
        	       AlertManager.m_NodeProvider.flush();
        	}
        }
    }
    // end class SetAlertEntryThread
}
//end class AlertUIDialog
