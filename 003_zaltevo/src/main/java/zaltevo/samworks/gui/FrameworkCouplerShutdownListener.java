package zaltevo.samworks.gui;

import zaltevo.dmv.internal.DeviceCouplerShutdownEvent;
import zaltevo.dmv.internal.DeviceCouplerShutdownListener;
import zaltevo.dmv.internal.SADeviceNode;
import zaltevo.samworks.engine.FrameworkDevice;
import zaltevo.samworks.uiframework.ActionHandlerFramework;
import zaltevo.shared.DeviceCoupler;
import zaltevo.trace.Trace;
import zaltevo.v0950api09.shared.MessageBox;

import java.awt.Window;
import java.text.MessageFormat;

import javax.swing.ComboBoxModel;
import javax.swing.SwingUtilities;

/**
 * This class listens for when the deviceCoupler is shutdown, and
 * processes the event in such a way that framework can function
 * properly as if nothing happened.
 */
public class FrameworkCouplerShutdownListener implements DeviceCouplerShutdownListener
{
    ActionHandlerFramework m_Framework;
    ComboBoxModel m_ActionHandlerModel;
    /**
     * Set to the event's flag each time the selected device shuts down.
     */
    boolean m_HasManagementClass = false;
    FrameworkDevice m_FrameworkDevice;
    SADeviceNode m_StorageArray;

    public FrameworkCouplerShutdownListener(ActionHandlerFramework framework)
    {
        m_Framework = framework;
    }


    /**
     * When the DeviceCoupler for a given storage array shuts down,
     * we must:
     *    1. Notify the user that the status of this storage array has changed
     *    2. Mark its FrameworkDevice as a deactivated FrameworkDevice
     *    3. If the FrameworkDevice is the currently selected one, we must update
     *          the framework's GUI to reflect this.
     * @param e DeviceCouplerShutdownEvent to be processed.
     */
    public void deviceCouplerShutdown(DeviceCouplerShutdownEvent e)
    {
        SADeviceNode deviceCouplerNode = null;
        SADeviceNode deviceNode = null;
        FrameworkDevice foundFrameworkDevice = null;

        // The event source is assumed to be an SADeviceNode; another source type throws
        // ClassCastException.
        m_StorageArray = (SADeviceNode) e.getSource();
        DeviceCoupler deviceCoupler = e.getDeviceCoupler();


        if (Trace.isTracing(21))
        {
            Trace.printf(21, "DeviceCouplerShutdownEvent received for %s\n", m_StorageArray.getName());
        }

        // The Source will be the SADeviceNode
        // First, get the FrameworkDevice that the SADeviceNode maps to
        m_ActionHandlerModel = m_Framework.getActionHandlerModel();

        // Assumes a device is selected; a null selection throws NullPointerException on the next
        // line.
        m_FrameworkDevice = (FrameworkDevice) m_ActionHandlerModel.getSelectedItem();

        // Only type 1 devices carry an SADeviceNode, so other types never match the shutdown
        // array.
        if (m_FrameworkDevice.getFrameworkDeviceType() == FrameworkDevice.FRAMEWORKDEVICE_NODE_TYPE_SADEVICE_NODE)
        {
            deviceNode = (SADeviceNode) m_FrameworkDevice.getDeviceNode();
        }

        /**
         * Then, if the device is the currently selected one, update the
         * framework GUI, and access the activate method on the FrameworkDevice
         */
        if (deviceNode != null && m_StorageArray.equals(deviceNode))
        {
            m_HasManagementClass = e.isNewManagementClassAvailable();
            // The message box is posted to the event dispatch thread so this listener can carry on
            // to the coupler shutdown without blocking.
            SwingUtilities.invokeLater(new ShutdownMsgBoxRunnable(m_StorageArray,
                                                                  e.isNewManagementClassAvailable()));

            //Remember the old FD is idle so that it can be active in necessary
            //If not, the activate method in FD will not work and nothing visible can happen
            m_FrameworkDevice.setFirmwareChanged();
        }

        // The coupler is shut down for every event, whether or not the array was selected.
        deviceCoupler.shutdown();


        /**
         * Once this is all done and processed, set the FrameworkDevice to be a deactivated Framework Device.
         */
        for (int i = 0; i < m_ActionHandlerModel.getSize(); i++)
        {
            FrameworkDevice fd = (FrameworkDevice) m_ActionHandlerModel.getElementAt(i);

            if (fd.getFrameworkDeviceType() == FrameworkDevice.FRAMEWORKDEVICE_NODE_TYPE_SADEVICE_NODE)
            {
                // deviceCouplerNode is not reset per item, so a non-type-1 device after a match
                // candidate reuses the previous node value.
                deviceCouplerNode = (SADeviceNode) fd.getDeviceNode();
            }

            if (deviceCouplerNode != null && m_StorageArray.equals(deviceCouplerNode))
            {
                foundFrameworkDevice = fd;
                break;
            }
        }

        // The device is cleared even when it is not the selected one; if no model entry maps to
        // the array nothing happens.
        if (foundFrameworkDevice != null)
            foundFrameworkDevice.clearDeviceCouplerAndService();
    }

