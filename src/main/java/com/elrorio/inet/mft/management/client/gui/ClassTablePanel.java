/*
 * Lists classes in a single-selection table inside a scroll pane. The constructor fires a
 * ClientServices event and takes the Class array it returns. It builds a ClassTableModel from that
 * array and sets up renderers and header behaviour before laying out the panel. The toString value
 * is the panel's display label.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ClientServices;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.TooltipTableCellRenderer;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

final class ClassTablePanel extends ContextPanel {

    private final ClassTableModel model;
    private final JTable table;

    private static final String[] labels = new String[] {decodeString(decodeChars("")), decodeString(decodeChars(""))};

    public ClassTablePanel(EventContext context) {
        super(context);
        // The class list is fetched once, here, and nothing else in this class reloads it.
        Class[] classes = new ClientServices(this.context).fire().getClasses();
        this.model = new ClassTableModel(context, classes);
        this.table = new JTable(this.model);
        configureTable();
        layoutComponents();
    }

    @Override
    public String toString() {
        return labels[1];
    }

    //
    // Utility methods.
    //

    private void layoutComponents() {
        setLayout((new BorderLayout()));
        // labels[0] is the BorderLayout constraint for the scroll pane.
        add(new JScrollPane(this.table), labels[0]);
        setBorder(UITools.createRecommendedBorder());
    }

    private void configureTable() {
        // The model must have at least two columns, or getColumn(1) throws.
        this.table.getColumnModel().getColumn(1).setCellRenderer(new TooltipTableCellRenderer());
        this.table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Columns whose model class is Class are drawn by DefaultResourcePanel. Column 1 keeps its
        // tooltip renderer, because a renderer set on a column takes precedence over a class
        // default.
        this.table.setDefaultRenderer(Class.class, new DefaultResourcePanel());
        this.table.getTableHeader().setReorderingAllowed(false);
    }

    // Decodes the obfuscated string constants.
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input gets this extra XOR before decodeString runs.
        if (chars.length == 1) {
            chars[0] ^= 0x39;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        // Each char is XORed with one of five fixed keys, chosen by its position modulo 5.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 109;
                    break;
                case 1:
                    key = 49;
                    break;
                case 2:
                    key = 15;
                    break;
                case 3:
                    key = 10;
                    break;
                default:
                    key = 57;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
