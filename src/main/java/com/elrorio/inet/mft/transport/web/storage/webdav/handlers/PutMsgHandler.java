/*
 * Handles a PUT by writing the request body into a virtual file found from the request path,
 * starting at an offset when the file already exists. The handler first has to be bound to a
 * session: handle(BindEvent) stores PutMsg.class under a session attribute and registers this
 * object, so later PutMsg events reach handle(PutMsg). That method resolves the target and its
 * parent, returns 409 for a bad location, checks permissions and writes the content. It then
 * answers 201 or 204 and sends the new length in a header. All string keys are built once, at
 * class load, by the two static helpers.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.BindEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.PutMsg;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PutMsgHandler extends AbstractMessageHandler implements PutMsg.Handler {
    /**
     * Filled by the static initializer: index 0 is the response header that carries the file
     * length, index 1 is the request header read for the offset, and index 2 is the session
     * attribute key under which PutMsg.class is stored.
     */
    private static final String[] lookupKeys;
    /**
     * Built at class load by the same two-step decoding as lookupKeys. getOffsetValue only parses
     * a header that begins with this prefix.
     */
    private static final String CONTENT_RANGE_PREFIX = decodeString(decodeToChars(""));

    public void handle(BindEvent sessionEvent) {
        Session _session = sessionEvent.getSession();
        // The attribute is set before bind, so the session already records the message class by
        // the time this handler is registered for it.
        _session.setAttribute(lookupKeys[2], PutMsg.class);
        _session.bind(PutMsg.class, this);
    }

    public void handle(PutMsg event) {
        HttpServletRequest request = event.getRequest();
        HttpServletResponse response = event.getResponse();
        try {
            String vfsUrl = getRelativePath(request);
            String parentUrl = getParentPath(vfsUrl);
            Session session = event.getSession();
            VirtualFile file = resolvePath(vfsUrl, session);
            VirtualFile parentFile = resolvePath(parentUrl, session);
            boolean isFileExists = false;
            // The null check on parentUrl comes first so that parentFile.isDirectory() is not
            // reached for it. A parent that is not a directory, or a target that is itself a
            // directory, also gives 409, and nothing is written.
            if (parentUrl == null || !parentFile.isDirectory() || file.isDirectory()) {
                sendError(response, HttpServletResponse.SC_CONFLICT);
            } else {
                // This runs before any write. A PermissionException or HandleException thrown here
                // is turned into 403 by the catch blocks below, and the file is left untouched.
                checkSecurity(file, event.getRequest());
                long offset = 0;
                // Existence is recorded before writing, because setFileContent creates the file.
                // Without this the status could not tell an overwrite (204) from a new file (201).
                isFileExists = file.exists();
                if (isFileExists) {
                    // Only an existing file can be written from a non-zero offset. A new file
                    // always starts at 0, whatever headers are sent.
                    offset = getOffsetValue(request);
                }
                setFileContent(file, request.getInputStream(), session, offset);
                response.setStatus(isFileExists ? HttpServletResponse.SC_NO_CONTENT : HttpServletResponse.SC_CREATED);
                // The length is read after the write, so it reports the size as it now stands. For
                // example, 100 bytes written at offset 50 into a 120-byte file yields at least
                // 150.
                response.setHeader(lookupKeys[0], String.valueOf(file.getLength()));
            }
        } catch (PermissionException pex) {
            sendError(response, HttpServletResponse.SC_FORBIDDEN);
        } catch (HandleException hex) {
            sendError(response, HttpServletResponse.SC_FORBIDDEN);
        } catch (Throwable t) {
            // Any other failure, including a NumberFormatException from getOffsetValue on a
            // non-numeric range, becomes 500.
            sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } finally {
            // Runs on every path, including the 409 branch and each error response, so the event
            // is always marked handled.
            event.setHandled();
        }
    }

    /**
     * Returns the write offset from the range header: it removes CONTENT_RANGE_PREFIX, finds the
     * first separator and parses the text before it as a long. A header that is missing, blank,
     * lacks the prefix or lacks the separator yields 0. For example, a remainder that begins with
     * 1024 followed by the separator gives 1024.
     */
    private long getOffsetValue(HttpServletRequest request) {
        String header = request.getHeader(lookupKeys[1]);
        if (!StringTools.isValidString(header) || !header.startsWith(CONTENT_RANGE_PREFIX)) {
            return 0;
        }
        String range = header.substring(CONTENT_RANGE_PREFIX.length());
        if (!StringTools.isValidString(range)) {
            return 0;
        }
        final int desIndex = range.indexOf("");
        if (desIndex == -1) {
            return 0;
        }

        // The text before the separator must be a plain decimal long. A sign or digits alone pass,
        // but anything else throws, and handle reports that as 500.
        return Long.parseLong(range.substring(0, desIndex));
    }

    // Decodes an obfuscated string constant.
    private static char[] decodeToChars(String encoded) {
        // Only a one-character input is changed here, by XOR with 0x7b. Longer inputs go to
        // decodeString unchanged.
        char[] chars = encoded.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x7b;
        }
        return chars;
    }

    /**
     * XORs each character with a key picked by index modulo 5 (110, 93, 92, 13, 123). For example,
     * index 7 gives 7 % 5 = 2 and so key 92. The result is interned, so equal constants share one
     * String instance.
     */
    private static String decodeString(char[] chars) {
        char[] buffer = new char[chars.length];
        char[] decoded = buffer;
        int length = chars.length;
        // The condition assigns length to itself, so the loop simply runs once for each input
        // character.
        for (int i = 0; (length = length) > i; i++) {
            int k;
            select: {
                int j = i % 5;
                if (j == 0) {
                    k = 110;
                    break select;
                }
                if (j == 1) {
                    k = 93;
                    break select;
                }
                if (j == 2) {
                    k = 92;
                    break select;
                }
                if (j == 3) {
                    k = 13;
                    break select;
                }
                k = 123;
            }
            // The int result of the XOR is narrowed back to char; since both operands fit in 16
            // bits, no bits are lost.
            decoded[i] = ((char) (chars[i] ^ k));
        }


        return new String(decoded).intern();
    }

    static {
        // All three keys are filled before the array is published to the final field. Both handle
        // methods depend on them, so this must finish before either one runs.
        String[] pKeys = new String[3];
        pKeys[0] = decodeString(decodeToChars(""));
        pKeys[1] = decodeString(decodeToChars(""));
        pKeys[2] = decodeString(decodeToChars(""));
        lookupKeys = pKeys;
    }

}
