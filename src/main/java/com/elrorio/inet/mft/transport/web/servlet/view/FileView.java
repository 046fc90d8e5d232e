/*
 * Streams a file from disk as the response body. render answers 404 with an empty body when there
 * is no regular file at the path. Otherwise it copies the bytes straight to the servlet output
 * stream through NIO channels, after setting a header with the file size. An I/O failure becomes a
 * logged 500.
 */
package com.elrorio.inet.mft.transport.web.servlet.view;

import com.elrorio.util.IOTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.WritableByteChannel;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FileView extends AbstractView {

    private final File file;

    public FileView(String file) {
        this(new File(file));
    }

    public FileView(File file) {
        this.file = file;
        // Replaces the default content type that AbstractView's constructor, which runs first, has
        // just set.
        setContentType(fileViewStrings[2]);
    }


    public void render(HttpServletRequest request, HttpServletResponse response) {

        // A null file, a missing path and a directory all land here; reset clears headers and
        // buffered output before the 404 goes out.
        if (file == null || !file.isFile()) {
            response.reset();
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
            response.setContentLength(0);
            return;
        }


        FileChannel sourceChannel = null;
        WritableByteChannel destChannel = null;

        try {
            // resetBuffer drops buffered body bytes but keeps headers and status set earlier,
            // unlike reset.
            response.resetBuffer();
            response.setContentType(getContentType());
            sourceChannel = new FileInputStream(file).getChannel();
            destChannel = Channels.newChannel(response.getOutputStream());
            long size = sourceChannel.size();
            response.setStatus(HttpServletResponse.SC_OK);
            // The header value is the channel's size in bytes, e.g. a 2048-byte file gives "2048".
            response.setHeader(fileViewStrings[0], String.valueOf(size));
            // Copies from position 0 for size bytes directly into the response channel.
            sourceChannel.transferTo(0, size, destChannel);
        } catch (IOException e) {
            logger.log(Level.WARNING, fileViewStrings[1], e);
            response.reset();
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } finally {
            // Runs whether or not the copy worked; either channel may still be null if opening
            // failed.
            IOTools.close(sourceChannel);
            IOTools.close(destChannel);
        }

    }

    private static char[] encodeToChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 42);
        }
        return chars;
    }

    /**
     * XORs each char in place with one of five keys cycled by index mod 5, then interns the
     * result.
     */
    private static String decodeToString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; ++i) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 73 : (i % 5 == 1 ? 22 : (i % 5 == 2 ? 9 : (i % 5 == 3 ? 35 : 42)))));
        }
        return new String(chars).intern();
    }

    private static final String[] fileViewStrings;

    static {
        fileViewStrings = new String[] { decodeToString(encodeToChars("")),
                        decodeToString(encodeToChars("")),
                        decodeToString(encodeToChars("")) };
    }
}
