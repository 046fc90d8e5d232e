/*
 * Renders Syslog.Facility values in a Swing list or combo box. The default renderer builds the
 * label first; for facility values its text is then replaced by the messageKeys[24] pattern,
 * filled with the facility's numeric code and a localized name. getMessage maps each of the 24
 * facility constants to its own resource key. Values that are not facilities, including null, keep
 * the default renderer's text. The Resources bundle comes from the caller and is checked to be
 * non-null.
 */
package com.elrorio.inet.mft.subsystems.audit.syslog.gui;

import com.elrorio.inet.mft.subsystems.audit.syslog.Syslog;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

class FacilityCellRenderer extends DefaultListCellRenderer {

    private final Resources resources;

    FacilityCellRenderer(Resources resources) {
        Assert.notNull(resources);
        this.resources = resources;
    }

    @Override
    public Component getListCellRendererComponent(JList jList, Object value, int i, boolean b, boolean b1) {
        // The cast holds because DefaultListCellRenderer is itself a JLabel and returns itself as
        // the component.
        JLabel label = (JLabel) super.getListCellRendererComponent(jList, value, i, b, b1);
        if (value instanceof Syslog.Facility) {
            Syslog.Facility facility = (Syslog.Facility) value;
            // messageKeys[24] is used directly as the format pattern, not looked up in resources.
            // The code fills the first argument and the localized name the second.
            label.setText(String.format(messageKeys[24], facility.code(), getMessage(facility)));
        }
        return label;
    }

    /**
     * Every index from 0 to 23 is used exactly once, but not in facility order. A change to the
     * order of messageKeys must be matched in this switch.
     */
    private String getMessage(Syslog.Facility facility) {
        switch (facility) {
            case Kern:
                return resources.getString(messageKeys[3]);
            case User:
                return resources.getString(messageKeys[15]);
            case Mail:
                return resources.getString(messageKeys[1]);
            case Daemon:
                return resources.getString(messageKeys[7]);
            case Auth:
                return resources.getString(messageKeys[16]);
            case Syslog_2:
                return resources.getString(messageKeys[21]);
            case LinePrinter:
                return resources.getString(messageKeys[4]);
            case News:
                return resources.getString(messageKeys[23]);
            case UUCP:
                return resources.getString(messageKeys[20]);
            case Cron:
                return resources.getString(messageKeys[22]);
            case AuthPrivate:
                return resources.getString(messageKeys[9]);
            case FTP:
                return resources.getString(messageKeys[5]);
            case NTP:
                return resources.getString(messageKeys[6]);
            case LogAudit:
                return resources.getString(messageKeys[14]);
            case LogAlert:
                return resources.getString(messageKeys[13]);
            case Clock:
                return resources.getString(messageKeys[19]);
            case Local0:
                return resources.getString(messageKeys[17]);
            case Local1:
                return resources.getString(messageKeys[11]);
            case Local2:
                return resources.getString(messageKeys[2]);
            case Local3:
                return resources.getString(messageKeys[8]);
            case Local4:
                return resources.getString(messageKeys[12]);
            case Local5:
                return resources.getString(messageKeys[0]);
            case Local6:
                return resources.getString(messageKeys[10]);
            case Local7:
                return resources.getString(messageKeys[18]);
        }
        // Java needs a return or throw after a switch on an enum with no default. This line is
        // reached only for a Facility constant that has no case above.
        throw new IllegalArgumentException();
    }

    /**
     * The array has 25 entries. Entries 0 to 23 are resource keys read by getMessage, and entry 24
     * is the display format.
     */
    private static final String[] messageKeys = new String[] {
        unmask(toKeyedChars("")),
        unmask(toKeyedChars("")),
        unmask(toKeyedChars("")),
        unmask(toKeyedChars("")),
        unmask(toKeyedChars("")),
        unmask(toKeyedChars("")),
        unmask(toKeyedChars("")),
        unmask(toKeyedChars("")),
        unmask(toKeyedChars("")),
        unmask(toKeyedChars("")),
        unmask(toKeyedChars("")),
        unmask(toKeyedChars("")),
        unmask(toKeyedChars("")),
        unmask(toKeyedChars("")),
        unmask(toKeyedChars("")),
        unmask(toKeyedChars("")),
        unmask(toKeyedChars("")),
        unmask(toKeyedChars("")),
        unmask(toKeyedChars("")),
        unmask(toKeyedChars("")),
        unmask(toKeyedChars("")),
        unmask(toKeyedChars("")),
        unmask(toKeyedChars("")),
        unmask(toKeyedChars("")),
        unmask(toKeyedChars(""))
    };

    // Decodes the obfuscated string constants.
    private static char[] toKeyedChars(String kode) {
        char[] result = kode.toCharArray();
        if (result.length == 1) {
            result[0] ^= SHORT_KEY;
        }
        return result;
    }

    /**
     * Used only on one-character inputs; it is inlined as a constant, so it is ready before
     * messageKeys is built.
     */
    private static final int SHORT_KEY = 0x70;

    private static String unmask(char[] chars) {
        // Each char is XORed with key[i % 5] in place, and the interned result is shared with any
        // equal string.
        char[] key = {117, 115, 86, 103, 112};
        for (int i = 0, length = chars.length; i < length; i++)
            chars[i] ^= key[i % key.length];
        return new String(chars).intern();
    }
}
