package zaltevo.dmv;

import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.internal.SADeviceNode;
import zaltevo.dmv.scriptframe.ScriptEngineJFrame;
import zaltevo.v0950api09.shared.MessageBox;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.HashMap;

/**
 * Class that executes the storage array management software scripting engine.
 *
 */
class ExecuteScript
{
	// Public member variables

	// Protected and private member variables

	protected String m_InvokeFailTitle;

	protected String m_InvokeFailMessage;

	protected String m_PartiallyManagedMessage;

	protected String m_UnresponsiveMessage;

	MainView m_MainView;

	Window m_MainFrame;

	DeviceModel m_DeviceModel;

	HashMap m_ScriptEngineForStorageArrayMap;
	
	ScriptEngineJFrame m_ScriptFrame;

	
	/**
	 * ExecuteScript constructor.
	 */
	public ExecuteScript(MainView mainView, DeviceModel deviceModel, HashMap scriptEngineForStorageArrayMap)
	{
		m_MainView = mainView;
		m_MainFrame = mainView.getContainingWindow();
		m_DeviceModel = deviceModel;
		m_ScriptEngineForStorageArrayMap = scriptEngineForStorageArrayMap;
		initMessages();
	}

	/**
	 * Invoke scripting engine frame.
	 */
	public void startFrame()
	{
		// Assumes at least one node is selected; an empty selection throws
		// ArrayIndexOutOfBoundsException. Only the first selected node is used.
		SADeviceNode deviceNode = (SADeviceNode)m_MainView.getDeviceView().getSelectedNodes()[0].getDomainNode();
		boolean okToInvokeEngine = true;
		// Only storage array nodes reach the script engine; anything else returns without feedback.
		if (deviceNode == null || deviceNode.getNodeType() != DomainNode.TYPE_STORAGE_ARRAY)
		{
			// The selected node is not an array; nothing to do.
		}
		else
		{
			if (!deviceNode.isManageable())
			{
				Object[] args = new Object[1];
				args[0] = deviceNode.getName();
				new MessageBox(m_MainView.getContainingWindow(),
							   m_InvokeFailTitle,
							   MessageFormat.format(m_InvokeFailMessage, args),
							   MessageBox.WARNING,
							   MessageBox.OK,
							   MessageBox.DEFAULT_FIRST).setVisible(true);
				return;
			}

			// check for scripting engine for this array already running
			m_ScriptFrame = (ScriptEngineJFrame)m_ScriptEngineForStorageArrayMap.get(deviceNode);
			if (m_ScriptFrame == null || !m_ScriptFrame.isVisible())
			{
				final SADeviceNode dnode = deviceNode;
				// Each warning dialog clears okToInvokeEngine; the engine then starts only from
				// the dialog's close listener, only when it is answered Yes, and only once when
				// both dialogs are shown.
				if (dnode.hasIncompletePath())
				{
					okToInvokeEngine = false;
					MessageBox messageBox = new MessageBox(m_MainView.getContainingWindow(),
								   SalsaResource.getString("TITLE_PARTIALLY_MANAGED_NOTICE"),
								   m_PartiallyManagedMessage,
								   MessageBox.INFORMATION,
								   MessageBox.YES_NO_HELP,
								   MessageBox.DEFAULT_FIRST);
					messageBox.setHelpID(m_MainView.getHelpBroker(), "incomplete_path");
					messageBox.setVisible(true);

						// The listener is attached after setVisible; it relies on windowClosed
						// being delivered later, once the dialog is closed.
						messageBox.addWindowListener(new WindowAdapter()
							{
								public void windowClosed(WindowEvent windowEvent)
								{
									MessageBox box = (MessageBox)windowEvent.getSource();
									if (box.getResponse() != MessageBox.RESPONSE_YES || m_ScriptEngineForStorageArrayMap.containsKey(dnode))
									{
										return;
									}
									invokeScriptEngineFrame(dnode);
								}
							});
				}
				if (dnode.getStatus() == DomainNode.STATUS_UNRESPONSIVE)
				{
					okToInvokeEngine = false;
					MessageBox messageBox = new MessageBox(m_MainView.getContainingWindow(),
							SalsaResource.getString("TITLE_UNRESPONSIVE_STORAGE_ARRAY"),
							m_UnresponsiveMessage,
							MessageBox.INFORMATION,
							MessageBox.YES_NO_HELP,
							MessageBox.DEFAULT_FIRST);

					messageBox.setHelpID(m_MainView.getHelpBroker(), "recover_unresp_SA");
					messageBox.setVisible(true);

					messageBox.addWindowListener(new WindowAdapter()
						{
							public void windowClosed(WindowEvent windowEvent)
							{
								MessageBox box = (MessageBox)windowEvent.getSource();
								if (box.getResponse() != MessageBox.RESPONSE_YES || m_ScriptEngineForStorageArrayMap.containsKey(dnode))
								{
									return;
								}
								invokeScriptEngineFrame(dnode);
							}
						});
				}

				// Reached with true only when neither warning was shown.
				if (okToInvokeEngine)
				{
					invokeScriptEngineFrame(dnode);
				}
			}
			else
			{
				m_ScriptFrame.toFront();
				m_ScriptFrame.requestFocus();
			}
		}
	}


