/*
 * Specializes the add-arrays dialog with a custom string bundle and registers itself with the node
 * provider as a domain-change listener. Automatic discovery runs an AutoDiscoveryThread that
 * reports into a nested progress panel, and manual adding opens an AddDeviceUI. When nodes are
 * added and the parent is a SimplicityFramework, that frame is told to select the last added
 * entry. The progress panel exposes its bar, label and window to the thread through
 * MainViewProgress. Its Close button stays disabled until operationComplete is called.
 */
package zaltevo.samworks.gui;

import zaltevo.dmv.AddDeviceUI;
import zaltevo.dmv.AutoDiscoveryThread;
import zaltevo.dmv.CustomSalsaResource;
import zaltevo.dmv.DMVProgressBar;
import zaltevo.dmv.DMVProgressLabel;
import zaltevo.dmv.MainViewProgress;
import zaltevo.dmv.SalsaResource;
import zaltevo.dmv.TALPAddArraysDialog;
import zaltevo.dmv.internal.DomainChangeEvent;
import zaltevo.dmv.internal.DomainChangeListener;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.shared.UserInterfaceConstants;
import zaltevo.trace.Trace;
import zaltevo.v0950api09.shared.wizard.ContentPanel;
import zaltevo.v0950api09.shared.wizard.DialogPanel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionListener;

import javax.help.HelpBroker;
import javax.swing.JButton;

/** An extension of the {@link zaltevo.dmv.TALPAddArraysDialog TALPAddArraysDialog} class which allows for
 *  added functionality and visual appearance for the Framework Engine.
 */

