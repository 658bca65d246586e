/*
 * Shows device nodes in a sortable JTable and relays the user's clicks and selections to the
 * owning DeviceView. The constructor sets the renderers, the five column widths and multi-row
 * selection. Popup triggers, double-clicks and selection events become setSelectedNodes calls on
 * the view. The last selected rows are stored so that tableChanged can move the selection after a
 * delete or restore it after other model changes.
 */
package zaltevo.dmv;

import zaltevo.v0950api09.shared.SortEnabledJTable;

import java.awt.Dimension;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableColumnModel;

class DeviceTable extends SortEnabledJTable
{
  private DeviceView m_DeviceView;
  private DeviceTableModel m_DeviceTableModel;
  private ToolsMenu m_ToolsMenu;
  private int[] m_StoredTableRowSelections;

  public DeviceTable( final DeviceView deviceView, final DeviceTableModel deviceTableModel,
		      final ToolsMenu toolsMenu )
  {
      super(deviceTableModel);

      final int NUM_COLUMNS = 5;
      // The widths map in order onto the first five columns, so the model must supply at least
      // five columns or getColumn throws.
      int[] columnWidth = new int[]{80,20,105,165,60};

      m_DeviceView = deviceView;
      m_DeviceTableModel = deviceTableModel;
      m_ToolsMenu = toolsMenu;

      // Integer columns are drawn by the status renderer and DeviceNode columns by the node
      // renderer.
      setDefaultRenderer(Integer.class,new DeviceTableStatusRenderer());
      setDefaultRenderer(DeviceNode.class,new DeviceTableDeviceNodeRenderer());

      setShowGrid(false);
      setRowSelectionAllowed(true);
      setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
      setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
      setMinimumSize(new Dimension(400,200));
      setRowHeight(18);

      // Set to initial preferred column widths
      TableColumnModel columnModel = getTableHeader().getColumnModel();
      for (int i=0; i< NUM_COLUMNS; i++){
          columnModel.getColumn(i).setPreferredWidth(columnWidth[i]);
      }

      getSelectionModel().addListSelectionListener(new ListSelectionListener() {
          public void valueChanged(ListSelectionEvent event)
							{
									handleTableSelectionEvent(event);
							}
			});

  }

  protected void processMouseEvent(MouseEvent event) 
  {
    int point_row = rowAtPoint(event.getPoint());
    // A click that lands below the last row is dropped, including the default handling, so the
    // selection does not change.
    if( point_row == -1 ) return;
  
      if ( event.isPopupTrigger())
      {
          requestFocus();
          int[] selectedRows = getSelectedRows();
          // With zero or one row selected, the row under the pointer is selected and becomes the
          // popup's only node; with several rows selected, null is passed instead of an array.
          if( selectedRows.length == 0 || selectedRows.length == 1 )
          {
            DeviceNode[] deviceNode = new DeviceNode[1];
            deviceNode[0] = ((DeviceTableModel)getModel()).getDeviceNode(point_row);
            
            if (deviceNode[0] != null)
            {
              setRowSelectionInterval( point_row, point_row );
              m_DeviceView.showPopupMenu(deviceNode, this, event);
            }
          }
          else if (selectedRows.length > 1)
          {
              m_DeviceView.showPopupMenu( null, this, event ); 	
          }
			}
      else {
      
          // The default handling runs first, so the click selection is applied before the
          // double-click opens the device.
          super.processMouseEvent(event);
          if(event.getID() == MouseEvent.MOUSE_CLICKED && event.getClickCount()==2){
              DeviceNode[] deviceNode = new DeviceNode[1];
              deviceNode[0] = ((DeviceTableModel)getModel()).getDeviceNode(point_row);
              m_DeviceView.setSelectedNodes(this, deviceNode);    
              // Only manageable devices open the manage action; other devices are just selected.
              if( deviceNode[0].getDomainNode().isManageable())
                  m_ToolsMenu.getMenuHandler().manageDevice();
          }
      }
  }

