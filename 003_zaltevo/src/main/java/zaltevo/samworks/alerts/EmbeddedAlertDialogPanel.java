/*
 * Supplies the shared save-and-report behaviour for embedded alert dialogs: subclasses implement
 * performCommitAction to store their settings and use the two helpers here to report the result.
 * Both helpers defer their work to the event thread with invokeLater and attach a window-closed
 * listener that calls close(), so dismissing either box ends the whole dialog and runs any
 * subclass override of close.
 */
package zaltevo.samworks.alerts;

import zaltevo.dmv.SalsaResource;
import zaltevo.dmv.internal.DmvDataStore;
import zaltevo.dmv.internal.InternalResource;
import zaltevo.trace.Trace;
import zaltevo.v0950api09.shared.DataStoreException;
import zaltevo.v0950api09.shared.MessageBox;
import zaltevo.v0950api09.shared.MessageBoxEmbedded;
import zaltevo.v0950api09.shared.wizard.ContentPanel;
import zaltevo.v0950api09.shared.wizard.DialogPanel;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;

import javax.swing.SwingUtilities;

abstract class EmbeddedAlertDialogPanel extends DialogPanel
{
    public EmbeddedAlertDialogPanel(int cancelMode, ContentPanel contentPanel, boolean animate)
    {
        super(cancelMode, contentPanel, animate);
    }
    
    public EmbeddedAlertDialogPanel(int cancelMode, boolean animate)
    {
        super(cancelMode, animate);  
    }
    
    /**
     * Implemented by each subclass to write its settings; it may throw.
     */
    public abstract void performCommitAction() throws Exception;

    /**
     * Final and does nothing but trace at level 79, so subclasses cannot override it.
     */
    public final void passwordCancel()
    {
        if (Trace.isTracing(79))
          Trace.println(79,"Received a Password Cancel call in the BackgroundTask for setting Alerts Settings into the AlertManager. This method should never be reached.");  
    }

    public final void handleDataStoreException(final DataStoreException e)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                if (Trace.isTracing(79))
                  Trace.println(79, "Error trying to save the Alert settings to the"+
                                                "DataStore.\n" + e.toString());
                // The two file names fill the message's first and second format arguments, so the
                // user sees both the data store file and its backup file name.
                Object[] aryStrings = new Object[2];
                aryStrings[0] = DmvDataStore.getFileName();
                aryStrings[1] = DmvDataStore.getBackupFileName();
                String messageString = 
                    MessageFormat.format(InternalResource.getString("DATA_STORE_ERROR"), aryStrings);
                // A null owner means the error box is not tied to this dialog's window.
                MessageBox msgBox = new MessageBox(null,SalsaResource.getString(
                                                           "TITLE_DATASTORE_WRITE_ERROR"),
                                                   messageString, MessageBox.ERROR, MessageBox.OK, MessageBox.DEFAULT_FIRST);
                msgBox.addWindowListener(new WindowAdapter()
                {
                    public void windowClosed(WindowEvent e)
                    {
                        // Calls the enclosing dialog's close, not a method of the box.
                        close();
                    }
                });
                msgBox.setVisible(true);
            }
        });  
    }
    
    protected final void displayEmbeddedMessageBox(final String message, final String helpTopic)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                MessageBoxEmbedded msgBox = new MessageBoxEmbedded(getParentWindow(), message, MessageBox.OK, MessageBox.DEFAULT_FIRST);
                msgBox.setHelpString(helpTopic);
                msgBox.addWindowListener(new WindowAdapter()
                {
                    public void windowClosed(WindowEvent e)
                    {
                        close();
                    }
                });
                // Shown as a child of this panel rather than as a separate window; the card name
                // is set once the child exists.
                showChild(msgBox, null, false);
                msgBox.setCardName(Resource.getString(Resource.ALERT_CHANGE_COMPLETE));              
            }
        });
    }
}
