package com.elrorio.util.gui.tools;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * A view of a table model sorted by one column. A click on a column's header sorts by it,
 * ascending; another click on the same header sorts descending, a third one restores the model's order.
 * {@link #modelIndex(int)} turns a row of the view into the row of the model.
 */
public class TableSorter extends AbstractTableModel implements TableModelListener {

    private final TableModel model;
    private Integer[] viewToModel;
    private int sortColumn = -1;
    private boolean ascending;

    public TableSorter(TableModel model, JTableHeader header) {
        this.model = model;
        model.addTableModelListener(this);
        header.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                JTableHeader source = (JTableHeader) e.getSource();
                int viewColumn = source.getColumnModel().getColumnIndexAtX(e.getX());
                if (viewColumn >= 0) {
                    toggleSorting(source.getTable().convertColumnIndexToModel(viewColumn));
                }
            }
        });
        sort();
    }

    /** @return the model's row shown in the view's row */
    public int modelIndex(int viewIndex) {
        return viewIndex < 0 || viewIndex >= viewToModel.length ? viewIndex : viewToModel[viewIndex];
    }

    /** Sorts by the column: ascending first, then descending, then in the model's order. */
    private void toggleSorting(int column) {
        if (column != sortColumn) {
            sortColumn = column;
            ascending = true;
        } else if (ascending) {
            ascending = false;
        } else {
            sortColumn = -1;
        }
        sort();
        fireTableDataChanged();
    }

    private void sort() {
        Integer[] rows = new Integer[model.getRowCount()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = i;
        }
        if (sortColumn >= 0) {
            final int column = sortColumn;
            Arrays.sort(rows, new Comparator<Integer>() {
                public int compare(Integer a, Integer b) {
                    int result = compareValues(model.getValueAt(a, column), model.getValueAt(b, column));
                    return ascending ? result : -result;
                }
            });
        }
        viewToModel = rows;
    }

    @SuppressWarnings("unchecked")
    private static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Comparable && a.getClass() == b.getClass()) {
            return ((Comparable<Object>) a).compareTo(b);
        }
        return a.toString().compareTo(b.toString());
    }

    public void tableChanged(TableModelEvent e) {
        sort();
        if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
            fireTableStructureChanged();
        } else {
            fireTableDataChanged();
        }
    }

    public int getRowCount() {
        return viewToModel.length;
    }

    public int getColumnCount() {
        return model.getColumnCount();
    }

    public String getColumnName(int column) {
        return model.getColumnName(column);
    }

    public Class<?> getColumnClass(int column) {
        return model.getColumnClass(column);
    }

    public boolean isCellEditable(int row, int column) {
        return model.isCellEditable(modelIndex(row), column);
    }

    public Object getValueAt(int row, int column) {
        return model.getValueAt(modelIndex(row), column);
    }

    public void setValueAt(Object value, int row, int column) {
        model.setValueAt(value, modelIndex(row), column);
    }
}
