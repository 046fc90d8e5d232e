/*
 * Handles every request by firing a WebRequest event on the application context with the raw
 * request and response, after marking the response as not cacheable. If the event fails, it
 * renders a JSTL login view instead. A HandleException is logged at FINE without the exception;
 * any other throwable is logged at INFO with it. The login view gets the response result, an error
 * key chosen from the request's state, and flags read from the web configuration and a
 * UiSelectionRequest. handleRequest is never reached, because doService is overridden and does not
 * call it.
 */
package com.elrorio.inet.mft.transport.web.servlet.controller;

import com.elrorio.inet.mft.common.DomainFinder;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.management.server.ConfigurationLoader;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.common.UiSelectionRequest;
import com.elrorio.inet.mft.transport.web.common.WebRequest;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FrontController extends AbstractController {

    ////////////////////////////////////////////////////////////////////////////
    // Class Vars:
    //

    static private final String PARAM_DOMAIN;

    private static final String[] strings;

    static {
        // Seventeen slots, for indexes 0 to 16 as filled below. Class initialization finishes
        // before the constructor reads strings[0].
        strings = new String[17];
        PARAM_DOMAIN = xorDecode(toXorChars(""));
        strings[0] = xorDecode(toXorChars(""));
        strings[1] = xorDecode(toXorChars(""));
        strings[2] = xorDecode(toXorChars(""));
        strings[3] = xorDecode(toXorChars(""));
        strings[4] = xorDecode(toXorChars(""));
        strings[5] = xorDecode(toXorChars(""));
        strings[6] = xorDecode(toXorChars(""));
        strings[7] = xorDecode(toXorChars(""));
        strings[8] = xorDecode(toXorChars(""));
        strings[9] = xorDecode(toXorChars(""));
        strings[10] = xorDecode(toXorChars(""));
        strings[11] = xorDecode(toXorChars(""));
        strings[12] = xorDecode(toXorChars(""));
        strings[13] = xorDecode(toXorChars(""));
        strings[14] = xorDecode(toXorChars(""));
        strings[15] = xorDecode(toXorChars(""));
        strings[16] = xorDecode(toXorChars(""));
    }

    ////////////////////////////////////////////////////////////////////////////
    // Constructors:
    //

    public FrontController() {
        // The logger name is taken from the decoded table rather than from the class name.
        super(Logger.getLogger(FrontController.strings[0]));
    }

    ////////////////////////////////////////////////////////////////////////////
    // Methods:
    //

    /**
     * Not supported; requests are handled by {@link #doService}.
     *
     * @param request  request
     * @param response response
     * @return never returns normally
     * @throws Exception always
     */
    public View handleRequest(HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        // Throws without doing anything. The overridden doService does not call it.
        throw new UnsupportedOperationException();
    }

    @Override
    protected void doService(HttpServletRequest req, HttpServletResponse resp)
            throws Exception {
        applyCacheSeconds(resp, 0);

        EventContext ctx = WebTools.getWebAppContext(getServletContext())
            .getApplicationContext();
        WebRequest request = new WebRequest(ctx, req, resp);
        try {
            request.fire();
        } catch ( HandleException e ) {
            // Only the message is logged, not the exception, before falling back to the login
            // view.
            logger.log(Level.FINE, FrontController.strings[10]);
            renderLoginView(request);

        } catch ( Throwable t ) {
            logger.log(Level.INFO, FrontController.strings[11], t);
            renderLoginView(request);
        }
    }

    private void renderLoginView(WebRequest request)
            throws IOException, ServletException {
        ResponseResult response = request.getResponseResult();
        String domain = request.getRequest().getParameter(
                FrontController.PARAM_DOMAIN);
        // Checked for every method. The calls below for a POST set another key on the same result.
        if ( isExpiredSessionRequest(request) ) {
            response.setErrorKey(FrontController.strings[13]); 
        }
        // For a GET, only the expired-session key can be set.
        if ( isPostMethod(request.getRequest()) ) {
            if ( isBadDomain(domain) ) {
                // A missing or invalid domain parameter and an unknown domain get different keys.
                // isBadDomain has already returned true for both.
                response.setErrorKey(
                        StringTools.isValidString(domain) ?
                                FrontController.strings[12] : 
                                FrontController.strings[15]); 
                // When the static flag is nonzero, the service-name key with its argument is also
                // set.
                if (AbstractController.traceEnabled2 != 0) {
                    response.setErrorKey(FrontController.strings[14], new Object[]{getServiceName(request)}); 
                }
            } else {
                // A POST whose domain resolves gets the service-name key, with getServiceName's
                // result as its argument.
                response.setErrorKey(FrontController.strings[14], new Object[]{getServiceName(request)}); 
            }
        }
        View loginView = createLoginView(request);
        loginView.render(request.getRequest(), request.getResponse());
    }

    private View createLoginView(WebRequest request) {
        // The configuration is loaded again on every login render; nothing is cached here.
        WebConfiguration config = new ConfigurationLoader(
                getApplicationContext()).load().getWebConfiguration();
        View view = new JstlView(
                FrontController.strings[4]).addObject( 
                request.getResponseResult());
        // The flag comes from firing a UiSelectionRequest for each render.
        view.addObject(FrontController.strings[1],
                Boolean.valueOf(new UiSelectionRequest(getApplicationContext())
                        .fire().isDenied()));
        view.addObject(FrontController.strings[5],
                Boolean.valueOf(config.getLostPasswordEnabled()));
        view.addObject(
                FrontController.strings[2], 
                Boolean.valueOf(config.getDomainVisible()));
        view.addObject(
                FrontController.strings[3], 
                config.getDefaultDomain());
        return view;

    }

    private boolean isExpiredSessionRequest(WebRequest request) {
        // Boolean.TRUE.equals returns false for a missing or non-Boolean attribute, so the absence
        // of the marker needs no null check.
        return Boolean.TRUE.equals(request.getRequest().getAttribute( 
                    FrontController.strings[16])); 
                    }

    private boolean isBadDomain(String domain) {
        // A null domain short-circuits before DomainFinder runs. Otherwise the domain counts as
        // bad when the dispatch finds no domain.
        return domain == null ||
            new DomainFinder(getApplicationContext(), domain)
                .dispatch().getDomain() == null;
        }

    private String getServiceName(WebRequest request) {
        // Chooses one of four names from two tests: whether the UI is the applet UI, and whether
        // the scheme is HTTP.
        if ( request.isAppletUi() ) {
            return request.isHttpScheme() ?
                FrontController.strings[9] : 
                FrontController.strings[6]; 
        } else {
            return request.isHttpScheme() ?
                FrontController.strings[8] : 
                FrontController.strings[7]; 
        }
    }

    /**
     * Returns the characters of str. Only a one-character string is changed, by XORing its
     * character with 0x49.
     */
    private static char[] toXorChars(String str){
        char[] xorChars = str.toCharArray();
        if (xorChars.length == 1) {
            xorChars[0] ^= 0x49;
        }
        return xorChars;
    }
    /**
     * XORs each character in place with one of five keys chosen by index mod 5, then interns the
     * string. For example, index 5 gives 5 mod 5 = 0, so its key is 0x13.
     */
    private static String xorDecode(char[] xorChars){
        char[] chars = xorChars;

        for ( int i = 0, l = chars.length; i < l; i++ ) {
            switch ( i % 5 ) {
                case 0:
                    chars[i] = (char) (chars[i] ^ 0x13);
                    break;
                case 1:
                    chars[i] = (char) (chars[i] ^ 'H');
                    break;
                case 2:
                    chars[i] = (char) (chars[i] ^ '^');
                    break;
                case 3:
                    chars[i] = (char) (chars[i] ^ 0x18);
                    break;
                default:
                    chars[i] = (char) (chars[i] ^ 'I');
                    break;
            }
        }
        return new String(chars).intern();
    }
}
