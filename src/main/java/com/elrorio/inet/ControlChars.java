package com.elrorio.inet;

/**
 * The descriptor codes that follow the escape byte (255) in a stream of the FTP record structure:
 * 1 ends a record, 2 ends the file, 3 ends both; 255 stands for the byte 255 itself.
 */
public class ControlChars {
    private static final int END_OF_RECORD = 1;
    private static final int END_OF_FILE = 2;

    /** @return whether the code ends a record (a line) */
    public static boolean isLineBreak(int value) {
        return value != 255 && (value & END_OF_RECORD) != 0;
    }

    /** @return whether the code ends the file */
    public static boolean isEndMarker(int value) {
        return value != 255 && (value & END_OF_FILE) != 0;
    }
}
