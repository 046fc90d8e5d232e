/*
 * Counts the file-metadata records whose label matches one fixed status string, as one metric of
 * an audit report. The reporting side passes each record to update together with its Report, reads
 * the tally through getValue, clears it with reset and takes snapshots with copy. Visitors reach
 * this concrete type through accept and the nested Visitor interface. Both strings are built once
 * at class load by passing constant text through toChars and then decode, so they stay fixed
 * afterwards.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.FileMetadata;
import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Visitable.VisitorException;

public class TotalExternalDownloads implements Metrics<TotalExternalDownloads.Visitor> {

    /**
     * Display name returned by toString, computed once in the static initialiser.
     */
    private static final String label = decode(toChars(""));
    /**
     * Running count of matching records, kept as a long.
     */
    private long value;

    /**
     * Label a metadata record must carry to be counted.
     */
    private static final String STATUS = decode(toChars(""));
    public TotalExternalDownloads() {}

    private TotalExternalDownloads(long value) {
        this.value = value;
    }

    /**
     * The Report argument is not consulted; a record with any other label leaves the count
     * unchanged.
     */
    public void update(Report report, FileMetadata metadata) {
        if(!metadata.equalsLabel(STATUS)) return;
        value++;
    }

    public void reset() {
        value = 0;
    }

    /**
     * The snapshot holds the count as a primitive, so later updates to either object do not reach
     * the other.
     */
    public TotalExternalDownloads copy() {
        return new TotalExternalDownloads(value);
    }

    /**
     * Double dispatch: hands this object to the visitor's handle overload for this type, returns
     * its result and lets VisitorException propagate.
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
        // Only a one-character array has its char XORed with the mask; empty or longer input is
        // returned unchanged.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x51;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key depends on the index mod 5, so index 7 takes the case 2 key; the result is
            // interned so equal strings share one instance.
            switch (i % 5) {
                case 0:
                    key = 23;
                    break;
                case 1:
                    key = 127;
                    break;
                case 2:
                    key = 12;
                    break;
                case 3:
                    key = 15;
                    break;
                default:
                    key = 81;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static interface Visitor {

        public Object handle(TotalExternalDownloads sessions) throws VisitorException;
    }
}
