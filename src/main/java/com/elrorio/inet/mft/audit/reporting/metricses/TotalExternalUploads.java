/*
 * Counts the metadata records whose label equals one fixed status string, as an audit report
 * metric. The reporting side feeds each record to update, reads the count with getValue, resets it
 * between runs and snapshots it with copy. accept dispatches to the visitor's handle overload for
 * this type. The label and status strings come from static initialisers that run constant text
 * through toChars and then decode, so both are set once when the class loads.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.FileMetadata;
import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Visitable.VisitorException;

public class TotalExternalUploads implements Metrics<TotalExternalUploads.Visitor> {

    /**
     * Text returned by toString; it does not change after class initialisation.
     */
    private static final String label = decode(toChars(""));
    /**
     * Number of matching records seen since construction or the last reset.
     */
    private long value;

    /**
     * Label compared against each record in update.
     */
    private static final String STATUS = decode(toChars(""));
    public TotalExternalUploads() {}

    private TotalExternalUploads(long value) {
        this.value = value;
    }

    /**
     * Only the record's label is checked; the Report is ignored, and one matching record adds
     * exactly one.
     */
    public void update(Report report, FileMetadata metadata) {
        if(!metadata.equalsLabel(STATUS)) return;
        value++;
    }

    public void reset() {
        value = 0;
    }

    /**
     * Returns a new object with the same count, built through the private constructor.
     */
    public TotalExternalUploads copy() {
        return new TotalExternalUploads(value);
    }

    /**
     * Returns whatever the visitor's handle returns for this object; VisitorException is not
     * caught.
     */
    public Object accept(Visitor visitor) throws VisitorException {
        return visitor.handle(this);
    }

    public long getValue() {
        return value;
    }

    /**
     * Overwrites the count directly, for instance to restore a saved value; later updates add to
     * it.
     */
    public void setValue(long value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return label;
    }

    // Decodes the obfuscated string constants.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // A single char is XORed with the mask; arrays of any other length pass through untouched.
        if (chars.length == 1) {
            chars[0] ^= 0xa;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Each char is XORed with one of five keys chosen by position mod 5, then the string
            // is interned.
            switch (i % 5) {
                case 0:
                    key = 29;
                    break;
                case 1:
                    key = 23;
                    break;
                case 2:
                    key = 75;
                    break;
                case 3:
                    key = 11;
                    break;
                default:
                    key = 10;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static interface Visitor {

        public Object handle(TotalExternalUploads sessions) throws VisitorException;
    }
}
