/*
 * Sorts a SortEnabledTableModel by the column whose header is clicked. The last sorted model
 * column and its direction are kept, so a repeat click on the same column reverses the order.
 * Clicks do nothing when the model is of any other type.
 */
package zaltevo.v0950api09.shared;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * A table whose column headers sort a SortEnabledTableModel: a click sorts by that column, a
 * second click on the same column reverses the order.
 */
public class SortEnabledJTable extends JTable
{
    private int m_SortColumn = -1;
    private boolean m_Ascending = true;

    public SortEnabledJTable(TableModel model)
    {
        super(model);
        getTableHeader().addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                int viewColumn = getTableHeader().columnAtPoint(e.getPoint());
                // columnAtPoint gives -1 for a click outside every column.
                if (viewColumn < 0 || !(getModel() instanceof SortEnabledTableModel))
                {
                    return;
                }
                // Working with the model index means a column the user dragged to a new place
                // still counts as the same column.
                int column = convertColumnIndexToModel(viewColumn);
                // A new column always starts ascending: column 2 sorts ascending, column 2 again
                // sorts descending, then column 0 sorts ascending.
                m_Ascending = (column == m_SortColumn) ? !m_Ascending : true;
                m_SortColumn = column;
                // An open edit is finished first, so its value is stored before sorting moves rows
                // under the editor.
                if (isEditing())
                {
                    getCellEditor().stopCellEditing();
                }
                // The selection is cleared because selected row indices would point at other
                // objects once the rows are reordered.
                clearSelection();
                ((SortEnabledTableModel)getModel()).sortByColumn(column, m_Ascending);
            }
        });
    }
}
