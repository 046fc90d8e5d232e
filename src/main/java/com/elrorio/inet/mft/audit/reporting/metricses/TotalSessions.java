/*
 * Counts records carrying a session-status label, where the label looked for depends on the
 * Report. If the report's username passes StringTools.isValidString, update matches records
 * against STATUS_USER; otherwise against STATUS_GENERAL. Each matching record adds one to a long
 * count, read by getValue, cleared by reset and snapshotted by copy. All three strings are
 * computed once at class load through toChars and decode.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.FileMetadata;
import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.StringTools;
import com.elrorio.util.Visitable.VisitorException;

public class TotalSessions implements Metrics<TotalSessions.Visitor> {

    /**
     * Display text for toString.
     */
    private static final String label = decode(toChars(""));
    /**
     * Number of matching records seen.
     */
    private long value;

    /**
     * Label matched when the report has a valid username.
     */
    private static final String STATUS_USER = decode(toChars(""));
    /**
     * Label matched when the report's username is not a valid string.
     */
    private static final String STATUS_GENERAL = decode(toChars(""));
    public TotalSessions() {}

    private TotalSessions(long value) {
        this.value = value;
    }

    /**
     * The choice is made per call, so two reports with and without a username check different
     * labels.
     */
    public void update(Report report, FileMetadata metadata) {
        // Example: a report whose username passes isValidString compares records with STATUS_USER;
        // otherwise STATUS_GENERAL is used.
        String status = StringTools.isValidString(report.getUsername()) ? STATUS_USER : STATUS_GENERAL;
        if(metadata.equalsLabel(status)) value++;
    }

    public void reset() {
        value = 0;
    }

    /**
     * Snapshot with the current count, independent of this object afterwards.
     */
    public TotalSessions copy() {
        return new TotalSessions(value);
    }

    /**
     * Visitor double dispatch for this type; exceptions propagate.
     */
    public Object accept(TotalSessions.Visitor visitor) throws VisitorException {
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
        // Only a single-character array gets its char XORed with the mask.
        if (chars.length == 1) {
            chars[0] ^= 0x18;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Chooses one of five keys by index mod 5, XORs each char, then interns the string.
            switch (i % 5) {
                case 0:
                    key = 8;
                    break;
                case 1:
                    key = 53;
                    break;
                case 2:
                    key = 80;
                    break;
                case 3:
                    key = 121;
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

        public Object handle(TotalSessions sessions) throws VisitorException;
    }
}
