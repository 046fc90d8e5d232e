/*
 * Wraps an array of Report objects as a service descriptor and never returns null from its getter.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Assert;

/**
 * A data holder object representing <code>Report</code>s.
 * @see Report
 */
public class ReportServiceDescriptor implements ServiceDescriptor {

    private Report[] reports;

    // constructors
    public ReportServiceDescriptor(Report[] reports) {
        setReports(reports);
    }

    public ReportServiceDescriptor() {
    }


    // properties
    public Report[] getReports() {
        // Returns the stored array itself, so changes a caller makes show up here; while unset,
        // each call returns a new empty array.
        return reports != null ? reports : new Report[0];
    }

    public void setReports(Report[] reports) {
        // Null is rejected here, so the field is null only on a default-built instance.
        Assert.notNull(reports);
        this.reports = reports;
    }


    // public methods
    @Override
    public String toString() {
        return encodedLabel;
    }


    // scrambled
    private static final String encodedLabel = decodeString(toKeyChars(""));

    private static char[] toKeyChars(String s) {
        char[] keyChars = s.toCharArray();
        if (keyChars.length == 1)
            keyChars[0] ^= 'V';
        return keyChars;
    }

    private static String decodeString(char as[]) {
        for(int i = 0, len = as.length; i < len; i++) {
            // XORs each char with a key char cycled by index, then interns the result.
            as[i] ^= "L:%]V"
                .charAt(i % "L:%]V".length());
        }

        return (new String(as)).intern();
    }
}
