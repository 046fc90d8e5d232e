/*
 * Represents a file download request. Its path comes from the base class when present. Otherwise
 * it is taken from the request URL through a UrlPathHelper made in the constructor, URL-decoded
 * with the charset named by a label, and cut down after the last occurrence of a literal. The
 * parameter text and the handler dispatch both go through the overridden getPath, so the fallback
 * applies to them too.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.util.UrlPathHelper;
import com.elrorio.util.event.EventHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class DownloadMsg extends WebHttpMsg {

    /**
     * Created from the underlying request in the constructor; only lookupPath uses it.
     */
    private UrlPathHelper pathHelper;

    /**
     * Index 0 is the parameter prefix, index 1 the name, index 2 the charset name passed to
     * URLDecoder.
     */
    private static final String[] labels = {
            z(z("")),
            z(z("")),
            z(z(""))
    };

    public DownloadMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
        pathHelper = new UrlPathHelper(requestContext.getRequest());
    }

    @Override
    public String getName() {
        return labels[1];
    }

    @Override
    public String getPath() {
        // A non-null base path always wins; only null falls through to the URL lookup.
        String path = super.getPath();
        return path == null ? lookupPath() : path;
    }

    @Override
    public String getParametersString() {
        // Calls the overridden getPath, so the URL-derived fallback appears here when the base
        // path is null.
        return labels[0] + getPath();
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((Handler) eventHandler).handle(this);
    }

    private String lookupPath() {
        try {
            String path = pathHelper.lookupPathForRequest();
            // URLDecoder.decode turns %XX escapes and '+' into characters using the named charset
            // and throws UnsupportedEncodingException if that charset name is unknown.
            String decodedPath = URLDecoder.decode(path, labels[2]);
            return decodedPath.substring(decodedPath.lastIndexOf("") + 1);
        } catch (UnsupportedEncodingException e) {
            // A null here makes getPath return null, so getParametersString would append the text
            // "null".
            return null;
        }
    }

    /**
     * A single-character input is XORed with 0x60; other lengths pass through unchanged.
     */
    private static char[] z(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x60;
        }
        return chars;
    }

    private static String z(char[] chars) {
        // Keys cycle 38, 78, 24, 71, 96, so index 1 uses 78 and index 7 uses 24.
        for (int i = 0; i < chars.length; i += 1) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 38;
                    break;
                case 1:
                    key = 78;
                    break;
                case 2:
                    key = 24;
                    break;
                case 3:
                    key = 71;
                    break;
                default:
                    key = 96;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public interface Handler extends EventHandler {
        void handle(DownloadMsg message);
    }
}
