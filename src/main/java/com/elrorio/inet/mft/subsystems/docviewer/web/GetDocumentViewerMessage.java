/*
 * Wraps a request to open the document viewer for one file; the file name comes from a request
 * parameter. The message framework calls accept with a handler, which is cast to the nested
 * Handler and given this message. The class also holds the static branchFlag that
 * DocumentValidator, DocumentViewerMessageHandler and Registry read at the start of their methods.
 * The name and parameter prefix are built at class load through prepare and decode.
 */
package com.elrorio.inet.mft.subsystems.docviewer.web;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.util.event.EventHandler;

public class GetDocumentViewerMessage extends WebMsg {

    /**
     * Request parameter read by getFilename; the handler also passes its value to the rendered
     * page.
     */
    private static final String FILENAME_PARAM = decode(prepare(""));
    /**
     * Starts at zero. DocumentValidator.validate, the viewer handler and Registry.clear read it
     * once on entry, and a nonzero value changes their control flow.
     */
    public static int branchFlag;

    /**
     * Index 0 is the parameter string prefix and index 1 is the message name.
     */
    private static final String[] strings = {
            decode(prepare("")),
            decode(prepare(""))
    };

    public GetDocumentViewerMessage(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return strings[1];
    }

    @Override
    public String getParametersString() {
        return strings[0] + getFilename();
    }

    public String getFilename() {
        // Null when the parameter is absent, which DocumentValidator reports as an unusable file.
        return requestContext.getParameter(FILENAME_PARAM);
    }

    /**
     * The handler must implement GetDocumentViewerMessage.Handler, or the cast fails.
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
            charArray[0] ^= 0xb;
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
                    key = 12;
                    break;
                case 1:
                    key = 9;
                    break;
                case 2:
                    key = 40;
                    break;
                case 3:
                    key = 97;
                    break;
                default:
                    key = 11;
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
        void handle(GetDocumentViewerMessage message);
    }
}
