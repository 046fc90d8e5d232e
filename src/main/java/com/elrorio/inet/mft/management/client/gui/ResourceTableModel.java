/*
 * A table model over an ordered list of DescriptorItem rows, each built from a ResourceDescriptor
 * by DescriptorItemBuilder. Column headers are resolved once from headerKeys through
 * StringResource in the constructor. Setting, adding and replacing all go through the builder.
 * When the builder throws HandleException, a warning is logged and that descriptor is skipped, so
 * the table can end up with fewer rows than descriptors given. Every change that goes through
 * fires tableDataChanged. moveUp and moveDown return the row's new index.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.resources.ResourceDescriptor;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.table.AbstractTableModel;

final class ResourceTableModel extends AbstractTableModel {

    private final EventContext context;
    private final String[] columnNames;
    private final List items;
    private final Logger logger;

    private static final String[] headerKeys = new String[] {
        decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
        decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))
    };
    private static final String[] messages = new String[] {
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))
    };
    
    public ResourceTableModel(EventContext context) {
        super();
        Assert.notNull(context);
        this.context = context;
        // One header per key; six keys match the six cases in getValueAt.
        this.columnNames = new String[headerKeys.length];
        for (int i = 0; i < this.columnNames.length; i++) {
            this.columnNames[i] = new StringResource(this.context, headerKeys[i]).toString();
        }
        this.items = new ArrayList<>();
        // messages[2] names the logger, while messages[1] and messages[0] go before and after the
        // descriptor in each warning.
        this.logger = Logger.getLogger(messages[2]);
    }

    public ResourceDescriptor[] getDescriptors() {
        ResourceDescriptor[] descriptors = new ResourceDescriptor[this.items.size()];
        // The descriptors come back in row order, one per item, in a new array.
        for (int i = 0, l = this.items.size(); i < l; i++) {
            DescriptorItem item = (DescriptorItem) this.items.get(i);
            descriptors[i] = item.getDescriptor();
        }
        return descriptors;
    }

    public void setDescriptors(ResourceDescriptor[] descriptors) {
        // The old rows are cleared before the rebuild, so a descriptor that fails to build leaves
        // no row at all. A null array throws NullPointerException after the clear has already
        // happened.
        this.items.clear();
        for (int i = 0; i < descriptors.length; i++) {
            ResourceDescriptor descriptor = descriptors[i];
            try {
                DescriptorItem item = new DescriptorItemBuilder(this.context, descriptor).execute().getItem();
                this.items.add(item);
            } catch (HandleException e) {
                this.logger.log(Level.WARNING, messages[1] + descriptor + messages[0]);
            }
        }
        // One change event for the whole batch rather than one per row.
        fireTableDataChanged();
    }

    public ResourceDescriptor getDescriptor(int index) {
        DescriptorItem item = (DescriptorItem) this.items.get(index);
        return item.getDescriptor();
    }

    public void addDescriptor(ResourceDescriptor descriptor) {
        Assert.notNull(descriptor);
        try {
            DescriptorItem item = new DescriptorItemBuilder(this.context, descriptor).execute().getItem();
            // If the builder fails, nothing is added and no event fires.
            this.items.add(item);
            fireTableDataChanged();
        } catch (HandleException e) {
            this.logger.log(Level.WARNING, messages[1] + descriptor + messages[0]);
        }
    }

    public void replaceDescriptor(int index, ResourceDescriptor descriptor) {
        Assert.notNull(descriptor);
        try {
            DescriptorItem item = new DescriptorItemBuilder(this.context, descriptor).execute().getItem();
            // The item replaces the row in place. An index outside 0 to size-1 makes the list
            // throw IndexOutOfBoundsException.
            this.items.set(index, item);
            fireTableDataChanged();
        } catch (HandleException e) {
            this.logger.log(Level.WARNING, messages[1] + descriptor + messages[0]);
        }
    }

    public void removeDescriptor(int index) {
        this.items.remove(index);
        fireTableDataChanged();
    }

    /**
     * Only names are compared, with equals, so a descriptor with the same name but other
     * differences still counts as present.
     */
    public boolean containsName(ResourceDescriptor descriptor) {
        for (int i = 0, l = this.items.size(); i < l; i++) {
            DescriptorItem item = (DescriptorItem) this.items.get(i);
            if (item.getDescriptor().getName().equals(descriptor.getName())) {
                return true;
            }
        }
        return false;
    }

    public int moveUp(int index) {
        if (index > 0) {
            // Example: rows A, B, C with index 2. C is removed and reinserted at 1, giving A, C,
            // B, and the method returns 1. Index 0 is returned unchanged and no event fires.
            this.items.add(index - 1, this.items.remove(index));
            fireTableDataChanged();
            return index - 1;
        }
        return index;
    }

    public int moveDown(int index) {
        // Example: rows A, B, C with index 0. A is removed, leaving B, C, then reinserted at 1,
        // giving B, A, C, and the method returns 1. The last row stays where it is.
        if (index < getRowCount() - 1) {
            this.items.add(index + 1, this.items.remove(index));
            fireTableDataChanged();
            return index + 1;
        }
        return index;
    }

    public int getColumnCount() {
        return this.columnNames.length;
    }

    public int getRowCount() {
        return this.items.size();
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        DescriptorItem item = (DescriptorItem) this.items.get(rowIndex);
        // Columns 0 to 5 map to the item's first through sixth values. Any other column index
        // throws IndexOutOfBoundsException.
        switch (columnIndex) {
            case 0:
                return item.getFirstValue();
            case 1:
                return item.getSecondValue();
            case 2:
                return item.getThirdValue();
            case 3:
                return item.getFourthValue();
            case 4:
                return item.getFifthValue();
            case 5:
                return item.getSixthValue();
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public String getColumnName(int columnIndex) {
        // Returns the header text resolved in the constructor.
        return this.columnNames[columnIndex];
    }

    // Decodes the obfuscated string constants.
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input gets this extra XOR before decodeString runs.
        if (chars.length == 1) {
            chars[0] ^= 0x45;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        // Each char is XORed with one of five fixed keys, chosen by its position modulo 5.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 38;
                    break;
                case 1:
                    key = 115;
                    break;
                case 2:
                    key = 73;
                    break;
                case 3:
                    key = 53;
                    break;
                default:
                    key = 69;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
