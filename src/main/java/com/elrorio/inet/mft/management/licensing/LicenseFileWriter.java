/*
 * Command-line routine that builds a signed license file. generateLicense loads the arguments into
 * the static CommandLine and reads name, version, owner, notes and expiry into a LicenseInfo. It
 * loads a signing key pair from the PKCS#8 file named by an option and writes the LicenseInfo
 * through a SignedAttributeMapFile signed with that pair. Sentinel option values let notes and
 * expiry be given as absent, and failures are printed rather than thrown.
 */
package com.elrorio.inet.mft.management.licensing;

import com.elrorio.KeyPairSigner;
import com.elrorio.SignedAttributeMapFile;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.keystore.KeyPairRecord;
import com.elrorio.util.keystore.PKCS8KeyPairFile;
import com.elrorio.util.serialization.FileSource;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class LicenseFileWriter {

    private static final String defaultLicensePath =
            decodeString(xorChars(""));
    private static final String dateFormat =
            decodeString(xorChars(""));

    /**
     * These sentinels are compared case-insensitively with the notes and expiry option values, and
     * a match turns the value into null.
     */
    private static final String noOptionValue =
            decodeString(xorChars(""));
    private static final String noDateValue =
            decodeString(xorChars(""));

    private static final String[] strings = {
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars(""))};

    /**
     * strings[1] and strings[2] serve both as option descriptions here and as arguments to
     * SignedAttributeMapFile below.
     */
    private static final PairOption nameOption = new PairOption
            (decodeString(xorChars("")), strings[1], true, Integer.MAX_VALUE);
    private static final PairOption versionOption = new PairOption
            (decodeString(xorChars("")), strings[2], true, Integer.MAX_VALUE);
    private static final PairOption ownerOption = new PairOption
            (decodeString(xorChars("")),
            decodeString(xorChars("")), true, Integer.MAX_VALUE);
    private static final PairOption notesOption = new PairOption
        (decodeString(xorChars("")),
            decodeString(xorChars("")), true, Integer.MAX_VALUE);
    private static final PairOption expiryOption = new PairOption
        (decodeString(xorChars("")),
            decodeString(xorChars("")), true, Integer.MAX_VALUE);
    private static final PairOption keyFileOption = new PairOption
            (decodeString(xorChars("")), decodeString(xorChars("")), true, Integer.MAX_VALUE);
    private static final PairOption outputDirOption = new PairOption
            (decodeString(xorChars("")),
                    decodeString(xorChars("")), false, Integer.MAX_VALUE);
    private static final CommandLine commandLine = new CommandLine
            (new Option[] {nameOption, versionOption, ownerOption, notesOption,
                    expiryOption, keyFileOption, outputDirOption});


    public static void generateLicense(String[] params) {
        // The count is read before parsing; if it is non-zero, AbstractEvent.counter is
        // incremented at the end whether or not the license was written.
        int count = LicenseInfo.invocationCount;
        setCommandLineOptions(params);
        try {
            String name = commandLine.getOptionValue(nameOption);
            String version = commandLine.getOptionValue(versionOption);
            String owner = commandLine.getOptionValue(ownerOption);
            String notes = getNotes();
            String outputDir = commandLine.getOptionValue(outputDirOption);
            // A date that does not match dateFormat throws ParseException, which lands in the
            // Throwable branch and prints strings[3] with its message.
            Date expiryDate = parseDateOption(expiryOption);
            LicenseInfo licenseInfo = new LicenseInfo(name, version, owner,
                    notes, expiryDate);
            String keyFileLocation = commandLine.getOptionValue(keyFileOption);
            KeyPairRecord keyPairRecord =
                    new PKCS8KeyPairFile(new File(keyFileLocation)).getKeyPair();
            // The directory and default path are joined with no separator added, so a directory
            // value without a trailing separator becomes a file-name prefix instead.
            String outputLocation = defaultLicensePath;
            if (outputDir != null && !outputDir.equals("")) {
                outputLocation = outputDir + "" + outputLocation;
            }
            // The key pair read from the PKCS#8 file signs the map, and the five strings are
            // passed to SignedAttributeMapFile as they are.
            new SignedAttributeMapFile(new FileSource(outputLocation),
                    new KeyPairSigner(keyPairRecord.getKeyPair()), strings[1],
                    strings[2], strings[6], strings[5], strings[4]).write(licenseInfo);
        } catch (RuntimeException e) {
            // Any RuntimeException from the block prints the usage text instead of its message.
            System.out.println(strings[0] + LicenseFileWriter.class + ' ' +
                    commandLine);
        } catch (Throwable e) {
            System.out.println(strings[3] + e.getMessage());
        }
        if (count != 0) {
            int counter = AbstractEvent.counter;
            counter++;
            AbstractEvent.counter = counter;
        }
    }

    private static void setCommandLineOptions(String[] args) {
        try {
            commandLine.setArguments(args);
        } catch (Exception e) {
            System.out.println(strings[0] + LicenseFileWriter.class + ' ' +
                    commandLine);
            // A parse failure ends the process with status 0.
            System.exit(0);
        }
    }

    private static Date parseDateOption(Option option) throws ParseException {
        String dateOption = commandLine.getOptionValue(option);
        // The no-date sentinel in any letter case gives null; any other value is parsed with a new
        // SimpleDateFormat on each call.
        return (dateOption.equalsIgnoreCase(noDateValue) ? null :
                (new SimpleDateFormat(dateFormat)).parse(dateOption));
    }

    private static String getNotes() {
        String notes = commandLine.getOptionValue(notesOption);
        // Mapping the sentinel to null here means LicenseInfo stores its own sentinel, even though
        // LicenseInfo compares case-sensitively.
        return (notes.equalsIgnoreCase(noOptionValue) ? null : notes);
    }

    private static char[] xorChars(String chars) {
        char[] source = chars.toCharArray();
        if (source.length == 1) {
            source[0] ^= 127;
        }
        return source;
    }

    private static String decodeString(char[] source) {
        int lengthx = source.length;
        char[] buffer = source;
        for (int i = 0; i < lengthx; i++) {
            char aChar = buffer[i];
            // The key sequence is 24, 41, 70, 65, 127, and a one-character input gets an extra XOR
            // with 127 in xorChars first.
            char xorChar = switch (i % 5) {case 0 -> 24; case 1 -> 41; case 2 -> 70; case 3 -> 65; default -> 127;};
            buffer[i] = (char) (aChar ^ xorChar);
        }
        return new String(buffer).intern();
    }
}
