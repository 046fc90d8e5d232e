/*
 * Renders a JavaScript response built fully in memory. render passes the model, the request and a
 * JavaScriptWriter over a CharArrayWriter to prepareWriter, which subclasses override. It then
 * copies the buffer to the response writer. With the default empty prepareWriter the body is
 * empty.
 */
package com.elrorio.inet.mft.transport.web.servlet.view;

import com.elrorio.inet.mft.transport.web.common.JavaScriptWriter;
import com.elrorio.util.event.AbstractEvent;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class JavaScriptView extends AbstractView {

    private static final String jsContentType = decodeToString(encodeToChars(""));

    public JavaScriptView() {
        setContentType(jsContentType);
    }

    public void render(HttpServletRequest request, HttpServletResponse response) {
        Map model = getModel();
        int flag = guardFlag;
        // Building into memory first means an exception in prepareWriter leaves the response
        // untouched.
        CharArrayWriter buffer = new CharArrayWriter();
        prepareWriter(model, request, new JavaScriptWriter(buffer));

        response.resetBuffer();
        response.setContentType(getContentType());
        try {
            PrintWriter writer = response.getWriter();
            buffer.writeTo(writer);
            response.setStatus(HttpServletResponse.SC_OK);
            // The writer is flushed but not closed.
            writer.flush();
        } catch (IOException e) {
            // IOException is rethrown unchecked instead of being logged and turned into a 500.
            throw new RuntimeException(e);
        }
        if (flag != 0) {
            AbstractEvent.guardCounter++;
        }
    }

    /**
     * Hook for subclasses to write script into jsWriter; the default writes nothing.
     */
    protected void prepareWriter(Map map, HttpServletRequest request, JavaScriptWriter jsWriter) {
    }

    private static char[] encodeToChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 117);
        }
        return chars;
    }

    private static String decodeToString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; ++i) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 89 : (i % 5 == 1 ? 48 : (i % 5 == 2 ? 125 : (i % 5 == 3 ? 124 : 117)))));
        }
        return new String(chars).intern();
    }
}
