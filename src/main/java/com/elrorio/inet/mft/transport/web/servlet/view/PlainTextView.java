/*
 * Writes a fixed string as a text response. Status and content type are set first, then the string
 * goes through the response writer. An I/O failure is logged, the response is reset and the status
 * set to 500.
 */
package com.elrorio.inet.mft.transport.web.servlet.view;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PlainTextView extends AbstractView {
    private final String data;

    public PlainTextView(String data) {
        // Null is rejected here so render can use data without checking.
        Assert.notNull(data);
        this.data = data;
        setContentType(plainTextStrings[1]);
    }

    public void render(HttpServletRequest request, HttpServletResponse response) {
        response.setStatus(HttpServletResponse.SC_OK);
        response.setContentType(getContentType());
        PrintWriter printWriter = null;
        try {
            printWriter = response.getWriter();
            printWriter.write(data);
            // The length given is the string's char count.
            response.setContentLength(data.length());
        } catch (IOException e) {
            logger.log(Level.WARNING, plainTextStrings[0], e);
            response.reset();
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } finally {
            // Closes the writer whether or not the write succeeded.
            IOTools.close(printWriter);
        }
    }

    private static char[] encodeToChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 76);
        }
        return chars;
    }

    /**
     * XORs each char in place with one of five keys cycled by index mod 5, then interns the
     * result.
     */
    private static String decodeToString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; ++i) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 84 : (i % 5 == 1 ? 35 : (i % 5 == 2 ? 114 : (i % 5 == 3 ? 110 : 76)))));
        }
        return new String(chars).intern();
    }

    private static final String[] plainTextStrings;

    static {
        plainTextStrings = new String[] { decodeToString(encodeToChars("")),
                            decodeToString(encodeToChars("")) };
    }
}
