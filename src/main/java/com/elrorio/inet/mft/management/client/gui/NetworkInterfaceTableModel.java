/*
 * Supplies a three-column Swing table model of the host's network interfaces: name, display name
 * and combined addresses. The interface list is read once from ClientConfigurationCache in the
 * constructor and never refreshed afterwards. If that lookup throws anything, the model falls back
 * to an empty array, so the table shows zero rows instead of failing.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.net.NetworkInterfaceInfo;

import javax.swing.table.AbstractTableModel;

public class NetworkInterfaceTableModel extends AbstractTableModel {

    /**
     * The number of entries here fixes the column count, and the order must match the cases in
     * getValueAt.
     */
    private static final String[] columnNames = new String[] {xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars(""))};

    private final EventContext context;
    /**
     * Holds a snapshot taken at construction; it is never null after the constructor finishes,
     * because failures leave it as an empty array.
     */
    private NetworkInterfaceInfo[] interfaces;

    public NetworkInterfaceTableModel(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        try {
            interfaces = ClientConfigurationCache.getInstance(this.context).getNetworkInterfaces();
        } catch (Throwable t) {
            interfaces = new NetworkInterfaceInfo[0];
        }
    }

    public int getRowCount() {
        return interfaces.length;
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public String getColumnName(int i) {
        // The resource is looked up on every call rather than cached.
        return new StringResource(context, columnNames[i]).toString();
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        switch (columnIndex) {
            case 0:
                return interfaces[rowIndex].getName();
            case 1:
                return interfaces[rowIndex].getDisplayName();
            case 2:
                // All addresses of the interface are merged into one cell string by
                // StringTools.combine.
                return StringTools.combine("", interfaces[rowIndex].getAddresses());
            default:
                // Only columns 0 to 2 exist; a row index outside the array throws from the array
                // access itself.
                throw new IndexOutOfBoundsException();
        }
    }

    // Decodes the obfuscated string constants.
    private static char[] xorToChars(String _toDecode) {
        char[] _buff = _toDecode.toCharArray();
        if (_buff.length == 1) _buff[0] = (char) (_buff[0] ^ 0x4E);
        return _buff;
    }

    private static String xorToString(char[] _buff) {
        int _key = 0;
        for (int i = 0, len = _buff.length; i < len; i += 1) {
            // Five keys cycle by index modulo 5; this is the same scheme as in the other classes,
            // with its own key values.
            switch (i % 5) {
                case 0:
                    _key = 0x4E;
                    break;
                case 1:
                    _key = 0x3A;
                    break;
                case 2:
                    _key = 0x46;
                    break;
                case 3:
                    _key = 0x5E;
                    break;
                default:
                    _key = 0x4E;
            }
            _buff[i] = ((char) (_buff[i] ^ _key));
        }
        return new String(_buff).intern();
    }
}
