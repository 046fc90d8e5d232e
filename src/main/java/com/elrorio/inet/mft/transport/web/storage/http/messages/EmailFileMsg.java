/*
 * Represents a request to email files. The recipients, sender, subject, message and expiry are
 * read from request parameters on each call, and the recipient string is split on a fixed
 * separator. The Domain is not stored: it is found by walking two levels of enclosing context up
 * from the message's own context. The parameter text lists names from getPathes and, like the
 * other email messages, reads the shared ListMsg.count to decide whether to keep only the first
 * name.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public class EmailFileMsg extends WebHttpMsg {

    private static final String PARAM_TO_ADDRESS;
    private static final String PARAM_FROM_ADDRESS;
    private static final String PARAM_SUBJECT;
    private static final String PARAM_MESSAGE;
    private static final String PARAM_EXPIRES;
    /**
     * Separator passed to StringTools.split when breaking up the recipient parameter.
     */
    private static final String EMAIL_SEPARATOR;
    private static final String[] labels;

    static {
        // Each z call depends only on its argument, so the order of assignments in this static
        // block does not change any value.
        PARAM_MESSAGE = z(z(""));
        PARAM_SUBJECT = z(z(""));
        PARAM_EXPIRES = z(z(""));
        EMAIL_SEPARATOR = z(z(""));
        PARAM_FROM_ADDRESS = z(z(""));
        PARAM_TO_ADDRESS = z(z(""));
        // Index 0 is the parameter prefix and index 1 the name.
        labels = new String[]{
                z(z("")),
                z(z(""))
        };
    }

    public EmailFileMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    public Domain getDomain() {
        // Goes two enclosing levels up from this message's context and casts the result. A null at
        // either level throws NullPointerException, and a non-Domain value throws
        // ClassCastException.
        Domain context = (Domain) getContext().getEnclosedContext().getEnclosedContext();
        return context;
    }

    @Override
    public String getName() {
        return labels[1];
    }

    public String[] getToAddresses() {
        String to = requestContext.getParameter(PARAM_TO_ADDRESS);
        // An absent recipient parameter gives an empty array instead of null; otherwise the value
        // is split on EMAIL_SEPARATOR.
        return to != null ? StringTools.split(to, EMAIL_SEPARATOR, false) : new String[0];
    }

    public String getFromAddress() {
        return requestContext.getParameter(PARAM_FROM_ADDRESS);
    }

    public String getSubject() {
        return requestContext.getParameter(PARAM_SUBJECT);
    }

    public String getMessage() {
        return requestContext.getParameter(PARAM_MESSAGE);
    }

    public String getExpires() {
        return requestContext.getParameter(PARAM_EXPIRES);
    }

    @Override
    public String getParametersString() {
        // Reads the shared counter once and never writes it back.
        int count = ListMsg.count;
        StringBuffer output = new StringBuffer(labels[0]);
        String[] fileNames = getPathes();
        // A null array from getPathes leaves only the prefix label.
        if (fileNames != null) {
            for (int i = 0; i < fileNames.length; i += 1) {
                // The separator literal is placed only between entries, never before the first.
                if (i > 0) {
                    output.append("");
                }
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
     * A single-character input is XORed with 0x3e; other lengths pass through unchanged.
     */
    private static char[] z(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x3e;
        }
        return chars;
    }

    private static String z(char[] chars) {
        // Keys cycle 54, 101, 89, 94, 62 by index, so index 3 uses 94 and index 5 returns to 54.
        for (int i = 0; i < chars.length; i += 1) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 54;
                    break;
                case 1:
                    key = 101;
                    break;
                case 2:
                    key = 89;
                    break;
                case 3:
                    key = 94;
                    break;
                default:
                    key = 62;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public interface Handler extends EventHandler {
        void handle(EmailFileMsg message);
    }
}
