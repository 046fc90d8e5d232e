/*
 * Mutable value object holding the PFAuth setup parameters: a license directory, a password and
 * whether international calls are allowed. equals and hashCode use all three fields, so
 * descriptors with the same settings are interchangeable as map keys while they stay unchanged.
 * toString shows the directory and the international flag but not the password.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.phonefactor;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

public class PFServiceDescriptor implements ServiceDescriptor {
    private String licenseDirectory;
    private String password;
    private boolean internationalCallsAllowed;

    private static final String[] strings = {
        decode(encode("")),
        decode(encode("")),
        decode(encode("")),
    };

    public static int counter;

    /**
     * Goes through the setters, which store each value as given, with no checks.
     */
    public PFServiceDescriptor(String licenseDirectory, String password,
            boolean internationalCallsAllowed) {
        setLicenseDirectory(licenseDirectory);
        setPassword(password);
        setInternationalCallsAllowed(internationalCallsAllowed);
    }

    /**
     * Leaves both strings null; equals and hashCode call methods on them, so both must be set
     * before either is used.
     */
    public PFServiceDescriptor() { }

    public String getLicenseDirectory() {
        return licenseDirectory;
    }

    public void setLicenseDirectory(String licenseDirectory) {
        this.licenseDirectory = licenseDirectory;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isInternationalCallsAllowed() {
        return internationalCallsAllowed;
    }

    public void setInternationalCallsAllowed(boolean internationalCallsAllowed) {
        this.internationalCallsAllowed = internationalCallsAllowed;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass means a subclass instance is never equal to a PFServiceDescriptor.
        if (o == null || getClass() != o.getClass()) return false;

        PFServiceDescriptor that = (PFServiceDescriptor) o;

        // The boolean is compared first because it is the cheapest check.
        return internationalCallsAllowed == that.internationalCallsAllowed &&
                licenseDirectory.equals(that.licenseDirectory) && password.equals(that.password);
    }

    @Override
    public int hashCode() {
        // Combines the fields with the usual 31 multiplier, and the flag adds 1 or 0: two
        // descriptors with the same strings hash exactly one apart when only the flag differs.
        int result = licenseDirectory.hashCode();
        result = 31 * result + password.hashCode();
        result = 31 * result + (internationalCallsAllowed ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        // The password is deliberately left out of the text.
        return strings[1] +
                licenseDirectory + '\'' + strings[0]+
                strings[2] + internationalCallsAllowed +
                '}';
    }

    /**
     * Only a one-character input is XORed, with the key decode uses where i % 5 == 4.
     */
    private static char[] encode(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x36;
        }

        return chars;
    }

    // Removes the rotating XOR mask from a string table entry.
    private static String decode(char[] chars) {
        // Position 8 has 8 % 5 == 3 and so takes the case 3 key.
        for (int i = 0, length = chars.length; length > i; ++i) {
            int key;
            switch (i % 5) {
            case 3:
                key = 0x72;
                break;
            case 1:
                key = 0x30;
                break;
            case 0:
                key = 0x2f;
                break;
            case 2:
                key = 0x42;
                break;
            default:
                key = 0x36;
                break;
            }

            chars[i] ^= key;
        }

        return new String(chars).intern();
    }
}
