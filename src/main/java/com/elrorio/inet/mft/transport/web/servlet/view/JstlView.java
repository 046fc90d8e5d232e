/*
 * Adds localization to InternalResourceView. The dispatch URL is the view name wrapped in a prefix
 * and a suffix constant. Before each render, a localization context is put on the request from the
 * given properties, or from the RequestContext's domain resources when there are none. Normal
 * dispatch follows.
 */
package com.elrorio.inet.mft.transport.web.servlet.view;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.util.TaggedProperties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class JstlView extends InternalResourceView {
    private TaggedProperties resources;

    public JstlView(String url) {
        // With null resources, the lookup happens on every render.
        this(url, null);
    }

    public JstlView(String name, TaggedProperties resources) {
        // Index 1 is placed before the name and index 0 after it.
        super(viewPathParts[1] + name + viewPathParts[0]);
        this.resources = resources;
    }

    @Override
    public void render(HttpServletRequest request, HttpServletResponse response) {
        setDomainMessages(request, resources);
        super.render(request, response);
    }

    private void setDomainMessages(HttpServletRequest request, TaggedProperties resources) {
        // The parameter hides the field, so looked-up resources serve this request only and the
        // field stays null.
        if (resources == null) {
            RequestContext context = createRequestContext(request);
            resources = context.getDomainResources();
        }

        WebTools.setLocalizationContext(request, WebTools.getJstlAwareProperties(request, resources));
    }

    private static char[] encodeToChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 120);
        }
        return chars;
    }

    /**
     * XORs each char in place with one of five keys cycled by index mod 5, then interns the
     * result.
     */
    private static String decodeToString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; ++i) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 96 : (i % 5 == 1 ? 20 : (i % 5 == 2 ? 91 : (i % 5 == 3 ? 65 : 120)))));
        }
        return new String(chars).intern();
    }

    private static final String[] viewPathParts;
    static {
        viewPathParts = new String[] { decodeToString(encodeToChars("")),
                        decodeToString(encodeToChars("")) };
    }
}
