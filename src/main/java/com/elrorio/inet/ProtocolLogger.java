/*
 * A Logger subclass that writes protocol events with fixed prefixes taken from the decodedStrings
 * table built at class load. The record and message methods return early when the logger's level
 * orders above INFO, so the argument's toString is not called in that case. logBanner,
 * logSeparator and logClosing pass straight to info, and logException goes to error without a
 * level check of its own.
 */
package com.elrorio.inet;

import com.elrorio.util.Logger;

import java.io.PrintStream;

public class ProtocolLogger extends Logger {
    /**
     * The indexes are not in method order: 6 banner, 3 separator, 5 closing, 1 debug record, 8
     * status, 2 status detail, 0 message, 7 message detail, 4 exception. Adding an entry must keep
     * these positions.
     */
    private final static String[]
            decodedStrings = {
            xorDecode(xorChars("")), xorDecode(xorChars("")), xorDecode(xorChars("")), xorDecode(xorChars("")),
            xorDecode(xorChars("")), xorDecode(xorChars("")), xorDecode(xorChars("")), xorDecode(xorChars("")),
            xorDecode(xorChars(""))};

    public ProtocolLogger(Logger.Level level, PrintStream printStream) {
        super(level, printStream);
    }

    public void logBanner() {
        info(decodedStrings[6]);
    }

    public ProtocolLogger(PrintStream printStream) {
        super(printStream);
    }

    public void logSeparator() {
        info(decodedStrings[3]);
    }

    public void logClosing() {
        info(decodedStrings[5]);
    }

    public void logRecord(DebugRecord debugRecord) {
        // compareTo follows the declaration order of Logger.Level, so any level declared after
        // INFO skips the log and the prefixed string is never built.
        if (getLevel ().compareTo (Logger.Level.INFO) > 0) {
            return;
        }

        info(decodedStrings[1] + debugRecord);
    }

    public void logStatus(Record record) {
        if (getLevel ().compareTo (Logger.Level.INFO) > 0) {
            return;
        }

        info(decodedStrings[8] + record);
    }

    public void logStatusDetail(Record record) {
        if (getLevel ().compareTo (Logger.Level.INFO) > 0) {
            return;
        }

        info(decodedStrings[2] + record);
    }

    public void logMessage(ByteRecordBase byteRecordBase) {
        if (getLevel ().compareTo (Logger.Level.INFO) > 0) {
            return;
        }

        info(decodedStrings[0] + byteRecordBase);
    }

    public void logMessageDetail(ByteRecordBase byteRecordBase) {
        if (getLevel ().compareTo (Logger.Level.INFO) > 0) {
            return;
        }

        info(decodedStrings[7] + byteRecordBase);
    }

    public void logException(Throwable throwable) {
        // throwable.toString() dereferences the argument, so a null throwable raises
        // NullPointerException here.
        error (decodedStrings[4] + throwable.toString());
    }

    /**
     * A single-char input is XORed with a constant, and other lengths are returned as they are.
     */
    private static char[] xorChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x4e;
        }
        return chars;
    }

    /**
     * XORs each char in place with a key chosen by index modulo five and interns the result.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 27;
                    break;
                case 1:
                    key = 58;
                    break;
                case 2:
                    key = 96;
                    break;
                case 3:
                    key = 15;
                    break;
                default:
                    key = 78;
                    break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
