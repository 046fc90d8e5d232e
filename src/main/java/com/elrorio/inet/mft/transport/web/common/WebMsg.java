/*
 * An abstract base for pending messages that carry one web request's RequestContext and
 * ResponseContext alongside a session. The two-argument constructor takes the session from the
 * request context. The getters reach the servlet request, the response and the result through
 * those two contexts.
 */
package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.inet.PendingMessage;
import com.elrorio.inet.Session;
import com.elrorio.util.Assert;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class WebMsg
extends PendingMessage {
    protected final RequestContext requestContext;
    protected final ResponseContext responseContext;
    public static boolean enabled = false;

    protected WebMsg(RequestContext requestContext, ResponseContext responseContext) {
        // A null requestContext fails here with NullPointerException, before the Assert in the
        // three-argument constructor is reached.
        this(requestContext.getSession(), requestContext, responseContext);
    }

    protected WebMsg(Session session, RequestContext requestContext, ResponseContext responseContext) {
        super(session);
        Assert.notNull(requestContext);
        this.requestContext = requestContext;
        Assert.notNull(responseContext);
        this.responseContext = responseContext;
    }

    public RequestContext getRequestContext() {
        return this.requestContext;
    }

    public HttpServletRequest getRequest() {
        return this.requestContext.getRequest();
    }

    public ResponseContext getResponseContext() {
        return this.responseContext;
    }

    public HttpServletResponse getResponse() {
        return this.responseContext.getResponse();
    }

    public ResponseResult getResult() {
        return this.responseContext.getResult();
    }
}
