/*
 * Sends a fixed command and collects the lines of its reply. The first reply line is skipped.
 * Lines are kept until one whose lower-cased text starts with the end marker, or until the reply
 * ends. The collected lines can be read through getLines after parse has run.
 */
package com.elrorio.inet.listing;

import com.elrorio.util.Assert;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

public final class LineListParser extends ResponseParser {

    private static final String endMarker = xorDecode(toXorChars(""));
    private static final String command = xorDecode(toXorChars(""));

    private String[] lines;

    public String[] getLines() {
        // Returns a copy, so callers cannot change the stored result; lines stays null until parse
        // completes.
        return (String[]) lines.clone();
    }

    @Override
    public boolean isValid() {
        // No setting is needed, so parsing is always allowed.
        return true;
    }

    @Override
    public void parse(ResponseChannel responseChannel) throws ProtocolException {
        Assert.notNull(responseChannel);
        requireValid();

        responseChannel.sendCommand(command);

        String response = responseChannel.readResponse();
        // An error reply throws before any line is collected.
        checkError(response);

        BufferedReader reader = new BufferedReader(new StringReader(response));
        List lst = new ArrayList();
        String nextLine = "";
        try {
            // The first reply line is read and thrown away; only the lines after it are collected.
            reader.readLine();
            while ((nextLine = reader.readLine()) != null) {
                // check for end of list
                if (nextLine.toLowerCase().startsWith(endMarker)) break;
                lst.add(nextLine);
            }
        } catch (Exception e) {
            // Read failures are wrapped, so callers handle one exception type and keep the cause.
            throw new ProtocolException(e.getMessage(), e);
        }

        // Replaces an earlier result only after the whole reply has been read.
        lines = (String[]) lst.toArray(new String[lst.size()]);
    }

    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) chars[0] ^= 0x7e;
        return chars;
    }

    private static String xorDecode(char[] str) {
        for (int i = 0, len = str.length; i < len; i++) {
            str[i] ^= i % 5 == 0 ? 0x0a : i % 5 == 1 ? 0x09 : i % 5 == 2 ? 0x3a : i % 5 == 3 ? 0x1b : 0x7e;
        }
        return new String(str).intern();
    }

}
