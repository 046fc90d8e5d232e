/*
 * Sums a byte figure over the file-metadata records carrying one fixed status label, as an audit
 * report metric. For each matching record that has an end value, update adds that value to a long
 * total; records without one are skipped. getValue reads the total, reset zeroes it and copy takes
 * a snapshot, while accept routes visitors to the handle overload for this type. The label and
 * status strings are computed once at class load through toChars and decode.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.FileMetadata;
import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Visitable.VisitorException;

public class TotalFileAttachmentBytesReceived implements Metrics<TotalFileAttachmentBytesReceived.Visitor> {

    /**
     * Name returned by toString, fixed after static initialisation.
     */
    private static final String label = decode(toChars(""));
    /**
     * Running sum of the end values of matching records.
     */
    private long value;

    /**
     * Label a record must match before its end value is added.
     */
    private static final String STATUS = decode(toChars(""));
    public TotalFileAttachmentBytesReceived() {}

    private TotalFileAttachmentBytesReceived(long value) {
        this.value = value;
    }

    /**
     * Both conditions must hold: if the label differs or the record has no end, nothing is added.
     * Example: matching records with ends 100 and 250 plus one without an end give 350.
     */
    public void update(Report report, FileMetadata metadata) {
        if(!metadata.equalsLabel(STATUS)
            || !metadata.hasEnd()) return;
        // Added as a long with no bound check, so the sum is only as large as long allows.
        value += metadata.getEnd();
    }

    public void reset() {
        value = 0;
    }

    /**
     * The new object starts with the current sum; it is a primitive, so the two totals evolve
     * independently.
     */
    public TotalFileAttachmentBytesReceived copy() {
        return new TotalFileAttachmentBytesReceived(value);
    }

    /**
     * Passes this object to the visitor and returns its result.
     */
    public Object accept(Visitor visitor) throws VisitorException {
        return visitor.handle(this);
    }

    public long getValue() {
        return value;
    }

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
        // The mask is applied only when the array holds exactly one char.
        if (chars.length == 1) {
            chars[0] ^= 0x47;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The index mod 5 picks the key, so indices 0 and 5 share one key; the decoded text is
            // interned.
            switch (i % 5) {
                case 0:
                    key = 58;
                    break;
                case 1:
                    key = 102;
                    break;
                case 2:
                    key = 93;
                    break;
                case 3:
                    key = 11;
                    break;
                default:
                    key = 71;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static interface Visitor {

        public Object handle(TotalFileAttachmentBytesReceived fileAttachmentsReceived) throws VisitorException;
    }
}
