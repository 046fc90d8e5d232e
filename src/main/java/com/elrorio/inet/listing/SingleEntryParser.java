/*
 * Fetches the entry for one path. parse sends the prefix plus the path, or a default command when
 * the path is empty. It checks the reply for errors and hands the reply's second line to a shared
 * MlsdEntryParser. A path must be set before parse, and the result is read back through getEntry.
 */
package com.elrorio.inet.listing;

import com.elrorio.util.Assert;

import java.io.BufferedReader;
import java.io.StringReader;

public final class SingleEntryParser extends ResponseParser {

    private static final String prefix = xorDecode(toXorChars(""));
    private static final String defaultCommand = xorDecode(toXorChars(""));
    /**
     * One instance, shared by every parser of this class.
     */
    private static final MlsdEntryParser entryParser = new MlsdEntryParser();

    private String path;
    private FileEntry2 entry;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        // Null is rejected; an empty string is allowed and selects the default command.
        Assert.notNull(path);
        this.path = path;
    }

    public FileEntry2 getEntry() {
        return entry;
    }

    @Override
    public boolean isValid() {
        // Ready once a path is set, whether empty or not.
        return path != null;
    }

    @Override
    public void parse(ResponseChannel responseChannel) throws ProtocolException {
        Assert.notNull(responseChannel);
        requireValid();
        String command = path.length() > 0 ? prefix + path : defaultCommand;
        responseChannel.sendCommand(command);
        String response = responseChannel.readResponse();
        checkError(response);

        BufferedReader reader = new BufferedReader(new StringReader(response));
        try {
            // The first reply line is skipped and the second is taken as the entry. A one-line
            // reply passes null to parseEntry.
            reader.readLine();
            entry = entryParser.parseEntry(reader.readLine());
        } catch (Exception e) {
            // Failures from reading or from parseEntry are wrapped, and the cause is kept.
            throw new ProtocolException(e.getMessage(), e);
        }
    }

    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) chars[0] ^= 0x1c;
        return chars;
    }

    private static String xorDecode(char[] str) {
        for (int i = 0, len = str.length; i < len; i++) {
            str[i] ^= i % 5 == 0 ? 0x36 : i % 5 == 1 ? 0x36 : i % 5 == 2 ? 0x59 : i % 5 == 3 ? 0x09 : 0x1c;
        }
        return new String(str).intern();
    }

}
