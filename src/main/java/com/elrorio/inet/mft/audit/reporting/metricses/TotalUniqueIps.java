/*
 * Counts distinct names on metadata records that carry a session-status label, as an audit report
 * metric. The label is chosen per Report: STATUS_USER when the report's username passes
 * StringTools.isValidString, otherwise STATUS_GENERAL. Matching names go into a HashSet, so
 * repeats collapse, and getValue returns the set's size. reset clears the set in place, copy
 * builds a new instance from CollectionTools.copy of the set, and accept hands this object to a
 * visitor. The three strings are computed once at class load through toChars and decode.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.FileMetadata;
import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.Visitable.VisitorException;

import java.util.HashSet;
import java.util.Set;

public class TotalUniqueIps implements Metrics<TotalUniqueIps.Visitor> {

    /**
     * Name returned by toString.
     */
    private static final String label = decode(toChars(""));
    /**
     * Distinct names collected from matching records; getValue reports its size.
     */
    private Set uniqueIps;

    /**
     * Label matched when the report has a valid username.
     */
    private static final String STATUS_USER = decode(toChars(""));
    /**
     * Label matched when the report's username is not valid.
     */
    private static final String STATUS_GENERAL = decode(toChars(""));
    public TotalUniqueIps() {
        // The public constructor starts from an empty HashSet.
        this(new HashSet());
    }

    private TotalUniqueIps(Set uniqueIps) {
        this.uniqueIps = uniqueIps;
    }

    public void update(Report report, FileMetadata metadata) {
        String ipAddress = metadata.getName();
        // Records without a name are dropped before any label check.
        if(ipAddress == null) return;
        String status = StringTools.isValidString(report.getUsername()) ? STATUS_USER : STATUS_GENERAL;
        // Example: matching records named a, b and a leave the set as {a, b}, so getValue returns
        // 2.
        if(metadata.equalsLabel(status)) uniqueIps.add(ipAddress);
    }

    public void reset() {
        // Cleared in place, so a set obtained earlier from getUniqueIps empties too.
        uniqueIps.clear();
    }

    public TotalUniqueIps copy() {
        // The snapshot is built from whatever CollectionTools.copy returns for the set.
        return new TotalUniqueIps(CollectionTools.copy(uniqueIps));
    }

    public Object accept(Visitor visitor) throws VisitorException {
        return visitor.handle(this);
    }

    public long getValue() {
        return uniqueIps.size();
    }

    /**
     * Returns the live set, so changes made by the caller change this metric.
     */
    public Set getUniqueIps() {
        return uniqueIps;
    }

    public void setUniqueIps(Set uniqueIps) {
        // The argument is copied into a new HashSet, so later changes to it do not reach this
        // object.
        this.uniqueIps = new HashSet(uniqueIps);
    }

    @Override
    public String toString() {
        return label;
    }

    // Decodes the obfuscated string constants.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-element array is XORed with the mask.
        if (chars.length == 1) {
            chars[0] ^= 0x18;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Index mod 5 picks the key for each char; the result is interned.
            switch (i % 5) {
                case 0:
                    key = 53;
                    break;
                case 1:
                    key = 19;
                    break;
                case 2:
                    key = 39;
                    break;
                case 3:
                    key = 33;
                    break;
                default:
                    key = 24;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static interface Visitor {

        public Object handle(TotalUniqueIps uniqueIps) throws VisitorException;
    }
}