public class FrameworkEngineAddArraysDialog extends TALPAddArraysDialog
                                 implements ActionListener,
                                            DomainChangeListener
{

    /**
     * Passed to CustomSalsaResource so this dialog's strings come from this bundle.
     */
    private final static String BUNDLE_NAME = "zaltevo.samworks.gui.CustomDmvStrings";
    private NodeProvider        m_NodeProvider = null;
    private Window              m_Parent = null;
    private HelpBroker          m_HelpBroker = null;


/**
 *
 *  Constructor for the dialog.
 */

    public FrameworkEngineAddArraysDialog(Window        parent,
                                          NodeProvider  nodeProvider,
                                          HelpBroker    helpBroker)
    {
        super(parent, nodeProvider, null, null, helpBroker, new
                                             CustomSalsaResource(BUNDLE_NAME));
        m_Parent = parent;
        m_NodeProvider = nodeProvider;
        m_HelpBroker = helpBroker;
        // Registering in the constructor means domainChanged can be called as soon as the dialog
        // exists.
        m_NodeProvider.addDomainChangeListener(this);
    }


    public void initiateAutoDiscovery()
    {
        // The panel gets this dialog as its owner and m_Parent as the window it reports as its
        // container.
        AutoDiscoveryProgressDialogPanel progressPanel = new AutoDiscoveryProgressDialogPanel(this,
                                                                                              m_Parent);
        progressPanel.setTitle(Resource.getString("ADD_DEVICE_AUTOMATIC"));
        AutoDiscoveryThread autoDiscoveryThread = new AutoDiscoveryThread(progressPanel,
                                                                          m_NodeProvider);
        // The thread is started before the dialog is shown, so discovery runs while the progress
        // panel is visible and feeds it through MainViewProgress.
        autoDiscoveryThread.start();
        progressPanel.showDialog(m_Parent, true);
    }

    /**
     * This routine is called to handle a domain change event.  The event
     * passed indicates the kind of change that occurred in the Nodes
     * being managed by the NodeProvider.
     */

    public void domainChanged(DomainChangeEvent dce)
    {
        // Event type 1 and NODES_ADDED share the same branch. Any other type is only written to
        // the trace at level 35.
        switch(dce.getEventType())
        {
            case 1:
            case DomainChangeEvent.NODES_ADDED:
                // The instanceof check guards the cast; with any other parent the event is
                // ignored.
                if( m_Parent instanceof SimplicityFramework)
                    ((SimplicityFramework)m_Parent).setLastAddedSelected();
                break;

            default:
                Trace.print(35,
                                "FrameworkEngineAddArrayDialog received DomainChangeEvent that it should not handle");
        }
    }


/**
 * Starts an automatic discovery and shows its progress.
 */
    protected void autoDiscover()
    {
        initiateAutoDiscovery();
    }

/**
 * Opens the dialog for adding a device.
 */
    protected void addDevice()
    {
        // Uses the same parent, help broker and node provider as this dialog, plus the resource
        // that getResource returns.
        AddDeviceUI addDeviceUI = new AddDeviceUI(m_Parent, m_HelpBroker, m_NodeProvider, getResource());
        addDeviceUI.setVisible(true);
        // toFront raises the window above the add-arrays dialog after it is made visible.
        addDeviceUI.toFront();
    }

    /**
     * Progress view handed to AutoDiscoveryThread: it supplies the bar and label to update and the
     * window to use, and it enables Close when told the work is complete.
     */
    private static class AutoDiscoveryProgressDialogPanel extends DialogPanel
                                                          implements MainViewProgress,
                                                                     UserInterfaceConstants
    {

        /**
         * Twelve spaces appended to the label text so the label keeps room beyond the message.
         */
        private final static String PAD = "            ";
        /**
         * Preferred size of the progress bar: 100 by 25 pixels.
         */
        private final static int    BAR_WIDTH  = 100;
        private final static int    BAR_HEIGHT  = 25;

        private JButton             mi_CloseButton = null;
        private DMVProgressLabel    mi_ProgressLabel = null;
        private DMVProgressBar      mi_ProgressBar = null;
        private Window              mi_Parent = null;
        private final FrameworkEngineAddArraysDialog owner;

        public AutoDiscoveryProgressDialogPanel(FrameworkEngineAddArraysDialog owner, Window parent)
        {
            super(6, false);
            this.owner = owner;
            ContentPanel contentPanel = null;
            GridBagConstraints gbc    = null;

            mi_ProgressLabel = new DMVProgressLabel();
            mi_Parent = parent;
            mi_CloseButton = createButton(CLOSE_LABEL, CLOSE_MNEMONIC);
            setDefaultButton(CLOSE_LABEL);
            setDefaultFocus(CLOSE_LABEL);
            // Disabled at creation; only enableDisableButtons enables it again, through
            // operationComplete, so the panel cannot be closed by this button mid-discovery.
            mi_CloseButton.setEnabled(false);

            contentPanel = new ContentPanel(false);
            contentPanel.setLayout(new GridBagLayout());

            mi_ProgressBar = new DMVProgressBar(new Dimension(BAR_WIDTH, BAR_HEIGHT));
            gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.weightx = 1.0;
            gbc.weighty = 1.0;
            gbc.gridwidth = 1;
            gbc.gridheight = 1;
            gbc.anchor = GridBagConstraints.CENTER;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            // A bottom inset of 6 here plus a top inset of 0 on the label leaves a 6-pixel gap
            // between the bar and the text.
            gbc.insets = new Insets(12, 12, 6, 12);

            contentPanel.add(mi_ProgressBar, gbc);

            // Reads the shared SalsaResource strings, not the custom bundle given to the outer
            // dialog.
            mi_ProgressLabel.setText(SalsaResource.getString("GUI_DISCOVERY_PERFORMING_AUTO_DISCOVERY") + PAD);
            gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = 1;
            gbc.weightx = 1.0;
            gbc.weighty = 1.0;
            gbc.gridwidth = 1;
            gbc.gridheight = 1;
            gbc.anchor = GridBagConstraints.CENTER;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.insets = new Insets(0, 12, 18, 12);

            contentPanel.add(mi_ProgressLabel, gbc);

            setContentPanel(contentPanel);

        }

        /**
         * Bar and label are created once in the constructor, so each call returns the same
         * instance.
         */
        public DMVProgressBar getProgressBar()
        {
            return mi_ProgressBar;
        }

        public DMVProgressLabel getProgressLabel()
        {
            return mi_ProgressLabel;
        }

        /**
         * Turns the Close button on and gives it focus, so the user can close the panel from the
         * keyboard.
         */
        public void enableDisableButtons()
        {
            mi_CloseButton.setEnabled(true);
            mi_CloseButton.requestFocus();
        }

        public Window getContainingWindow()
        {
            return mi_Parent;
        }

        /**
         * Completion only enables Close; the panel itself stays open until the user closes it.
         */
        public void operationComplete()
        {
            enableDisableButtons();
        }
    }
}