	final void invokeScriptEngineFrame(SADeviceNode dnode)
	{
		// The containing window must be a Frame or this cast throws ClassCastException.
		m_ScriptFrame = new ScriptEngineJFrame(dnode, (Frame)m_MainFrame, m_DeviceModel.getNodeProvider(), m_MainView.getHelpBroker());

		// Keyed by the frame's own device node, the same key that ScriptActionWindowListener
		// removes on close.
		m_ScriptEngineForStorageArrayMap.put(m_ScriptFrame.getDeviceNode(), m_ScriptFrame);
		m_ScriptFrame.addWindowListener(new ScriptActionWindowListener(this));
		launchEngine(m_ScriptFrame);
	}

	/**
	 * Retrieve localized text Strings.
	 */
	protected void initMessages()
	{
		m_InvokeFailTitle = SalsaResource.getString("TITLE_INVOKE_SCRIPT_FAILED");
		m_InvokeFailMessage = SalsaResource.getString("MESSAGE_INVOKE_SCRIPT_FAILED");
		m_PartiallyManagedMessage = SalsaResource.getString("LABEL_SENGINE_PARTIALLY_MANAGED_NOTICE");
		m_UnresponsiveMessage = SalsaResource.getString("LABEL_SENGINE_UNRESPONSIVE_STORAGE_ARRAY");
	}

	/**
	 * Execute the scripting engine.
	 */
	protected void launchEngine(ScriptEngineJFrame frame)
	{
		frame.setVisible(true);
	}


	/**
	 * WindowAdapter that cleans up when a scripting engine frame is closed.
	 */
	static class ScriptActionWindowListener extends WindowAdapter
	{
		private final ExecuteScript executeScript;

		ScriptActionWindowListener(ExecuteScript executeScript)
		{
			this.executeScript = executeScript;
		}

		/**
		 * Window has been closed.
		 *
		 * @param windowEvent The windowClosed() event.
		 */
		public void windowClosed(WindowEvent windowEvent)
		{
			// reenable keyboard commands on DMW for deleting array being manged
			// if the selected device is as the SA for the closed window.
			ScriptEngineJFrame seFrame = (ScriptEngineJFrame)windowEvent.getWindow();
			// The entry is dropped so the next request for this array opens a new frame.
			executeScript.m_ScriptEngineForStorageArrayMap.remove(seFrame.getDeviceNode());
			// Keyboard commands are recomputed only when the closed frame's node equals the first
			// selected node; this also assumes a non-empty selection.
			if(seFrame.getDeviceNode().equals(executeScript.m_MainView.getDeviceView().getSelectedNodes()[0].getDomainNode()))
		    {
				MainScreen ms = (MainScreen)executeScript.m_MainView;
    			ms.m_EditMenu.enableKeyboardCommands();
    		}
		}
	}
}
