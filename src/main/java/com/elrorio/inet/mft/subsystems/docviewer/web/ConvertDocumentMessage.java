/*
 * Wraps one web request asking for a document to be converted and reads its inputs on demand: the
 * file name from a request parameter, the logical name from a DocumentToken request attribute, and
 * the Domain two context levels out. The message framework calls accept with a handler, which is
 * cast to the nested Handler and given this message. The name, parameter prefix and lookup keys
 * are built once at class load by passing constants through prepare and then decode.
 */
package com.elrorio.inet.mft.subsystems.docviewer.web;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.util.event.EventHandler;

public class ConvertDocumentMessage extends WebMsg {

    /**
     * Request parameter name whose value getFilename returns and DocumentValidator resolves
     * against the session's virtual file system.
     */
    private static final String FILENAME_PARAM = decode(prepare(""));

    /**
     * Index 0 is the request attribute holding the DocumentToken, 1 is the message name and 2 is
     * the prefix of the parameter string.
     */
    private static final String[] strings = {
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare(""))
    };

    public ConvertDocumentMessage(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return strings[1];
    }

    @Override
    public String getParametersString() {
        // When the parameter is absent, getFilename returns null and Java string concatenation
        // appends the text "null".
        return strings[2] + getFilename();
    }

    public String getFilename() {
        return requestContext.getParameter(FILENAME_PARAM);
    }

    public String getLogicalName() {
        // Yields null when no token is set; an attribute of another type under this key raises
        // ClassCastException.
        DocumentToken token = (DocumentToken) requestContext.getRequest().getAttribute(strings[0]);
        return token != null ? token.getLogicalName() : null;
    }

    public Domain getDomain() {
        // The cast requires the context two levels out to be a Domain; ConvertDocumentRequest
        // receives it.
        return (Domain) getContext().getEnclosedContext().getEnclosedContext();
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((Handler) eventHandler).handle(this);
    }

    // First step of decoding an obfuscated string constant.
    private static char[] prepare(String str) {
        // toCharArray returns a fresh array, so changing it in place is fine; only a one-character
        // input is changed here, and every result then goes through decode.
        char[] charArray = str.toCharArray();
        if (charArray.length == 1) {
            charArray[0] ^= 0x58;
        }
        return charArray;
    }

    // XORs each character with a five-value repeating key.
    private static String decode(char[] charArray) {
        // The key depends on the position modulo 5, so positions 0, 5 and 10 share one key; the
        // result is interned so equal constants share one instance.
        for (int i = 0; i < charArray.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 92;
                    break;
                case 1:
                    key = 108;
                    break;
                case 2:
                    key = 109;
                    break;
                case 3:
                    key = 23;
                    break;
                default:
                    key = 88;
                    break;
            }
            charArray[i] = (char) (charArray[i] ^ key);
        }
        return new String(charArray).intern();
    }

    /**
     * accept casts any handler to this type, so a handler bound for this message must implement
     * it; DocumentViewerMessageHandler does.
     */
    public interface Handler extends EventHandler {
        void handle(ConvertDocumentMessage message);
    }
}
