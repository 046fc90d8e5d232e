/*
 * Base class for the storage HTTP messages in this package. It fixes an empty parameter string and
 * reads the path parameter from the RequestContext, either as one value or as all of its values.
 * Subclasses supply getName and accept. Its constructors forward to WebMsg, with or without a
 * Session. PARAM_PATH is decoded once at class initialization.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.WebMsg;

/**
 * Package-private, so only classes in this package can extend it directly.
 */
abstract class WebHttpMsg extends WebMsg {

    /**
     * Public, so code outside the package can reach it through a public subclass such as
     * UploadMsg.
     */
    public static final String PARAM_PATH;

    static {
        PARAM_PATH = decodeString(stringToChars(""));
    }

    protected WebHttpMsg(Session session, RequestContext requestContext, ResponseContext responseContext) {
        super(session, requestContext, responseContext);
    }

    protected WebHttpMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    /**
     * RenameMsg overrides this; the upload and switch messages keep the empty result.
     */
    @Override
    public String getParametersString() {
        return "";
    }

    /**
     * Returns a single value, while getPathes returns every value sent under the same parameter
     * name.
     */
    public String getPath() {
        return requestContext.getParameter(PARAM_PATH);
    }

    public String[] getPathes() {
        return requestContext.getParameters(PARAM_PATH);
    }

    // Single-character constants carry an extra XOR on their only character
    private static char[] stringToChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            // Equals the index 4 key below, so a lone character is XORed with 46 and then with 26.
            chars[0] ^= 46;
        }

        return chars;
    }

    // Reverses the XOR encoding applied to string constants
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; ++i) {
            int key;
            // For example, index 6 gives 6 % 5 = 1 and key 65.
            switch (i % 5) {
            case 0:
                key = 26;
                break;
            case 1:
                key = 65;
                break;
            case 2:
                key = 66;
                break;
            case 3:
                key = 122;
                break;
            default:
                key = 46;
            }

            chars[i] = (char) (chars[i] ^ key);
        }

        // Interning lets equal decoded strings share one instance.
        return new String(chars).intern();
    }
}
