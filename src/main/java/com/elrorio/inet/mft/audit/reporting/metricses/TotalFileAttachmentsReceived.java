/*
 * Counts the metadata records whose label matches one fixed status string, adding one per record,
 * as an audit report metric. Records are fed in through update; getValue reads the count, reset
 * zeroes it, copy takes a snapshot and accept lets a visitor handle this concrete type. The label
 * and status strings are each computed once in a static initialiser by running constant text
 * through toChars and then decode.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.FileMetadata;
import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Visitable.VisitorException;

public class TotalFileAttachmentsReceived implements Metrics<TotalFileAttachmentsReceived.Visitor> {

    /**
     * Display name returned by toString; set at class initialisation.
     */
    private static final String label = decode(toChars(""));
    /**
     * How many matching records have been seen.
     */
    private long value;

    /**
     * Label that update compares each record against.
     */
    private static final String STATUS = decode(toChars(""));
    public TotalFileAttachmentsReceived() {}

    private TotalFileAttachmentsReceived(long value) {
        this.value = value;
    }

    /**
     * Adds one for each record with the matching label, regardless of the Report passed in.
     */
    public void update(Report report, FileMetadata metadata) {
        if(!metadata.equalsLabel(STATUS)) return;
        value++;
    }

    /**
     * Zeroes the count so the object can be reused for another period.
     */
    public void reset() {
        value = 0;
    }

    /**
     * Uses the private constructor to seed a new instance with the current count.
     */
    public TotalFileAttachmentsReceived copy() {
        return new TotalFileAttachmentsReceived(value);
    }

    /**
     * Returns the visitor's result for this object.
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
        // A lone char is XORed with the mask; other lengths come back as they were.
        if (chars.length == 1) {
            chars[0] ^= 0xc;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Key choice cycles every five positions, so the char at index 12 uses the case 2 key;
            // the string is interned at the end.
            switch (i % 5) {
                case 0:
                    key = 73;
                    break;
                case 1:
                    key = 7;
                    break;
                case 2:
                    key = 123;
                    break;
                case 3:
                    key = 69;
                    break;
                default:
                    key = 12;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static interface Visitor {

        public Object handle(TotalFileAttachmentsReceived fileAttachmentsReceived) throws VisitorException;
    }
}
