/*
 * Read-only summary panel with a header block of a logo, title, subtitle and hint, followed by two
 * captioned tables. The first table shows license information and the second network interfaces.
 * Label texts come from StringResource lookups on keys held in a static array, and everything is
 * placed on a MigLayout grid. Both tables are disabled and share one preferred size.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.HeaderLabel;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TooltipTableCellRenderer;

import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

final class SummaryTablesPanel extends ContextPanel {
    private static final Icon logoIcon;
    /**
     * The preferred size of 200 by 84 shared by both table scroll panes.
     */
    private static final Dimension tableSize;
    private final JLabel titleLabel = new HeaderLabel(6);
    private final JLabel subtitleLabel = new JLabel();
    private final JLabel hintLabel = new JLabel();
    private final JLabel captionLabel = new JLabel();
    private final JLabel noteLabel = new JLabel();
    private static final String[] labelTexts;

    static {
        // Six keys: indices 0 to 4 are label texts and index 5 is the gap used for both columns
        // and rows. The logo path is decoded the same way.
        labelTexts = new String[] { decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")) };

        logoIcon = new ImageIcon(SummaryTablesPanel.class.getResource(decode(toXorChars(""))), "");
        tableSize = new Dimension(200, 84);
    }

    public SummaryTablesPanel(EventContext context) {
        super(context);
        int flag = LicenseInfoTableModel.flag;
        loadTexts();
        buildLayout();
        if (flag != 0) {
            int count = AbstractEvent.counter;
            count++;
            AbstractEvent.counter = count;
        }
    }

    private void loadTexts() {
        titleLabel.setText(new StringResource(context, labelTexts[0]).toString());
        subtitleLabel.setText(new StringResource(context, labelTexts[1]).toString());
        hintLabel.setText(new StringResource(context, labelTexts[3]).toString());
        captionLabel.setText(new StringResource(context, labelTexts[2]).toString());
        noteLabel.setText(new StringResource(context, labelTexts[4]).toString());
    }

    private void buildLayout() {
        // Grid: the logo spans rows 0 and 1 in column 0, the title and subtitle sit in column 1,
        // and the hint spans rows 0 and 1 in column 2. Rows 2 to 5 span all three columns for the
        // caption, the first table, the note and the second table, and the tables grow
        // horizontally.
        setLayout(new MigLayout(
                new LC(),
                new AC().gap(labelTexts[5]),
                new AC().gap(labelTexts[5])));

        add(new JLabel(logoIcon), new CC().cell(0, 0, 1, 2));
        add(titleLabel, new CC().cell(1, 0));
        add(subtitleLabel, new CC().cell(1, 1));
        add(hintLabel, new CC().cell(2, 0, 1, 2));


        add(captionLabel, new CC().cell(0, 2, 3, 1));
        add(createFirstTable(), new CC().cell(0, 3, 3, 1).growX());

        add(noteLabel, new CC().cell(0, 4, 3, 1));
        add(createSecondTable(), new CC().cell(0, 5, 3, 1).growX());
    }

    /**
     * Builds a table over LicenseInfoTableModel. Column 1 gets a TooltipTableCellRenderer, column
     * reordering and resizing are off, and the table is disabled so it only displays data.
     */
    private JComponent createFirstTable() {
        LicenseInfoTableModel tableModel = new LicenseInfoTableModel(context);

        JTable table = new JTable(tableModel);
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setIntercellSpacing(new Dimension(0, 0));
        table.getTableHeader().setReorderingAllowed(false);
        table.getTableHeader().setResizingAllowed(false);
        table.getColumnModel().getColumn(1).setCellRenderer(new TooltipTableCellRenderer());
        table.setEnabled(false);

        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.setPreferredSize(tableSize);
        return scrollPane;
    }

    /**
     * Same setup as the first table, but over NetworkInterfaceTableModel and with renderers on
     * columns 1 and 2. The model therefore needs at least three columns, or getColumn(2) throws.
     */
    private JComponent createSecondTable() {
        NetworkInterfaceTableModel tableModel = new NetworkInterfaceTableModel(context);

        JTable table = new JTable(tableModel);
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setIntercellSpacing(new Dimension(0, 0));
        table.getTableHeader().setReorderingAllowed(false);
        table.getTableHeader().setResizingAllowed(false);
        table.getColumnModel().getColumn(1).setCellRenderer(new TooltipTableCellRenderer());
        table.getColumnModel().getColumn(2).setCellRenderer(new TooltipTableCellRenderer());
        table.setEnabled(false);

        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.setPreferredSize(tableSize);
        return scrollPane;
    }

    /**
     * Only a one-character string is changed, by XOR with 109; others pass through unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();

        int length = chars.length;
        if (length == 1) {
            chars[0] ^= 109;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key picked by its index mod 5 (59, 11, 123, 53, 109).
     * For example, index 4 uses the key 109. The result is interned.
     */
    private static String decode(char[] encrypted) {

        int n = encrypted.length;
        char z;

        for (int index = 0; n > index; ++index) {
            char c = encrypted[index];
            switch (index % 5) {
                case 0:
                    z = 59;
                    break;
                case 1:
                    z = 11;
                    break;
                case 2:
                    z = 123;
                    break;
                case 3:
                    z = 53;
                    break;
                default:
                    z = 109;
            }
            encrypted[index] = (char) (c ^ z);
        }

        return new String(encrypted).intern();
    }
}