    private class ShutdownMsgBoxRunnable implements Runnable
    {
        SADeviceNode m_StorageArray;
        boolean m_HasManagementClass;


        public ShutdownMsgBoxRunnable(SADeviceNode storageArray, boolean hasManagementClass)
        {
            m_StorageArray = storageArray;
            m_HasManagementClass = hasManagementClass;
        }

        public void run()
        {
            if (Trace.isTracing(21))
            {
                Trace.printf(21, "FrameworkCouplerShutdownListener opening msg box for %s\n", m_StorageArray.getName());
            }
            // The framework stays disabled while the modal box is shown, then is re-enabled after
            // it closes.
            m_Framework.setEnabled(false);
            ShutdownMsgBox msgBox;
            Object[] messageArgs = new Object[1];

            messageArgs[0] = m_StorageArray.getName();

            if (m_HasManagementClass)
            {
                msgBox = new ShutdownMsgBox(
                        FrameworkCouplerShutdownListener.this,
                        m_Framework,
                        Resource.getString("TITLE_SHUTDOWN_FRAMEWORK_NEED_REFRESH"),
                        MessageFormat.format(Resource.getString("MESSAGE_SHUTDOWN_FRAMEWORK_NEED_REFRESH"),
                                             messageArgs));
            }
            else
            {
                msgBox = new ShutdownMsgBox(
                        FrameworkCouplerShutdownListener.this,
                        m_Framework,
                        Resource.getString("TITLE_SHUTDOWN_FRAMEWORK_MANAGEMENT_SOFTWARE_INCOMPATIBLE"),
                        MessageFormat.format(Resource.getString("MESSAGE_SHUTDOWN_FRAMEWORK_MANAGEMENT_SOFTWARE_INCOMPATIBLE"),
                                             messageArgs));

            }
            msgBox.setVisible(true);
            m_Framework.setEnabled(true);
        }


    };

    private static class ShutdownMsgBox extends MessageBox
    {
        private String m_Title;
        private final FrameworkCouplerShutdownListener owner;

        public ShutdownMsgBox(FrameworkCouplerShutdownListener owner,
                              Window parent,
                              String title,
                              String message)
        {
            super(parent, title, message, MessageBox.WARNING, MessageBox.OK, MessageBox.DEFAULT_FIRST);

            this.owner = owner;
            m_Title = title;
        }

        protected void closeWindow()
        {
            super.closeWindow();

            // The box kind is recognised by its title, so the refresh title must stay identical to
            // the one used when the box was built.
            if (m_Title.equals(Resource.getString("TITLE_SHUTDOWN_FRAMEWORK_NEED_REFRESH")))
            {
                // Reads the outer listener's current device at close time, which may differ from
                // the one that was selected when the box opened.
                owner.m_FrameworkDevice.activate();
            }
        }
    }



}
