package zaltevo.dmv;

import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.internal.NodeProviderException;
import zaltevo.dmv.internal.SADeviceNode;
import zaltevo.dmv.util.ExceptionHandler;
import zaltevo.shared.DeviceCoupler;
import zaltevo.v0950api09.shared.BusyWindow;

import java.awt.Window;
import java.io.IOException;
import java.text.MessageFormat;

/**
 * Renames one storage array and turns its locate lights on and off, through a management
 * connection to it (the array facade) that is opened at the first operation and held until
 * releaseStorageArrayFacade.
 */
public class TALPArrayManager
{
    private final SADeviceNode m_Node;
    private DeviceCoupler m_Facade = null;
    private BusyWindow m_BusyWindow = null;

    public TALPArrayManager(SADeviceNode node)
    {
        m_Node = node;
    }

    /**
     * Opens the connection at the first call and reuses it after that; synchronized so concurrent
     * operations open only one. If loading throws, the field stays null and the next call tries
     * again.
     */
    private synchronized DeviceCoupler getFacade()
        throws NodeProviderException
    {
        if (m_Facade == null)
        {
            m_Facade = m_Node.loadDeviceCoupler(false, true, false);
        }
        return m_Facade;
    }

    /**
     * Gives the array the name; the node shows it at once.
     */
    public void nameStorageArray(String name)
        throws NodeProviderException, IOException
    {
        getFacade().setName(name);
        NodeProvider provider = m_Node.getNodeProvider();
        // With no provider the array is still renamed, but the node is not refreshed.
        if (provider != null)
        {
            provider.refreshArray(m_Node);
        }
    }

    public void startLocateStorageArray()
        throws NodeProviderException, IOException
    {
        getFacade().setLocate(true);
    }

    public void stopLocateStorageArray()
        throws NodeProviderException, IOException
    {
        getFacade().setLocate(false);
    }

    /**
     * After this the next operation opens a new connection; callers release it when their
     * operations are done.
     */
    public synchronized void releaseStorageArrayFacade()
    {
        if (m_Facade != null)
        {
            m_Facade.shutdown();
            m_Facade = null;
        }
    }

    /**
     * Shows or closes the busy window over the parent.
     */
    public void displayBusyWindow(boolean show, Window parent)
    {
        if (show)
        {
            // A window disposed elsewhere is replaced rather than shown again.
            if (m_BusyWindow == null || m_BusyWindow.isDisposed())
            {
                m_BusyWindow = new BusyWindow(parent);
            }
            m_BusyWindow.setVisible(true);
        }
        else if (m_BusyWindow != null)
        {
            m_BusyWindow.dispose();
            m_BusyWindow = null;
        }
    }

    /**
     * Tells the user that the operation (its name) failed on the array, and why.
     */
    public void displayException(Exception exception, Window parent, String operation)
    {
        // Format arguments: {0} the operation, {1} the array's name, {2} the exception's message.
        String message = MessageFormat.format(SalsaResource.getString("MESSAGE_ARRAY_OPERATION_FAILED"),
                                              new Object[] { operation, m_Node.getName(),
                                                             exception.getLocalizedMessage() });
        ExceptionHandler.showDialog(parent, exception, message, operation);
    }
}
