/*
 * Represents one public-key entry from the keystore as a named tree item with a shared icon and an
 * id. It also builds a read-only detail view. The constructor fills a two-column name/value table
 * with one row holding the key's algorithm. It then gets an id by firing a GetIdRequest on the
 * event context, and adds the table as a new tab in the inherited tabbed pane, titled with the
 * alias. Name and record are required and fixed for the item's lifetime.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GetIdRequest;
import com.elrorio.util.gui.tools.Identifiable;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TooltipTableCellRenderer;
import com.elrorio.util.gui.tools.TreeItem;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.keystore.PublicKeyRecord;

import java.awt.BorderLayout;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 * Swing tree item representing public key from keystore
 */

class PublicKeyItem extends RuntimeFlags implements KeyStoreEntry, TreeItem, Identifiable {
    private static final String borderTitle = decodeString(decodeChars(""));
    private static final String nameHeader = decodeString(decodeChars(""));
    private static final String algorithmHeader = decodeString(decodeChars(""));
    private static final String valueHeader = decodeString(decodeChars(""));

    /**
     * Loaded once, when the class is first initialised, and shared by every item.
     */
    private static Icon icon = new ImageIcon(PublicKeyItem.class.getResource(decodeString(decodeChars(""))), "");

    private final PublicKeyRecord keyRecord;
    private final String name;
    private final JTable table;
    /**
     * Fetched once in the constructor, so getId always returns the same value for this item.
     */
    private final String id;

    public PublicKeyItem(EventContext context, String name, PublicKeyRecord keyRecord) {
        super(context);
        Assert.notNull(name);
        this.name = name;

        Assert.notNull(keyRecord);
        this.keyRecord = keyRecord;

        // Two headers, name and value, give the table exactly two columns. algorithmHeader is used
        // as a row label, not a header.
        this.table = new JTable(buildTableData(), new Object[]{
                new StringResource(this.context, nameHeader).toString(),
                new StringResource(this.context, valueHeader).toString()
        });
        // The order matters: configureTable uses column 1 of the table built above, and addToTabs
        // needs the finished table.
        this.id = new GetIdRequest(this.context).fire().getId().toString();
        configureTable();
        addToTabs();
    }

    public String getAlias() {
        return name;
    }

    public PublicKeyRecord getKeyRecord() {
        return keyRecord;
    }

    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }

    public String toString() {
        return name;
    }

    /**
     * Column 1 gets a TooltipTableCellRenderer. Because the table is disabled and cell selection
     * is off, the user cannot select or edit cells, and the columns cannot be reordered.
     */
    private void configureTable() {
        table.getColumnModel().getColumn(1).setCellRenderer(new TooltipTableCellRenderer());
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        table.getTableHeader().setReorderingAllowed(false);
        table.setCellSelectionEnabled(false);
        table.setEnabled(false);
    }

    private void addToTabs() {
        JPanel panel = new JPanel(new BorderLayout());
        // borderTitle is passed as the BorderLayout constraint, so its value has to name a
        // BorderLayout region for add to accept it.
        panel.add(new JScrollPane(table), borderTitle);
        panel.setBorder(UITools.createRecommendedBorder());
        // The tab title is the alias, from toString.
        tabbedPane.addTab(toString(), panel);
    }

    /**
     * Builds one row: the resolved algorithm label in column 0 and the algorithm name of
     * keyRecord.getKey() in column 1. Adding rows means enlarging the first array dimension.
     */
    private Object[][] buildTableData() {
        Object[][] rows = new Object[1][2];
        rows[0][0] = new StringResource(context, algorithmHeader).toString();
        rows[0][1] = keyRecord.getKey().getAlgorithm();
        return rows;
    }

    /**
     * A one-character input gets an extra XOR with 52 before decoding; other lengths pass through
     * unchanged.
     */
    private static char[] decodeChars(String string) {
        char chars[] = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 52);
        }

        return chars;
    }

    // XOR-decodes a string constant with a repeating five-value key
    private static String decodeString(char chars[]) {
        // Positions 0 to 4 (mod 5) use keys 66, 71, 27, 85 and 52. For example, index 5 wraps to
        // 0, so the key is 66.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 66;
                    break;
                case 1:
                    key = 71;
                    break;
                case 2:
                    key = 27;
                    break;
                case 3:
                    key = 85;
                    break;
                default:
                    key = 52;
                    break;
            }

            chars[i] = (char) (chars[i] ^ key);
        }

        return new String(chars).intern();
    }
}
