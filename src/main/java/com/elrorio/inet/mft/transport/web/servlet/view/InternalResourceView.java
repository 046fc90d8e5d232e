/*
 * Renders by handing the request to another resource inside the web application, at the URL held
 * by AbstractUrlBasedView. The model is copied into request attributes first. The dispatcher
 * includes the target when the request is itself an include or the response is already committed,
 * and forwards otherwise, setting forward attributes just before. A missing dispatcher and any
 * failure during dispatch both come out as RuntimeExceptions.
 */
package com.elrorio.inet.mft.transport.web.servlet.view;

import com.elrorio.inet.mft.transport.web.util.WebTools;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * View for a Web resource inside the Web application, like a JSP or another Servlet.
 */
public class InternalResourceView extends AbstractUrlBasedView {
    /**
     * Prefix of the exception message; the failing path is appended to it.
     */
    private static final String missingDispatcherMessage = decodeToString(encodeToChars(""));


    public InternalResourceView(String requestUri) {
        super(requestUri);
    }

    private void setForwardRequestAttributes(HttpServletRequest request) {
        WebTools.setForwardRequestAttributes(request);
    }

    /**
     * @see com.elrorio.inet.mft.transport.web.servlet.View#render(javax.servlet.http.HttpServletRequest,
     *      javax.servlet.http.HttpServletResponse)
     */
    public void render(HttpServletRequest req, HttpServletResponse resp) {
        // Attributes must be set before dispatch so the target resource can read them.
        setModelAsRequestAttributes(req);
        String path = getUrl();

        RequestDispatcher rd = req.getRequestDispatcher(path);
        // getRequestDispatcher gives null when the container cannot supply a dispatcher for the
        // path.
        if (rd == null) {
            throw new RuntimeException(missingDispatcherMessage + path);
        }

        try {
            // The container rejects a forward once the response is committed, so include is used
            // then.
            if (WebTools.isIncludeRequest(req) || resp.isCommitted()) {
                rd.include(req, resp);
                if (guardFlag == 0) return;
            }

            setForwardRequestAttributes(req);
            rd.forward(req, resp);
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    private static char[] encodeToChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 80);
        }
        return chars;
    }

    private static String decodeToString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; ++i) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 103 : (i % 5 == 1 ? 27 : (i % 5 == 2 ? 57 : (i % 5 == 3 ? 126 : 80)))));
        }
        return new String(chars).intern();
    }
}
