package com.elrorio.inet.mft.transport.web.servlet.controller;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.util.Assert;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A controller of one form: a GET shows the form, a POST submits it. A submission is validated
 * first; with an error the form is shown again with the result, else it is processed by
 * {@link #onSubmit} which shows the success view.
 */
public class SimpleFormController extends AbstractController {
    private View formView;
    private View successView;

    public View getFormView() {
        return formView;
    }

    public void setFormView(View formView) {
        Assert.notNull(formView);
        this.formView = formView;
    }

    public View getSuccessView() {
        return successView;
    }

    public void setSuccessView(View successView) {
        Assert.notNull(successView);
        this.successView = successView;
    }

    public View handleRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {
        RequestContext requestContext = new RequestContext(request);
        ResponseContext responseContext = new ResponseContext(response);
        return isFormSubmission(requestContext)
                ? processFormSubmission(requestContext, responseContext)
                : showNewForm(requestContext, responseContext);
    }

    protected boolean isFormSubmission(RequestContext request) {
        return isPostMethod(request.getRequest());
    }

    protected View processFormSubmission(RequestContext request, ResponseContext response) {
        validate(request, response.getResult());
        return response.getResult().isError()
                ? showForm(request, response)
                : onSubmit(request, response);
    }

    protected void validate(RequestContext request, ResponseResult result) {
    }

    protected View showNewForm(RequestContext request, ResponseContext response) {
        return showForm(request, response);
    }

    protected View showForm(RequestContext request, ResponseContext response) {
        return getFormView().addObject(response.getResult());
    }

    protected View onSubmit(RequestContext request, ResponseContext response) {
        return getSuccessView().addObject(response.getResult());
    }
}
