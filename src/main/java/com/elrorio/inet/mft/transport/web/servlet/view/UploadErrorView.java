/*
 * Answers a failed upload with one JavaScript function call. Its argument is a localized message
 * that the request context looks up by key.
 */
package com.elrorio.inet.mft.transport.web.servlet.view;

import com.elrorio.inet.mft.transport.web.common.JavaScriptWriter;
import com.elrorio.inet.mft.transport.web.common.RequestContext;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class UploadErrorView extends JavaScriptView {

    /**
     * Index 0 is passed to writeFunction as the first argument, and index 1 is the message key
     * resolved per request.
     */
    private static final String[] strings = {decodeToString(encodeToChars("")), decodeToString(encodeToChars(""))};

    @Override
    protected void prepareWriter(Map model, HttpServletRequest request, JavaScriptWriter writer) {
        RequestContext requestContext = createRequestContext(request);

        // The message is resolved for each request, so its text follows that request's context.
        writer.writeFunction(strings[0], requestContext.getMessage(strings[1]));
    }

    /**
     * Both helpers XOR characters with index-based keys to produce the constant strings above.
     */
    private static String decodeToString(char[] buf) {int sz = buf.length;for (int i=0;sz>i;i++) {buf[i] ^= ((((i)%5))==(3)?(119):((((i)%5))==(1)?(50):((((i)%5))==(2)?(120):((((i)%5))==(4)?(58):(22)))));}return new String(buf).intern();}private static char[] encodeToChars(String s){char[] data=s.toCharArray();if (data.length==1)data[0]^=58;return data;}
}
