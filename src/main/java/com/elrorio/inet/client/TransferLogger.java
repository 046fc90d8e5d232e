/*
 * Logger for transfer sessions that writes fixed messages for start, end and errors, plus packet
 * records and packet details. Packet messages are built only when the level is INFO or more
 * verbose, which skips the packet's toString cost when they would be filtered. Errors go out at
 * error level and include the throwable's toString.
 */
package com.elrorio.inet.client;

import com.elrorio.util.Logger;

import java.io.PrintStream;

public class TransferLogger extends Logger {

    private static final String[] strings = {
            unscramble(toChars("")),
            unscramble(toChars("")),
            unscramble(toChars("")),
            unscramble(toChars("")),
            unscramble(toChars(""))
    };

    public TransferLogger(Logger.Level level, PrintStream output) {
        super(level, output);
    }

    public TransferLogger(PrintStream output) {
        super(output);
    }

    /**
     * Start and end use strings entries 0 and 4, while records, details and errors use 2, 3 and 1.
     */
    public void logStart() {
        info(strings[0]);
    }

    public void logEnd() {
        info(strings[4]);
    }

    public void logRecord(Packet packet) {
        // Returns early when the level is less verbose than INFO, before the packet string is
        // built.
        if (getLevel().compareTo(Logger.Level.INFO) > 0) {
            return;
        }
        info(strings[2] + packet);
    }

    public void logDetail(Packet packet) {
        if (getLevel().compareTo(Logger.Level.INFO) > 0) {
            return;
        }
        info(strings[3] + packet);
    }

    public void logError(Throwable error) {
        // Uses error level, so it is not subject to the INFO check that gates packet messages.
        error(strings[1] + error.toString());
    }

    private static char[] toChars(final String source) {
        final char[] chars0 = source.toCharArray();
        if (chars0.length == 1) {
            chars0[0] = (char) (chars0[0] ^ 104);
        }
        return chars0;
    }

    // XOR-decodes a scrambled string constant in place
    private static String unscramble(char[] chars) {
        int size = chars.length;
        for (int is = 0; size > is; is++) {
            chars[is] = (char) (chars[is] ^ (is % 5 == 0 ? 125 : is % 5 == 1 ? 42 : is % 5 == 2 ? 68 : is % 5 == 3 ? 48 : 104));
        }
        return new String(chars).intern();
    }

}
