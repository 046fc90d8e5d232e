/*
 * Server-side handler for DirectoryMessage requests. It checks that the requested name is a single
 * path component, then reuses or creates that directory under the session's current directory. It
 * applies any pending modification time to that directory and makes it the session's current
 * directory. It then sends the inherited prototype reply. Every rejection throws an IOException
 * with the same message string.
 */
package com.elrorio.inet;

import com.elrorio.inet.transfer.TransferSession;
import com.elrorio.util.event.AbstractEvent;

import java.io.File;
import java.io.IOException;

public final class FileTransferHandler extends RequestProcessor {
    private static final String strings = decryptString(stringToChars(""));

    @Override
    public Class getMessageClass() {
        return DirectoryMessage.class;
    }

    @Override
    public void execute(Resource2 buffer, TransferSession context) throws IOException {
        int count = RequestProcessor.counter;
        // The type is checked before the cast below.
        checkType(buffer);

        DirectoryMessage message = (DirectoryMessage) buffer;

        String name = message.getName();
        // Names that are null, "..", or that contain a path separator are refused, so the target
        // stays directly under the current directory.
        if (!isPlainName(name)) {
            throw new IOException(strings);
        }

        File file = new File(context.getDirectory(), name);
        // An existing directory is reused, an existing regular file is refused, and a missing name
        // must be created by mkdir or the request fails.
        if (file.isFile() || (!file.exists() && !file.mkdir())) {
            throw new IOException(strings);
        }

        if (context.getRange() != null) {
            // apply the pending modification time to the directory
            file.setLastModified(context.getRange().getModified());
            // The pending range is cleared once it is used, so its time is applied to one
            // directory only.
            context.setRange(null);
        }

        // switch to the directory
        context.setDirectory(file);
        // The directory is switched before the reply is sent, so the session's next request
        // already sees the new location.
        context.send(prototype);
        if (AbstractEvent.counter != 0) {
            count++;
            RequestProcessor.counter = count;
        }
    }

    /**
     * new File(name).getName() equals name only when the name has no separator; for example "a/b"
     * yields "b" and is refused.
     */
    private static boolean isPlainName(String name) {
        return name != null
                && !"..".equals(name)
                && new File(name).getName().equals(name);
    }

    /**
     * A one-char array is first XORed with the decoder's fifth key; other arrays pass through
     * unchanged.
     */
    private static char[] stringToChars(String s) {
        char[] array = s.toCharArray();
        if (array.length == 1) {
            array[0] ^= 12;
        }

        return array;
    }

    /**
     * XORs each char in place with a key picked by i % 5 and interns the result.
     */
    private static String decryptString(char[] array) {
        for (int i = 0, length = array.length; i < length; i++) {
            char key;
            switch (i % 5) {
                case 0:
                    key = 110;
                    break;
                case 1:
                    key = 76;
                    break;
                case 2:
                    key = 81;
                    break;
                case 3:
                    key = 67;
                    break;
                default:
                    key = 12;
            }
            array[i] ^= key;
        }
        return new String(array).intern();
    }
}
