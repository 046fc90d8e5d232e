/*
 * Holds the four SFTP algorithm lists: kex, cipher, MAC and compression. Each list is set through
 * a setter that checks its length against 0, and each getter returns an empty array while its list
 * is unset. The copy constructor reuses the source's getters and the full constructor, so both
 * instances share the same arrays. encodedLabel serves only as the assertion message.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

/**
 * A data holder object, which provides the lists of algorithms
 * supported within SFTP protocol.
 */
public class SftpAlgorithms implements Configuration {

    private String[] supportedKexes;
    private String[] supportedCiphers;
    private String[] supportedMacs;
    private String[] supportedCompressions;


    public SftpAlgorithms(String[] kexes, String[] ciphers, String[] macs, String[] compressions) {
        // Each setter reads length, so every argument must be a non-null array.
        setSupportedKexes(kexes);
        setSupportedCiphers(ciphers);
        setSupportedMacs(macs);
        setSupportedCompressions(compressions);
    }


    public SftpAlgorithms(SftpAlgorithms sftpAlgorithms) {
        // Passes the source's arrays by reference, so no array or element is copied.
        this(sftpAlgorithms.getSupportedKexes(), sftpAlgorithms.getSupportedCiphers(),
             sftpAlgorithms.getSupportedMacs(), sftpAlgorithms.getSupportedCompressions());
    }


    public SftpAlgorithms() {
    }


    public String[] getSupportedKexes() {
        // The new empty array is not stored, so later calls return fresh ones until a setter runs.
        return supportedKexes != null ? supportedKexes : new String[0];
    }


    public void setSupportedKexes(String[] supportedKexes) {
        Assert.greater(supportedKexes.length, 0L, encodedLabel);
        this.supportedKexes = supportedKexes;
    }


    public String[] getSupportedCiphers() {
        return supportedCiphers != null ? supportedCiphers : new String[0];
    }


    public void setSupportedCiphers(String[] supportedCiphers) {
        Assert.greater(supportedCiphers.length, 0L, encodedLabel);
        this.supportedCiphers = supportedCiphers;
    }


    public String[] getSupportedMacs() {
        return supportedMacs != null ? supportedMacs : new String[0];
    }


    public void setSupportedMacs(String[] supportedMacs) {
        Assert.greater(supportedMacs.length, 0L, encodedLabel);
        this.supportedMacs = supportedMacs;
    }


    public String[] getSupportedCompressions() {
        return supportedCompressions != null ? supportedCompressions : new String[0];
    }

    public void setSupportedCompressions(String[] supportedCompressions) {
        Assert.greater(supportedCompressions.length, 0L, encodedLabel);
        this.supportedCompressions = supportedCompressions;
    }


    // scrambled
    private static final String encodedLabel = decodeString(toKeyChars(""));

    private static char[] toKeyChars(String s) {
        // A one-char input is XORed with a fixed char; other lengths are left as they are.
        char[] keyChars = s.toCharArray();
        if (keyChars.length == 1) {
            keyChars[0] ^= '\n';
        }
        return keyChars;
    }

    private static String decodeString(char as[]) {
        for (int i = 0, len = as.length; i < len; i++) {
            // Each char is XORed in place with the key char at i modulo the key length before the
            // String is built and interned.
            as[i] ^= "]0YN\n"
                .charAt(i % "]0YN\n".length());
        }
        return (new String(as)).intern();
    }
}
