/*
 * Represents a request to download a file that was sent by email. It is bound to a Domain that the
 * caller supplies as the event context and is built with a Session through a different base
 * constructor. The file id and the optional file password are read from request parameters under
 * fixed names on each call, not cached. accept casts the handler to the nested Handler before
 * dispatching.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class EmailFileDownloadMsg extends WebHttpMsg {

    /**
     * Request parameter name read by getFileId.
     */
    private static final String PARAM_ID = z(z(""));
    /**
     * Request parameter name read by getFilePassword.
     */
    private static final String PARAM_FILE_PASSWORD = z(z(""));
    /**
     * Set once in the constructor from the event context and never reassigned.
     */
    private final Domain domain;
    /**
     * Index 0 is the name and index 1 the parameter prefix, the reverse of the order in CwdMsg.
     */
    private static final String[] labels = {
            z(z("")),
            z(z(""))
    };

    public EmailFileDownloadMsg(
            Session sess,
            RequestContext requestContext,
            ResponseContext responseContext,
            EventContext eventContext) {
        super(sess, requestContext, responseContext);
        Assert.notNull(eventContext);
        // The event context must really be a Domain instance, or this cast throws
        // ClassCastException.
        domain = (Domain) eventContext;
    }

    @Override
    public String getName() {
        return labels[0];
    }

    public Domain getDomain() {
        return domain;
    }

    public String getFileId() {
        return requestContext.getParameter(PARAM_ID);
    }

    public char[] getFilePassword() {
        String filePassword = requestContext.getParameter(PARAM_FILE_PASSWORD);
        // An absent parameter yields a fresh empty array instead of null, so callers can read its
        // length without a null check.
        return filePassword != null ? filePassword.toCharArray() : new char[0];
    }

    @Override
    public String getParametersString() {
        // Appends the inherited getId rather than getFileId after the prefix label.
        return labels[1] + getId();
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((Handler) eventHandler).handle(this);
    }

    /**
     * A single-character input is XORed with 0x44; other lengths pass through unchanged.
     */
    private static char[] z(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x44;
        }
        return chars;
    }

    private static String z(char[] chars) {
        // Keys cycle 24, 20, 78, 116, 68 by index, so index 3 uses 116 and index 5 returns to 24.
        for (int i = 0; i < chars.length; i += 1) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 24;
                    break;
                case 1:
                    key = 20;
                    break;
                case 2:
                    key = 78;
                    break;
                case 3:
                    key = 116;
                    break;
                default:
                    key = 68;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public interface Handler extends EventHandler {
        void handle(EmailFileDownloadMsg message);
    }
}
