package zaltevo.v0950api09.shared;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * A table model of one object per row; subclasses give each column's value of a row object. The
 * rows themselves are sorted, so row numbers stay model row numbers.
 */
public abstract class SortEnabledTableModel extends AbstractTableModel
{
    /**
     * This holds one object per row in display order. Sorting reorders this list.
     */
    private final List m_Rows = new ArrayList();

    /**
     * The value shown in the given column for a row object.
     */
    protected abstract Object getColumnAt(Object object, int column);

    public int getRowCount()
    {
        return m_Rows.size();
    }

    public Object getValueAt(int row, int column)
    {
        return getColumnAt(m_Rows.get(row), column);
    }

    public void addRow(Object object)
    {
        m_Rows.add(object);
        // The new object goes last and is announced as that single row.
        fireTableRowsInserted(m_Rows.size() - 1, m_Rows.size() - 1);
    }

    public void removeRow(int row)
    {
        m_Rows.remove(row);
        fireTableRowsDeleted(row, row);
    }

    public Object getObjectAtRow(int row)
    {
        return m_Rows.get(row);
    }

    /**
     * Orders the rows by one column: comparable values of one class by their order, others by
     * their text, ignoring case.
     */
    public void sortByColumn(final int column, boolean ascending)
    {
        Comparator comparator = new Comparator()
        {
            public int compare(Object a, Object b)
            {
                Object x = getColumnAt(a, column);
                Object y = getColumnAt(b, column);
                if (x == null || y == null)
                {
                    // Null values sort first when ascending. For example, a null against "a" gives
                    // 0 - 1 = -1, and two nulls are equal.
                    return (x == null ? 0 : 1) - (y == null ? 0 : 1);
                }
                // Values are compared by their natural order only when both have the same class.
                // Mixed classes fall back to their text.
                if (x instanceof Comparable && x.getClass() == y.getClass())
                {
                    return ((Comparable)x).compareTo(y);
                }
                return x.toString().compareToIgnoreCase(y.toString());
            }
        };
        // Descending reverses the whole comparator, so nulls go last.
        Collections.sort(m_Rows, ascending ? comparator : Collections.reverseOrder(comparator));
        // All rows may have moved, so the whole table is redrawn.
        fireTableDataChanged();
    }
}
