/*
 * Adds a cancel path to the form flow of SimpleFormController. A request that carries the cancel
 * parameter counts as a form submission even when the parent would not treat it as one.
 * processFormSubmission then returns the configured cancel view and skips the parent's submission
 * handling. The parameter name defaults to a class constant set in a static block. The cancel view
 * must be set before a cancel request arrives, or onCancel fails its assertion.
 */
package com.elrorio.inet.mft.transport.web.servlet.controller;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.util.Assert;

public class CancellableFormController extends SimpleFormController {
    
    ////////////////////////////////////////////////////////////////////////////
    // Class Vars:
    //
    
    static private final String PARAM_CANCEL;
    /**
     * Used as the assertion message when a cancel arrives and no cancel view has been set.
     */
    private static final String cancelMessage;

    ////////////////////////////////////////////////////////////////////////////
    // Instance Vars:
    //
    
    private View cancelView;
    private String cancelParam;

    ////////////////////////////////////////////////////////////////////////////
    // Constructors:
    //
    
    public CancellableFormController() {
        // Goes through the validating setter, so the default name must pass Assert.isValidString
        // as well.
        setCancelParam(CancellableFormController.PARAM_CANCEL);
    }

    ////////////////////////////////////////////////////////////////////////////
    // Accessors:
    //
    
    public View getCancelView() {
        return cancelView;
    }

    public void setCancelView(View cancelView) {
        // A null view is rejected here, so onCancel's assertion only fails if this setter was
        // never called.
        Assert.notNull(cancelView);
        this.cancelView = cancelView;
    }

    public String getCancelParam() {
        return cancelParam;
    }

    protected void setCancelParam(String cancelParam) {
        // Protected, so only subclasses can change the parameter name. Names that
        // Assert.isValidString rejects are refused.
        Assert.isValidString(cancelParam);
        this.cancelParam = cancelParam;
    }

    ////////////////////////////////////////////////////////////////////////////
    // Methods:
    //
    
    @Override
    protected View processFormSubmission(RequestContext request,
            ResponseContext response) {
        // Cancel is checked first, so a request with the cancel parameter never reaches the
        // parent's submission handling.
        if ( isCancel(request) ) {
            return onCancel(request, response);
        }
        return super.processFormSubmission(request, response);
    }

    @Override
    protected boolean isFormSubmission(RequestContext request) {
        // Either condition is enough. A cancel request is routed to processFormSubmission even if
        // the parent would treat the request as a form display.
        return super.isFormSubmission(request) || isCancel(request);
    }

    /**
     * An overridable hook. The default returns the configured view and asserts that it has been
     * set.
     */
    protected View onCancel(RequestContext request,
            ResponseContext response) {
        View cancelView = getCancelView();
        Assert.notNull(cancelView, CancellableFormController.cancelMessage);
        return cancelView;
    }

    private boolean isCancel(RequestContext request) {
        // Only the presence of the parameter counts. Any value, including an empty one, signals a
        // cancel.
        return request.getParameter(getCancelParam()) != null;
    }
    static {
        cancelMessage = xorDecode(toXorChars(""));
    }
    /**
     * Returns the characters of str. Only a one-character string is changed, by XORing its
     * character with 0x28.
     */
    private static char[] toXorChars(String str){
        char[] xorChars = str.toCharArray();
        if (xorChars.length == 1) {
            xorChars[0] ^= 0x28;
        }
        return xorChars;
    }
    /**
     * XORs each character in place with one of five keys chosen by index mod 5, then interns the
     * string. For example, index 4 uses '('.
     */
    private static String xorDecode(char[] xorChars){
        char[] chars = xorChars;

        for ( int i = 0, l = chars.length; i < l; i++ ) {
            switch ( i % 5 ) {
                case 0:
                    chars[i] = (char) (chars[i] ^ '<');
                    break;
                case 1:
                    chars[i] = (char) (chars[i] ^ '&');
                    break;
                case 2:
                    chars[i] = (char) (chars[i] ^ 'N');
                    break;
                case 3:
                    chars[i] = (char) (chars[i] ^ 0x10);
                    break;
                default:
                    chars[i] = (char) (chars[i] ^ '(');
                    break;
            }
        }
        return new String(chars).intern();
    }
    static{
    	// A second static block. Static blocks run in the order they appear, and both run before
    	// any constructor reads PARAM_CANCEL.
    	PARAM_CANCEL = xorDecode(toXorChars(""));
    }
}
