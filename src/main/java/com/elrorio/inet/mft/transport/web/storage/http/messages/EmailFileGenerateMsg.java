/*
 * Represents a request to generate an email link for files in a given Domain. The recipient,
 * expiry and message are read from request parameters on each call. The parameter text lists the
 * names from getPathes after a label prefix. Like DeleteMsg it reads the shared static
 * ListMsg.count to decide whether to keep only the first name, but it never changes that counter.
 * The Domain is passed in directly and must not be null.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class EmailFileGenerateMsg extends WebHttpMsg {

    private static final String PARAM_RECIPIENT;
    private static final String PARAM_MESSAGE;
    private static final String PARAM_EXPIRES;
    /**
     * Supplied by the caller in the constructor and checked for null before assignment.
     */
    private final Domain domain;
    private static final String[] labels;

    static {
        // Each z call depends only on its own argument, so the order of these assignments in the
        // static block has no effect on the values.
        PARAM_EXPIRES = z(z(""));
        PARAM_RECIPIENT = z(z(""));
        PARAM_MESSAGE = z(z(""));
        // Index 0 is the name and index 1 the parameter prefix.
        labels = new String[]{
                z(z("")),
                z(z(""))
        };
    }

    public EmailFileGenerateMsg(
            RequestContext requestContext,
            ResponseContext responseContext,
            Domain domain) {
        super(requestContext, responseContext);
        Assert.notNull(domain);
        this.domain = domain;
    }

    @Override
    public String getName() {
        return labels[0];
    }

    public Domain getDomain() {
        return domain;
    }

    /**
     * Reads the parameter fresh on every call, so later changes to the request context show
     * through.
     */
    public String getRecipient() {
        return requestContext.getParameter(PARAM_RECIPIENT);
    }

    public String getExpires() {
        return requestContext.getParameter(PARAM_EXPIRES);
    }

    public String getMessage() {
        return requestContext.getParameter(PARAM_MESSAGE);
    }

    @Override
    public String getParametersString() {
        // Only reads the shared counter; unlike DeleteMsg, nothing here writes it back.
        int count = ListMsg.count;
        StringBuffer output = new StringBuffer(labels[1]);
        String[] fileNames = getPathes();
        // A null array from getPathes leaves just the prefix label.
        if (fileNames != null) {
            for (int i = 0; i < fileNames.length; i += 1) {
                // The separator literal goes only between entries.
                if (i > 0) {
                    output.append("");
                }
                // With ListMsg.count at 2, for example, the loop stops after the first name even
                // when several are present.
                output.append(fileNames[i]);
                // a non-zero shared counter stops after the first entry
                if (count != 0) {
                    break;
                }
            }
        }
        return output.toString();
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((Handler) eventHandler).handle(this);
    }

    /**
     * A single-character input is XORed with 0x0a; other lengths pass through unchanged.
     */
    private static char[] z(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0xa;
        }
        return chars;
    }

    private static String z(char[] chars) {
        // Keys cycle 109, 119, 80, 113, 10 by index, so index 2 uses 80 and index 8 uses 113.
        for (int i = 0; i < chars.length; i += 1) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 109;
                    break;
                case 1:
                    key = 119;
                    break;
                case 2:
                    key = 80;
                    break;
                case 3:
                    key = 113;
                    break;
                default:
                    key = 10;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public interface Handler extends EventHandler {
        void handle(EmailFileGenerateMsg message);
    }
}
