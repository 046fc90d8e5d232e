/*
 * Command-line entry point that turns host, port and password options into two manager
 * configuration files. main loads the arguments into the shared static CommandLine and builds one
 * ManagerConfiguration. It writes that object to the manager file, then lowers its connection
 * timeout on the same object and writes it again to the client file. Option names, file names and
 * messages are held as encoded literals that decodeString restores when the class initialises.
 */
package com.elrorio.inet.mft.management.install;

import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerConfigurationFile;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.serialization.FileSource;

public final class ConfigurationApplication {

    private static final String CLIENT_CONFIG_FILE =
            decodeString(xorChars(""));
    private static final String MANAGER_CONFIG_FILE =
            decodeString(xorChars(""));

    /**
     * The client timeout is half the manager timeout, in whatever unit ManagerConfiguration takes.
     */
    private static final int DEFAULT_CLIENT_TIMEOUT = 300000;
    private static final int DEFAULT_MANAGER_TIMEOUT = 600000;

    private static final String[] strings = {
            decodeString(xorChars("")),
            decodeString(xorChars(""))};

    private static final PairOption HOST_OPT = new PairOption
            (decodeString(xorChars("")), decodeString(xorChars("")),
            true, Integer.MAX_VALUE);
    private static final PairOption PORT_OPT = new PairOption
            (decodeString(xorChars("")), decodeString(xorChars("")),
            true, Integer.MAX_VALUE);
    private static final PairOption PASWORD_OPT = new PairOption
            (decodeString(xorChars("")),
            decodeString(xorChars("")), true, Integer.MAX_VALUE);

    private static final CommandLine CMD = new CommandLine
            (new Option[] {HOST_OPT, PORT_OPT, PASWORD_OPT});

    public static void main(String[] args) {
        // The flag is read before parsing, so a run that exits inside setCommandLineOptions never
        // reaches the counter update below.
        boolean flag = SleepAction.flag;
        setCommandLineOptions(args);
        try {
            ManagerConfiguration configuration =
                    new ManagerConfiguration(
                    CMD.getOptionValue(HOST_OPT),
                    Integer.parseInt(CMD.getOptionValue(PORT_OPT)),
                    CMD.getOptionValue(PASWORD_OPT),
                    DEFAULT_MANAGER_TIMEOUT, false);
            new ManagerConfigurationFile(new FileSource(MANAGER_CONFIG_FILE))
                    .write(configuration);
            // The manager file must be written first, because this changes the same object and
            // every later write carries the client timeout.
            configuration.setConnectionTimeout(DEFAULT_CLIENT_TIMEOUT);
            new ManagerConfigurationFile(new FileSource(CLIENT_CONFIG_FILE))
                    .write(configuration);
        } catch (RuntimeException e) {
            // Runtime failures, including a NumberFormatException from a non-numeric port, print
            // the usage text built from the command line.
            System.out.println(strings[0] + ConfigurationApplication.class +
                        ' ' + CMD);
        } catch (Throwable e) {
            // Any other throwable is reported with its message only, and neither catch branch
            // skips the counter update.
            System.out.println(strings[1] + e.getMessage());
        }
        if (flag) {
            int counter = AbstractEvent.counter;
            counter++;
            AbstractEvent.counter = counter;
        }
    }

    private static void setCommandLineOptions(String[] args) {
        try {
            CMD.setArguments(args);
        } catch (RuntimeException e) {
            System.out.println(strings[0] + ConfigurationApplication.class +
                        ' ' + CMD);
            // The process exits with status 0 even though parsing failed.
            System.exit(0);
        }
    }


    private static char[] xorChars(String chars) {
        char[] source = chars.toCharArray();
        if (source.length == 1) {
            source[0] ^= 100;
        }
        return source;
    }

    private static String decodeString(char[] source) {
        int lengthx = source.length;
        char[] buffer = source;
        for (int i = 0; i < lengthx; i++) {
            char aChar = buffer[i];
            // Each character is XORed with a key picked by its index modulo 5, so index 7 uses
            // case 2 and the key 6.
            char xorChar = switch (i % 5) {case 0 -> 5; case 1 -> 53; case 2 -> 6; case 3 -> 111; default -> 100;};
            buffer[i] = (char) (aChar ^ xorChar);
        }
        return new String(buffer).intern();
    }
}
