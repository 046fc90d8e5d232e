/*
 * Carries a file search request. The query text and the filename, size and date criteria are read
 * on demand from the RequestContext, and size and date each have a predicate parameter. Unlike the
 * other messages in this package, it extends WebMsg directly, so it has no path parameters. The
 * static block fills in the parameter names and the two labels before any use. getName and
 * getParametersString use those labels, and accept hands the message to a SearchMessage.Handler.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.util.event.EventHandler;

public class SearchMessage extends WebMsg {


    /**
     * Assigned as a plain literal, unlike the other parameter names, so it never passes through
     * decodeString.
     */
    private static final String QUERY = "";
    private static final String FILENAME;
    private static final String SIZE;
    private static final String DATE;
    private static final String DATE_PREDICATE;
    private static final String SIZE_PREDICATE;
    private static final String[] labels;

    static {

        // Assignment order is free here, because each call decodes its own array and no name
        // depends on another.
        DATE_PREDICATE = decodeString(stringToChars(""));
        DATE = decodeString(stringToChars(""));
        FILENAME = decodeString(stringToChars(""));
        SIZE_PREDICATE = decodeString(stringToChars(""));
        SIZE = decodeString(stringToChars(""));
        labels = new String[]{
                decodeString(stringToChars("")),
                decodeString(stringToChars(""))
        };
    }


    public SearchMessage(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return labels[0];
    }

    @Override
    public String getParametersString() {
        // Only the query goes into this string; the filename, size and date criteria are left out.
        return labels[1] + getQuery();
    }

    public Domain getDomain() {
        // Walks two levels of enclosing context and casts the result, so a chain whose second
        // enclosing level is not a Domain raises ClassCastException.
        return (Domain) getContext().getEnclosedContext().getEnclosedContext();
    }

    public String getQuery() {
        return requestContext.getParameter(QUERY);
    }

    public String getFilename() {
        return requestContext.getParameter(FILENAME);
    }

    /**
     * Returned as unparsed request text, like every getter here; this class does no numeric or
     * date conversion.
     */
    public String getSize() {
        return requestContext.getParameter(SIZE);
    }

    public String getSizePredicate() {
        return requestContext.getParameter(SIZE_PREDICATE);
    }

    public String getDate() {
        return requestContext.getParameter(DATE);
    }

    public String getDatePredicate() {
        return requestContext.getParameter(DATE_PREDICATE);
    }

    /**
     * Public here, while the WebHttpMsg subclasses keep accept protected; the cast fails with
     * ClassCastException for any handler that is not a SearchMessage.Handler.
     */
    @Override
    public void accept(EventHandler handler) {
        ((SearchMessage.Handler) handler).handle(this);
    }

    // Single-character constants carry an extra XOR on their only character
    private static char[] stringToChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            // Matches the default key in decodeString, so a lone character is XORed with 91 and
            // then with 58 at index 0.
            chars[0] ^= 91;
        }

        return chars;
    }

    // Reverses the XOR encoding applied to string constants
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; ++i) {
            int key;
            // Index i takes key slot i % 5; for example, index 6 gives slot 1 and key 53.
            switch (i % 5) {
            case 0:
                key = 58;
                break;
            case 1:
                key = 53;
                break;
            case 2:
                key = 51;
                break;
            case 3:
                key = 72;
                break;
            default:
                key = 91;
            }

            chars[i] = (char) (chars[i] ^ key);
        }

        // intern returns the canonical copy, so equal decoded names share one String object.
        return new String(chars).intern();
    }

    public interface Handler extends EventHandler {
        void handle(SearchMessage message);
    }
}