  void handleTableSelectionEvent( ListSelectionEvent lse )
  {
		// Intermediate events during a drag are skipped, so the view is updated once per finished
		// selection.
		if(lse.getValueIsAdjusting())
			{
				return;
			}

      int[] rowSelections = getSelectedRows();
      int numSelectedRows = 0;
      if( rowSelections!=null && rowSelections.length>0 )
      {
          // Stored so that tableChanged can rebuild or move the selection after the model changes.
          setStoredRowSelections(rowSelections);
          numSelectedRows = rowSelections.length;
          DeviceTableModel tableModel = (DeviceTableModel)getModel();
          DeviceNode[] selectedNodes = new DeviceNode[numSelectedRows];
          for (int i=0; i< numSelectedRows; i++)
          {
              selectedNodes[i] = tableModel.getDeviceNode(rowSelections[i]);
          }
           m_DeviceView.setSelectedNodes(this,selectedNodes);
           m_DeviceView.setSelectedComponent(this);
           m_DeviceView.displayPopupMenus(false);
      }
  }

  int[] getStoredRowSelections() { return m_StoredTableRowSelections; }

  void setStoredRowSelections( int[] rowSelections)
  {
      m_StoredTableRowSelections = rowSelections;
  }

  public void tableChanged(final TableModelEvent tme)
  {
      super.tableChanged(tme);
      if( tme.getType()==TableModelEvent.DELETE )
      {
          if( m_StoredTableRowSelections!=null &&
              m_StoredTableRowSelections.length>0 )
          {
              // After a delete, a single stored row 3 moves the selection to row 2. A stored row 0
              // (giving -1), or several stored rows, selects row 0 if any rows remain, or else
              // asks the view to reselect the tree path.
              int nextSelectedRow = m_StoredTableRowSelections[0]-1;
              if( m_StoredTableRowSelections.length>1 || nextSelectedRow==-1 )
                if( getRowCount()>0 )
                {
                    setRowSelectionInterval(0,0);
                    return;
                }
                else
                {
                    m_DeviceView.reselectTreePath();
                    return;
                }
              // If the row above is now past the end, the override below ignores the request.
              setRowSelectionInterval(nextSelectedRow,nextSelectedRow);
          }
          return;
      } 
      // Other model changes add the stored rows back only while this table is the view's selected
      // component; the selection is added to, not cleared first.
      if(m_DeviceView!=null && m_DeviceView.getSelectedComponent() == this )
      {
          int[] rowIndices = getStoredRowSelections();
          for( int i=0; rowIndices!=null && i<rowIndices.length; i++ )
              getSelectionModel().addSelectionInterval(rowIndices[i],rowIndices[i]);
      }
  }

  public void setRowSelectionInterval(int index0, int index1)
  {
      // An index of -1 or one past the end is silently ignored instead of reaching JTable.
      if( index0 == -1 || index0 >= getRowCount() || index1 == -1 || index1 >= getRowCount())
        return;
      super.setRowSelectionInterval(index0, index1);
      // The selection is read back rather than derived from the interval, so the view receives
      // exactly the rows that are now selected.
      int selectedRowCount = getSelectedRowCount();
      if (selectedRowCount == 1){
          DeviceNode[] selectedNodes = new DeviceNode[1];
          selectedNodes[0] = m_DeviceTableModel.getDeviceNode(index0);
          m_DeviceView.setSelectedNodes(this, selectedNodes);
      }
      else
      {
          DeviceNode[] selectedNodes = new DeviceNode[selectedRowCount];
          int[] selectedIndices = getSelectedRows();
          for (int i=0; i < selectedRowCount; i++)
          {
              selectedNodes[i] = m_DeviceTableModel.getDeviceNode(selectedIndices[i]);
          }
          m_DeviceView.setSelectedNodes(this, selectedNodes);
      }
  }
}
