/*
 * License record kept as an AttributeMap, with each field stored under a key string that is
 * restored when the class initialises. Name, version and owner pass through Assert.isValidString
 * before they are stored. Notes and expiry date are stored as strings, with sentinels standing for
 * absence, and the getters turn those sentinels back into null. The static invocationCount is
 * shared with the licensing tools.
 */
package com.elrorio.inet.mft.management.licensing;

import com.elrorio.AttributeMap;
import com.elrorio.util.Assert;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LicenseInfo extends AttributeMap {

    private static final String dateFormat =
            decodeString(xorChars(""));

    private static final String version =
            decodeString(xorChars(""));
    private static final String name =
            decodeString(xorChars(""));
    private static final String notes =
            decodeString(xorChars(""));
    private static final String noDateValue =
            decodeString(xorChars(""));
    private static final String noNotesValue =
            decodeString(xorChars(""));
    private static final String expiryDate =
            decodeString(xorChars(""));
    private static final String owner =
            decodeString(xorChars(""));
    /**
     * A mutable counter that KeyPairFileGenerator and LicenseFileWriter read and update; it holds
     * no license data.
     */
    public static int invocationCount;


    /**
     * Each value passes through its setter, so the same validation and sentinel handling apply as
     * for later updates.
     */
    public LicenseInfo(String name, String version, String owner, String notes,
                       Date expiryDate) {
        setName(name);
        setVersion(version);
        setOwner(owner);
        setNotes(notes);
        setExpiryDate(expiryDate);
    }

    public LicenseInfo(AttributeMap map) {
        super(map);
    }

    public LicenseInfo() {
        super();
    }

    public String getName() {
        return (String) get(name);
    }

    public void setName(String aName) {
        Assert.isValidString(aName);
        put(name, aName);
    }

    public String getVersion() {
        return (String) get(version);
    }

    public void setVersion(String aVersion) {
        Assert.isValidString(aVersion);
        put(version, aVersion);
    }

    public String getOwner() {
        return (String) get(owner);
    }

    public void setOwner(String anOwner) {
        Assert.isValidString(anOwner);
        put(owner, anOwner);
    }

    public String getNotes() {
        String opt = (String) get(notes);
        // A missing entry and the stored sentinel both read back as null, so setNotes(null)
        // followed by getNotes() yields null.
        return (opt == null || noNotesValue.equals(opt) ? null : opt);
    }

    public void setNotes(String aNotes) {
        // Null is stored as the sentinel rather than left out, so the key is always present after
        // this call.
        put(notes, (aNotes != null && !noNotesValue.equals(aNotes) ? aNotes
                : noNotesValue));
    }

    public Date getExpiryDate() {
        String date = (String) get(expiryDate);
        try {
            // Returns null for a missing entry, the no-date sentinel, or text that fails to parse
            // with dateFormat, and the ParseException is swallowed.
            return date == null || noDateValue.equals(date) ? null :
                    (new SimpleDateFormat(dateFormat)).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    public void setExpiryDate(Date date) {
        // Dates are stored as text in dateFormat, so any detail the pattern leaves out is lost on
        // a round trip through getExpiryDate.
        put(expiryDate, date == null ? noDateValue :
                (new SimpleDateFormat(dateFormat)).format(date));
    }

    private static char[] xorChars(String chars) {
        char[] source = chars.toCharArray();
        if (source.length == 1) {
            source[0] ^= 48;
        }
        return source;
    }


    private static String decodeString(char[] source) {
        int lengthx = source.length;
        char[] buffer = source;
        for (int i = 0; i < lengthx; i++) {
            char aChar = buffer[i];
            char xorChar = switch (i % 5) {case 0 -> 51; case 1 -> 51; case 2 -> 95; case 3 -> 83; default -> 48;};
            buffer[i] = (char) (aChar ^ xorChar);
        }
        return new String(buffer).intern();
    }
}
