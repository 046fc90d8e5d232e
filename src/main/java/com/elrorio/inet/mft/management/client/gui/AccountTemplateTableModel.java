/*
 * Swing table model that shows account templates as a single-column table, one row per template,
 * with the column heading looked up as a string resource in the event context. The mutators each
 * change the backing list and fire a full data-changed notification, so attached tables redraw all
 * rows. The heading constant is built once, when the class loads, by the two private static
 * helpers.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

final class AccountTemplateTableModel extends AbstractTableModel {

    /**
     * The length of this array sets getColumnCount. A new heading here needs a matching case in
     * getValueAt.
     */
    private static final String[] columnNames = {xorDecode(toXorChars(""))};
    private final EventContext context;
    /**
     * Raw list of AccountTemplate objects in row order, so a row index is also a list index.
     */
    private final List templates;

    public AccountTemplateTableModel(EventContext context) {
        Assert.notNull(context);
        this.context = context;

        templates = new ArrayList();
    }

    /**
     * Returns a new array, so callers that change it do not change the model.
     */
    public AccountTemplate[] getTemplates() {
        return (AccountTemplate[]) templates.toArray(new AccountTemplate[templates.size()]);
    }

    /**
     * Clears the list before adding. A null array makes Arrays.asList throw after the clear, which
     * leaves the model empty and fires no event.
     */
    public void setTemplates(AccountTemplate[] templates) {
        this.templates.clear();
        this.templates.addAll(Arrays.asList(templates));
        fireTableDataChanged();
    }

    public AccountTemplate getTemplate(int index) {
        return (AccountTemplate) templates.get(index);
    }

    public void addTemplate(AccountTemplate template) {
        templates.add(template);
        fireTableDataChanged();
    }

    public void setTemplate(int index, AccountTemplate template) {
        templates.set(index, template);
        fireTableDataChanged();
    }

    public void removeTemplate(int index) {
        templates.remove(index);
        fireTableDataChanged();
    }

    /**
     * Membership is decided by AccountTemplate.equals.
     */
    public boolean containsTemplate(AccountTemplate template) {
        return templates.contains(template);
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public int getRowCount() {
        return templates.size();
    }

    /**
     * Only column 0 exists, and any other column index throws. A row index outside the list also
     * throws, from List.get.
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        AccountTemplate template = getTemplate(rowIndex);
        switch (columnIndex) {
            case 0:
                return template.getName();

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Each call builds a new StringResource, so the heading is resolved again every time.
     */
    public String getColumnName(int column) {
        return new StringResource(context, columnNames[column]).toString();
    }

    /**
     * Works on the fresh array from toCharArray. Only a one-character input gets an extra XOR with
     * 20 before decoding; empty or longer inputs pass through unchanged.
     */
    private static char[] toXorChars(String string) {
        char chars[] = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 20);
        }

        return chars;
    }

    // XOR-decodes a string constant with a repeating five-value key
    private static String xorDecode(char chars[]) {
        // The key depends on the position mod 5: positions 0 to 4 use 100, 101, 75, 25 and 20,
        // then the cycle repeats. For example, index 7 gives 7 % 5 = 2, so the key is 75.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 100;
                    break;
                case 1:
                    key = 101;
                    break;
                case 2:
                    key = 75;
                    break;
                case 3:
                    key = 25;
                    break;
                default:
                    key = 20;
                    break;
            }

            chars[i] = (char) (chars[i] ^ key);
        }

        // intern returns the pooled instance, so equal decoded constants share one String.
        return new String(chars).intern();
    }
}
