package zaltevo.dmv;

import zaltevo.dmv.internal.SADeviceNode;
import zaltevo.v0950api09.shared.BackgroundTask;
import zaltevo.v0950api09.shared.BackgroundTaskComplete;
import zaltevo.v0950api09.shared.ConfirmationBox;
import zaltevo.v0950api09.shared.MessageBox;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Handle the start and stop locate of a storage array.
 * A confirmation dialog is displayed for the user to manually stop locate.
 */
public class TALPLocate implements ActionListener, BackgroundTaskComplete {
    private Window m_Parent;

    private SADeviceNode m_SADeviceNode;

    // holder to manipulating arrays
    TALPArrayManager m_ArrayManager;

    private ConfirmationBox m_StopLocateConfirmationBox;

    /**
     * Default constructor
     *
     * @param parent Window that dialog is on top of
     * @param deviceNode SADeviceNode that array facade code is needed
     */
    public TALPLocate(Window parent, SADeviceNode deviceNode){
        m_Parent = parent;
        m_SADeviceNode = deviceNode;
        // Each TALPLocate owns its own TALPArrayManager for this one array. The facade it holds is
        // released after stop, or on a start failure.
        m_ArrayManager = new TALPArrayManager(deviceNode);
    }

    /**
     * Start to locate storage array 
     *
     */
    public void locateStorageArray(){
        try {
            // The busy window is shown before the task starts. Both done and handleException hide
            // it, so it is closed on success and on failure.
            m_ArrayManager.displayBusyWindow(true, m_Parent);

            new BackgroundTask(this){
                public void performOp() throws Exception {
                    m_ArrayManager.startLocateStorageArray();
                }
            }.start();
        } catch (Exception ex) {
            // Rethrows checked exceptions from the task setup unchanged without declaring them.
            // Failures inside performOp reach handleException instead.
            throw sneakyThrow(ex);
        }
    }

    /**
     * Call back from Background Task when the operation is done.
     */
    public void done(){
        m_ArrayManager.displayBusyWindow(false, m_Parent);
        // The stop prompt is only shown after the start succeeded. The facade stays held until the
        // user stops locate.
        displayStorageArrayLocateStop();
    }

    /**
     * Call back from Background Task when an exception occurs.
     */
    public void handleException(Exception e){
        m_ArrayManager.displayBusyWindow(false, m_Parent);
        m_ArrayManager.displayException(e, m_Parent, 
                SalsaResource.getString("OPERATION_START_LOCATE"));
        // After a failed start the facade is released here, because no stop dialog will be shown
        // to release it.
        m_ArrayManager.releaseStorageArrayFacade();
    }

    /**
     * Handle all actions that may occur
     *
     * @param e ActionEvent from the action
     */
    public void actionPerformed(ActionEvent e){
        Object obj = e.getSource();
        // Only the stop locate box is answered. Any other source is ignored.
        if (obj == m_StopLocateConfirmationBox){
            // if is it stop locate dialog
            stopLocate(m_StopLocateConfirmationBox);
        }
    }

    /**
     * Put up dialog for user to click to stop locate
     *
     */
    private void displayStorageArrayLocateStop(){
        m_StopLocateConfirmationBox = new ConfirmationBox(m_Parent,  
                                                        SalsaResource.getString("LOCATE_SA_TITLE"),  
                                                        SalsaResource.getString("LOCATE_SA_TEXT"),  
                                                        SalsaResource.getIcon(this.getClass(), "ICON_LOCATE"), 
                                                        MessageBox.OK, 
                                                        MessageBox.DEFAULT_FIRST);
        m_StopLocateConfirmationBox.setActionListener(this);
        m_StopLocateConfirmationBox.setVisible(true);
    }

    /**
     * Stop locate the select storage array
     *
     * @param cb the confirmation box (dialog) that send the stop locate call
     */
    private void stopLocate(ConfirmationBox cb){
        try {
            // The confirmation box is the callback target, so it gets done or the exception, not
            // this object. The facade is released whether or not stopping succeeds.
            BackgroundTask op = new BackgroundTask(cb){
                public void performOp() throws Exception {
                    try {
                        m_ArrayManager.stopLocateStorageArray();
                    } finally {
                        m_ArrayManager.releaseStorageArrayFacade();
                    }
                }
            };
            op.start();
        } catch (Exception ex) {
            throw sneakyThrow(ex);
        }
    }

    /**
     * Rethrows the given throwable unchanged without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
