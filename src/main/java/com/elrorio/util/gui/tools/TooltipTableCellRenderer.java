package com.elrorio.util.gui.tools;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders a table cell with its whole text as tool tip, for cells too narrow to show it.
 */
public class TooltipTableCellRenderer extends DefaultTableCellRenderer {

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                   boolean hasFocus, int row, int column) {
        Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        if (component instanceof JComponent) {
            ((JComponent) component).setToolTipText(value == null ? null : value.toString());
        }
        return component;
    }
}
