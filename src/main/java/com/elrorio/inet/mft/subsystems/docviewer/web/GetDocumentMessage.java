/*
 * Wraps a request to fetch a document that was already converted; it carries only the logical
 * name, read from a request parameter. The name and the parameter prefix come from constants built
 * at class load, and getParametersString appends the logical name to that prefix. The message
 * framework calls accept, which casts the handler to the nested Handler and passes this message.
 */
package com.elrorio.inet.mft.subsystems.docviewer.web;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.util.event.EventHandler;

public class GetDocumentMessage extends WebMsg {

    /**
     * Parameter whose value is the Registry key that DocumentViewerMessageHandler returned in its
     * conversion reply.
     */
    private static final String ID_PARAM = decode(prepare(""));

    /**
     * Index 0 is the parameter string prefix and index 1 is the message name.
     */
    private static final String[] strings = {
            decode(prepare("")),
            decode(prepare(""))
    };

    public GetDocumentMessage(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return strings[1];
    }

    @Override
    public String getParametersString() {
        return strings[0] + getLogicalName();
    }

    public String getLogicalName() {
        // Null when the parameter is absent. DocumentValidator then records its missing-target
        // error and the handler replies 404.
        return requestContext.getParameter(ID_PARAM);
    }

    /**
     * The handler must implement GetDocumentMessage.Handler, or the cast throws
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((Handler) eventHandler).handle(this);
    }

    // First step of decoding an obfuscated string constant.
    private static char[] prepare(String str) {
        // Only a one-character input is changed before decode runs.
        char[] charArray = str.toCharArray();
        if (charArray.length == 1) {
            charArray[0] ^= 0x21;
        }
        return charArray;
    }

    // XORs each character with a five-value repeating key.
    private static String decode(char[] charArray) {
        // The key cycles through five values by position; the result is interned.
        for (int i = 0; i < charArray.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 47;
                    break;
                case 1:
                    key = 62;
                    break;
                case 2:
                    key = 117;
                    break;
                case 3:
                    key = 101;
                    break;
                default:
                    key = 33;
                    break;
            }
            charArray[i] = (char) (charArray[i] ^ key);
        }
        return new String(charArray).intern();
    }

    /**
     * DocumentViewerMessageHandler implements this and is bound for this message type in its
     * BindEvent handler.
     */
    public interface Handler extends EventHandler {
        void handle(GetDocumentMessage message);
    }
}
