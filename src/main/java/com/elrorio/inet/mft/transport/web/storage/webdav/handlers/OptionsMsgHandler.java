/*
 * Answers OPTIONS requests by resolving the request path and adding three response headers. These
 * are a DAV header with a fixed value, an allow header listing methods from getAllowedMethods for
 * the resolved resource, and an MS_AUTHOR_VIA_HEADER header. No status is set explicitly, so a
 * successful answer keeps the container's default status; a failure calls sendError with 500.
 * Binding stores the message class under a session attribute and registers the instance for
 * OptionsMsg.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.BindEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.OptionsMsg;
import com.elrorio.inet.vfs.VirtualFile;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Handler for the HTTP OPTIONS method.
 * </p>
 * This HTTP/1.1 method allows client to determine the options and/or requirements
 * associated with a resource, or the capabilities of a server.
 */
public class OptionsMsgHandler
    extends AbstractMessageHandler
    implements OptionsMsg.Handler {

    /**
     * The three header names are computed once at class load by the static helpers below.
     */
    private static final String DAV_HEADER = decodeString(decodeToChars(""));
    private static final String ALLOW_HEADER = decodeString(decodeToChars(""));
    private static final String MS_AUTHOR_VIA_HEADER = decodeString(decodeToChars(""));

    /**
     * Index 0 is the value sent in the DAV header; index 1 is the session attribute key for
     * OptionsMsg.
     */
    private static final String[] lookupStrings = new String[] {

            decodeString(decodeToChars("")),
            decodeString(decodeToChars("")),

    };


    public void handle(BindEvent event) {

        Session session = event.getSession();

        session.setAttribute(lookupStrings[1], OptionsMsg.class);
        session.bind(OptionsMsg.class, this);
    }

    public void handle(OptionsMsg msg) {

        HttpServletRequest request = msg.getRequest();
        HttpServletResponse response = msg.getResponse();

        try {
            String path = getRelativePath(request);
            // The path is resolved even though only getAllowedMethods uses the result, so a
            // resolution failure turns the whole answer into 500.
            VirtualFile resource = resolvePath(path, msg.getSession());

            response.addHeader(DAV_HEADER, lookupStrings[0]);
            response.addHeader(ALLOW_HEADER, getAllowedMethods(resource));
            // The value of this header is the DAV_HEADER string itself, not a separate constant.
            response.addHeader(MS_AUTHOR_VIA_HEADER, DAV_HEADER);

        } catch (Throwable e) {
            sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } finally {
            // Marks the message handled whether the headers were added or an error was sent.
            msg.setHandled();
        }
    }

    // Decodes the obfuscated string constants.
    private static char[] decodeToChars(String str) {
        // A one-character input has its char XORed with 0x21; any other length is returned
        // unchanged.
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x21;
        }
        return chars;
    }

    private static String decodeString(char[] buf) {
        // Each char is XORed in place with a key chosen by index mod 5, then the string is
        // interned.
        for (int i = 0, len = buf.length; i < len; i++) {
            int dx;
            switch (i % 5) {
                case 0 : dx = 0x64; break; // d
                case 1 : dx = 0x2F; break; // /
                case 2 : dx = 0x46; break;
                case 3 : dx = 0x3E; break; // >
                default : dx = 0x21; // !
            }
            buf[i] ^= dx;
        }
        return new String(buf).intern();
    }
}
