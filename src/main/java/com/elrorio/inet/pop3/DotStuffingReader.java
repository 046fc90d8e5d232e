/*
 * Reads characters one at a time from an InputStreamReader and returns them, watching for a dot
 * that directly follows another dot which came right after CR LF. That second dot is skipped and
 * the next character is returned in its place. The array read() fills its buffer through
 * single-character read(), so both paths apply the same rule. The static PopException.debugEnabled
 * flag, shared with the client, changes several branches.
 */
package com.elrorio.inet.pop3;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * DotStuffingReader filters out the extra . characters that dot-stuffing adds
 * to a POP3 multi-line response.
 *
 */
public class DotStuffingReader
    extends InputStreamReader {
    // --- STATIC DEFINITIONS ----------------------------------------------------
    private static final byte CR = '\r';
    private static final byte LF = '\n';
    private static final byte DOT = '.';
    private static final byte[] EMPTY_BYTES = new byte[0];

    /**
     * Counts leading EMPTY_BYTES bytes matched so far; read() returns -1 as soon as it equals that
     * array's length.
     */
    private int matchIndex = 0;
    private int currentByte = -1;
    /**
     * previousByte and priorByte hold the last two characters returned, so a dot can be tested
     * against a preceding CR LF.
     */
    private int previousByte = -1;
    private int priorByte = -1;
    /**
     * Set when a dot comes right after CR LF; cleared by any other character.
     */
    private boolean afterCrLf = false;

    public DotStuffingReader(InputStream in) {
        super(in);
    }

    @Override
    public int read(char[] chars, int off, int len)
        throws IOException {
        boolean val = PopException.debugEnabled;
        int bytesRead = 0;
        for (int i = 0; i < len; i++) {
            currentByte = read();
            // A -1 on the first pass returns -1; a later -1 ends the loop and returns the count so
            // far.
            if (currentByte == -1) {
                if (bytesRead == 0) {
                    return -1;
                }

                break; // EOF
            } else {
                bytesRead++;
                chars[off++] = (char) currentByte;
            }
            // When the shared debug flag is set, only one character is copied per call.
            if (val) {
                break;
            }
        }
        return bytesRead;
    }

    //need extra logic to handle extra dots
    @Override
    public int read()
        throws IOException {
        boolean val = PopException.debugEnabled;
        if (matchIndex == EMPTY_BYTES.length) {
            return -1;
        }
        currentByte = super.read();

        // track how far the input matches EMPTY_BYTES
        match:
        {
            if (EMPTY_BYTES[matchIndex] == currentByte) {
                matchIndex++;
                if (!val) {
                    break match;
                }
            }
            if (matchIndex != 0) {
                matchIndex = 0;
            }

            if (EMPTY_BYTES[matchIndex] == currentByte) {
                matchIndex++;
            }
        }
        if (currentByte == DOT) {
            // Example: CR, LF, '.' sets afterCrLf and returns that dot; a second '.' on the next
            // call reaches the branch below.
            if (previousByte == LF && priorByte == CR) {
                afterCrLf =
                    true;
                if (!val) {
                    priorByte = previousByte;
                    previousByte = currentByte;
                    return currentByte;
                }
            }
            if (previousByte == DOT) {
                if (afterCrLf) {
                    // skip the doubled dot and return the next character
                    afterCrLf = false;
                    // The recursive read() result, which may be -1, is returned in place of the
                    // second dot.
                    currentByte = read();
                    if (!val) {
                        priorByte = previousByte;
                        previousByte = currentByte;
                        return currentByte;
                    }
                }
                afterCrLf =
                    false;
                if (!val) {
                    priorByte = previousByte;
                    previousByte = currentByte;
                    return currentByte;
                }
            }
            afterCrLf =
                false;
            if (val) {
                afterCrLf = false;
            }
        } else {
            afterCrLf =
                false;
        }
        // Shift the history before returning so the next call can test for CR LF.
        priorByte =
            previousByte;
        previousByte =
            currentByte;
        return currentByte;
    }
}
