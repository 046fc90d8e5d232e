/*
 * Renders a redirect by building a target URL and sending it to the client. The URL may be
 * prefixed with the request's context path, then has the view's model appended as URL-encoded
 * query parameters, placed before any anchor part. The flag chosen at construction decides how the
 * redirect is sent: through the servlet container's own redirect, or as an explicit status code
 * plus a header.
 */
package com.elrorio.inet.mft.transport.web.servlet.view;

import com.elrorio.inet.mft.transport.web.util.UrlPathHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A subclass of {@link AbstractUrlBasedView} implements a redirect view.
 */
public class RedirectView extends AbstractUrlBasedView {

    /**
     * Header name set only in the branch that does not use HTTP 1.0 compatibility; built once,
     * when the class loads, by the decoding helper at the bottom of the class.
     */
    private static final String HEADER_LOCATION = decodeString(toKeyedChars(""));
    /**
     * Character set name passed to URLEncoder.encode for every model key and value; if the JVM
     * does not support it, rendering fails with an UnsupportedEncodingException.
     */
    private static final String ENCODING = decodeString(toKeyedChars(""));

    /**
     * Defaults to true and is overwritten by the two-argument constructor, which the one-argument
     * constructor calls with true.
     */
    private boolean http10Compatible = true;

    /**
     * Creates a new {@link RedirectView} instance using the specified URL.
     * @param url The redirect URL
     */
    public RedirectView(String url) {
        this(url, true);
    }

    /**
     * Creates a new {@link RedirectView} instance using the specified URL and HTTP 1.0 support flag.
     * @param url The redirect URL
     * @param http10Compatible Specify whether HTTP 1.0 compatibility should be activated or not
     */
    public RedirectView(String url, boolean http10Compatible) {
        super(url);
        this.http10Compatible = http10Compatible;
    }

    public void render(HttpServletRequest request, HttpServletResponse response) {
        StringBuffer encodedUrl = new StringBuffer();

        // When the URL starts with the prefix tested here, the context path is put in front of it,
        // so the view's URL does not have to contain the application's mount point.
        if (getUrl().startsWith("")) {
            encodedUrl.append(new UrlPathHelper(request).getContextPath());
        }

        encodedUrl.append(getUrl());

        try {
            appenQueryString(getModel(), encodedUrl);
            sendRedirect(response, encodedUrl.toString(), http10Compatible);

        } catch (IOException e) {
            // Covers UnsupportedEncodingException from the query encoding as well as redirect
            // failures, because render declares no checked exceptions.
            throw new RuntimeException(e);
        }
    }

    /**
     * Edits the buffer in place, so the caller's StringBuffer holds the final URL afterwards.
     */
    private void appenQueryString(Map model, StringBuffer url) throws UnsupportedEncodingException {
        String anchor = "";
        // Whatever follows this marker is cut off and kept aside, so the parameters go in front of
        // it rather than after it.
        int anchorIndex = url.indexOf("");

        if (anchorIndex != -1) {
            anchor = url.substring(anchorIndex);
            url.delete(anchorIndex, url.length());
        }
        // A '?' is added only when the URL has no query marker yet and there are parameters, so an
        // empty model leaves the URL unchanged.
        if ((url.indexOf("") == -1) && !model.isEmpty()) {
            url.append('?');
        }
        // Each entry becomes key=value with both parts URL-encoded, joined by '&'; for example,
        // entries a to 1 and b to null append "a=1&b=".
        for (Iterator i = model.entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();
            String key = entry.getKey().toString();
            Object value = entry.getValue();
            url.append(URLEncoder.encode(key, ENCODING));
            url.append('=');
            url.append(((value != null ? URLEncoder.encode(value.toString(), ENCODING) : "")));

            if (i.hasNext()) {
                url.append('&');
            }
        }

        // Puts back the anchor removed earlier; it is empty when none was found.
        url.append(anchor);
    }

    /**
     * encodeRedirectURL lets the container add session information to the URL if it needs to, in
     * both branches.
     */
    private void sendRedirect(HttpServletResponse response, String url, boolean http10Compatible) throws IOException {
        if (http10Compatible) {
            response.sendRedirect(response.encodeRedirectURL(url));

        } else {
            // The non-compatible branch sets 303 See Other and writes the header itself instead of
            // using sendRedirect.
            response.setStatus(HttpServletResponse.SC_SEE_OTHER);
            response.setHeader(HEADER_LOCATION, response.encodeRedirectURL(url));
        }
    }

    /**
     * Both helpers build the class's constant strings: one XORs each character with a key chosen
     * by its index modulo 5 and interns the result, and the other XORs a single-character input
     * before it is decoded.
     */
    private static String decodeString(char[] buf) {int sz = buf.length;for (int i=0;sz>i;i++) {buf[i] ^= ((((i)%5))==(3)?(99):((((i)%5))==(1)?(8):((((i)%5))==(2)?(11):((((i)%5))==(4)?(63):(21)))));}return new String(buf).intern();}private static char[] toKeyedChars(String s){char[] data=s.toCharArray();if (data.length==1)data[0]^=63;return data;}
}
