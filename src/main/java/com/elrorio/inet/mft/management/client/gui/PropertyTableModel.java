package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.RowList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.swing.table.AbstractTableModel;

/** The actions of a trigger as a table: the class of each and its parameters. */
final class PropertyTableModel extends AbstractTableModel implements RowList {

    private final EventContext context;
    private final List<ActionContext> contexts = new ArrayList<ActionContext>();

    public PropertyTableModel(EventContext context) {
        Assert.notNull(context);
        this.context = context;
    }

    public ActionContext[] getContexts() {
        return contexts.toArray(new ActionContext[contexts.size()]);
    }

    public void setContexts(ActionContext[] contexts) {
        this.contexts.clear();
        this.contexts.addAll(Arrays.asList(contexts));
        fireTableDataChanged();
    }

    /** Adds the action made in the property editor. */
    public void setValues(ActionContext context) {
        Assert.notNull(context);
        contexts.add(context);
        fireTableDataChanged();
    }

    public ActionContext getActionContext(int row) {
        return contexts.get(row);
    }

    public void setActionContext(int row, ActionContext context) {
        contexts.set(row, context);
        fireTableDataChanged();
    }

    public void removeAction(int row) {
        contexts.remove(row);
        fireTableDataChanged();
    }

    public int moveUp(int row) {
        if (row <= 0) return row;
        contexts.add(row - 1, contexts.remove(row));
        fireTableDataChanged();
        return row - 1;
    }

    public int moveDown(int row) {
        if (row >= contexts.size() - 1) return row;
        contexts.add(row + 1, contexts.remove(row));
        fireTableDataChanged();
        return row + 1;
    }

    public int getColumnCount() {
        return 2;
    }

    public int getRowCount() {
        return contexts.size();
    }

    @Override
    public Class getColumnClass(int column) {
        return column == 0 ? Class.class : String.class;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        ActionContext action = contexts.get(rowIndex);
        if (columnIndex == 0) return action.getActionClass();
        StringBuilder parameters = new StringBuilder();
        for (String name : action.getParameters()) {
            if (parameters.length() > 0) parameters.append(", ");
            parameters.append(name).append('=').append(action.getParameter(name));
        }
        return parameters.toString();
    }

    @Override
    public String getColumnName(int column) {
        return "";
    }
}
