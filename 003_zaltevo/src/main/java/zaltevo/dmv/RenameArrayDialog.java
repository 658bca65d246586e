package zaltevo.dmv;

import zaltevo.dmv.internal.SADeviceNode;
import zaltevo.v0950api09.sam.main.RenameStorageArrayContentPanel;
import zaltevo.v0950api09.shared.MessageBox;
import zaltevo.v0950api09.shared.ParentModalDialog;
import zaltevo.v0950api09.shared.wizard.AbstractDialogPanelWithCompletePanel;
import zaltevo.v0950api09.shared.wizard.DialogPanel;
import zaltevo.v0950api09.shared.BackgroundTask;
import zaltevo.v0950api09.shared.BackgroundTaskComplete;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;

import javax.help.HelpBroker;
import javax.swing.UIManager;

/**
 * Two-step dialog for renaming a storage array. The name is collected into a shared data model and
 * written through TALPArrayManager.
 */
public class RenameArrayDialog extends AbstractDialogPanelWithCompletePanel
{

	private static final String HELPTOPIC = "rename_sa";

	private SADeviceNode m_Node;
	private TALPArrayManager m_ArrayManager;
	/**
	 * The content panel writes the entered name into this map under the key "Name", which
	 * performCommitAction reads.
	 */
	private HashMap m_DataModel = new HashMap(1);
	private RenameStorageArrayContentPanel m_ContentPanel;

	public RenameArrayDialog(SADeviceNode node, HelpBroker broker) {
		super(DialogPanel.OK_CANCEL, false);
		
		m_Node = node;

		this.setTitle(SalsaResource.getString("TITLE_RENAME_ARRAY"));

		//	Setup the help id and add the help button
		this.setHelpID(HELPTOPIC);
		this.addHelpButton(broker);

		String name = m_Node.getName();

		// The localized "unnamed" placeholder is shown as an empty field, so it is never committed
		// as a real name.
		if( name.equals( SalsaResource.getString( "NODE_UNNAMED_NAME" ) ) )
			name = "";
			
		m_ContentPanel = new RenameStorageArrayContentPanel( m_DataModel, name, true );
		
 		//	Setup the prompt and add the data entry panel
		this.setContentPanel( m_ContentPanel );
	}
	
	public void performCommitAction() throws Exception
	{
		String name = ( String )m_DataModel.get( "Name" );
		
		// A new manager is created on each commit and released in close(), or in handleException
		// when the commit fails, which keeps the storage array facade from staying held.
		m_ArrayManager = new TALPArrayManager(m_Node);

		m_ArrayManager.nameStorageArray(name);
		
	}

    /*
     *  Shows the failure over the dialog, which stays open to try again or cancel
     */
	protected void handleException(Exception e)
	{
		// The facade is released here, as the next commit opens a new one.
		m_ArrayManager.releaseStorageArrayFacade();
		super.handleException(e);
	}

	 /*
	  * Releases the storage array facade before closing the dialog
	  */
  	public void close()
  	{
		// The manager is null if the dialog closes before a commit, so the facade is released only
		// when one was actually opened.
		if ( m_ArrayManager != null )
		{
			m_ArrayManager.releaseStorageArrayFacade();
		}
  		super.close();
  	}	

	/*
	 *  Builds the rename warning box; the dialog is closed when the box is answered No.
	 */
	protected ParentModalDialog createConfirmationDialog() {
		final MessageBox msgBox = 
            new MessageBox( this.getParentWindow(),
                            SalsaResource.getString( "TITLE_NAME_ARRAY" ),
                            SalsaResource.getString( "MESSAGE_NAME_ARRAY_WARN" ),
                            UIManager.getIcon( "OptionPane.warningIcon" ),
                            MessageBox.YES_NO,
                            11 );

		msgBox.addWindowListener( new WindowAdapter() {
			public void windowClosed( WindowEvent e ) {
				if( msgBox.getResponse() == MessageBox.RESPONSE_NO )
					close();
			}
		});

		return msgBox;
	}

	/*
	 *  Renames the storage array in the background using the trimmed text of the content panel
	 */
	class RenameArrayTask
	extends BackgroundTask {

	RenameArrayTask(BackgroundTaskComplete complete)
	    throws Exception {

	    super(complete);
	}

	public void performOp() throws Exception {
	    m_ArrayManager.nameStorageArray( m_ContentPanel.getText().trim() );
	}
    }
}
