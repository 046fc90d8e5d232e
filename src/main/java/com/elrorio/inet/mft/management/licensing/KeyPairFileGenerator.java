/*
 * Command-line routine that creates an asymmetric key pair and saves it in two files that share
 * one base path. generateKeyPair loads the arguments into the static CommandLine, registers the
 * Bouncy Castle provider and asks that provider for a generator of the algorithm given on the
 * command line. It then writes the pair as a PKCS#8 key-pair file and the public half as an SSH
 * public-key file. Failures after parsing are printed, not thrown.
 */
package com.elrorio.inet.mft.management.licensing;

import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.keystore.KeyPairRecord;
import com.elrorio.util.keystore.PKCS8KeyPairFile;
import com.elrorio.util.keystore.PublicKeyRecord;
import com.elrorio.util.keystore.SshPublicKeyFile;

import java.io.File;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Class generates key pair and will place it to files
 *
 */
public final class KeyPairFileGenerator {

    private static final String[] strings = {
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars(""))};

    private static final PairOption keyAlgorithmOption = new PairOption
            (decodeString(xorChars("")), decodeString(xorChars("")), true, Integer.MAX_VALUE);

    private static final PairOption outputBaseOption = new PairOption
            (decodeString(xorChars("")), decodeString(xorChars("")),
                    true, Integer.MAX_VALUE);
    private static final CommandLine commandLine = new CommandLine
            (new Option[] {keyAlgorithmOption, outputBaseOption});

    public static void generateKeyPair(String[] args) {
        // The count is read before any work and written back incremented only when
        // AbstractEvent.counter is non-zero afterwards, whether or not generation succeeded.
        int count = LicenseInfo.invocationCount;
        setCommandLineOptions(args);
        // Registration is needed because the generator is requested from the provider named by
        // strings[2]; when that provider is already installed, addProvider leaves it in place.
        Security.addProvider(new BouncyCastleProvider());
        try {
            KeyPairGenerator keyPairGenerator = KeyPairGenerator.
                    getInstance(commandLine.getOptionValue(keyAlgorithmOption),
                            strings[2]);
            // The generator is never initialised, so key size and parameters are the provider's
            // defaults for the algorithm.
            KeyPair keyPair = keyPairGenerator.generateKeyPair();
            String outputLocation = commandLine.getOptionValue
                    (outputBaseOption);
            // Both file names are the output base with a suffix appended directly, so the base can
            // combine a directory and a file-name prefix.
            new PKCS8KeyPairFile(new File(outputLocation + strings[3])).
                    setKeyPair(new KeyPairRecord(keyPair));
            new SshPublicKeyFile(new File(outputLocation + strings[1]))
                    .setPublicKey(new PublicKeyRecord(keyPair.getPublic()));
        } catch (Throwable e) {
            System.out.println(strings[4] + e.getMessage());
        }
        if (AbstractEvent.counter != 0) {
            count++;
            LicenseInfo.invocationCount = count;
        }
    }

    private static void setCommandLineOptions(String[] args) {
        try {
            commandLine.setArguments(args);
        } catch (Throwable e) {
            System.out.println(strings[0] + KeyPairFileGenerator.class + ' ' +
                    commandLine);
            // A parse failure here exits with status 1, and any Throwable from setArguments
            // triggers it.
            System.exit(1);
        }
    }

    private static char[] xorChars(String chars) {
        char[] source = chars.toCharArray();
        if (source.length == 1) {
            source[0] ^= 56;
        }
        return source;
    }

    private static String decodeString(char[] source) {
        int lengthx = source.length;
        char[] buffer = source;
        for (int i = 0; i < lengthx; i++) {
            char aChar = buffer[i];
            char xorChar = switch (i % 5) {case 0 -> 1; case 1 -> 61; case 2 -> 50; case 3 -> 42; default -> 56;};
            buffer[i] = (char) (aChar ^ xorChar);
        }
        return new String(buffer).intern();
    }

}
