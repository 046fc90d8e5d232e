/*
 * Base class for controllers. Its doService first applies the configured cache policy to the
 * response, then asks the subclass's handleRequest for a View and renders it. init looks up the
 * application EventContext from the servlet context and aborts startup if there is none, and
 * destroy clears that reference. cacheSeconds selects the policy: a positive value writes an
 * expiry and a Cache-Control value, zero writes no-cache headers, and a negative value writes
 * nothing. The constructor defaults enable both headers and leave caching untouched. Header and
 * method names come from strings decoded in the static block.
 */
package com.elrorio.inet.mft.transport.web.servlet.controller;

import com.elrorio.inet.mft.transport.web.servlet.AbstractServlet;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.util.event.EventContext;

import java.util.logging.Logger;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

abstract public class AbstractController extends AbstractServlet
        implements Controller {
    
    ////////////////////////////////////////////////////////////////////////////
    //
    // Class Vars:
    //
    
    static private final String METHOD_GET;
    static private final String METHOD_POST;


    /**
     * Header names, each assigned exactly once in the static block below. Because they are static
     * finals, no other code can assign them.
     */
    static private final String HEADER_PRAGMA;
    static private final String HEADER_EXPIRES;
    static private final String HEADER_CACHE_CONTROL;

    /**
     * Static flag read by FrontController when it picks an error key. When it is nonzero, a POST
     * with a bad domain also gets the service-name error key.
     */
    public static int traceEnabled2;

    ////////////////////////////////////////////////////////////////////////////
    //
    // Instance Vars:
    //
    
    private EventContext applicationContext;
    
    /**
     * Both header flags are checked separately in cacheForSeconds and preventCaching, so either
     * header can be turned off on its own.
     */
    private boolean useExpiresHeader;
    private boolean useCacheControlHeader;
    /**
     * Read by doService on every request. The default of -1 means no cache headers are written.
     */
    private int cacheSeconds;

    ////////////////////////////////////////////////////////////////////////////
    //
    // Constructors:
    //
    
    protected AbstractController() {
        this(Logger.getLogger(AbstractController.class.getName()));
    }
    
    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        // Resolved here rather than in the constructor, because the servlet context is only
        // available once init has received the config.
        applicationContext = WebTools.getWebAppContext(
                config.getServletContext()).getApplicationContext();
        if ( applicationContext == null ) {
            // Aborts servlet startup when no application context exists. After a successful init,
            // getApplicationContext returns a non-null value until destroy runs.
            throw new ServletException(strings[3]);
        }
    }
    
    @Override
    public void destroy() {
        applicationContext = null;
        super.destroy();
    }
    
    protected AbstractController(Logger logger) {
        super(logger);
        setUseExpiresHeader(true);
        setUseCacheControlHeader(true);
        // Both header flags start enabled, and -1 leaves responses untouched until a subclass
        // chooses a value.
        setCacheSeconds(-1);
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    // Accessors:
    //
    
    public boolean isUseExpiresHeader() {
        return this.useExpiresHeader;
    }

    public void setUseExpiresHeader(boolean useExpiresHeader) {
        this.useExpiresHeader = useExpiresHeader;
    }

    public boolean isUseCacheControlHeader() {
        return this.useCacheControlHeader;
    }

    public void setUseCacheControlHeader(boolean useCacheControlHeader) {
        this.useCacheControlHeader = useCacheControlHeader;
    }
    
    /**
     * No range check is made. For example, 60 gives a one-minute cache, 0 prevents caching, and -1
     * leaves the headers alone.
     */
    public void setCacheSeconds(int cacheSeconds) {
        this.cacheSeconds = cacheSeconds;
    }
    
    protected EventContext getApplicationContext() {
        return applicationContext;
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    // Methods:
    //
    
    /**
     * Do the actual work for this servlet's request methods.
     *
     * @param req  http servlet request
     * @param resp http servlet response
     * @throws Exception if processing fails
     */
    @Override
    protected void doService(HttpServletRequest req, HttpServletResponse resp)
            throws Exception {
        // Cache headers are set before the view renders, so they are in place before the body is
        // written and the response is committed.
        applyCacheSeconds(resp, cacheSeconds);
        handleRequest(req, resp).render(req, resp);
    }


    /**
     * Apply the given cache seconds to the given response.
     * <p>Which cache headers are written depends on the
     * expires and cache control header settings.
     * @param response current HTTP response
     * @param cacheSeconds positive number of seconds into the future that the
     * response should be cacheable for, 0 to prevent caching,
     * negative to leave it untouched
     * @see #setCacheSeconds
     * @see #doService
     */
    protected final void applyCacheSeconds(HttpServletResponse response,
            int cacheSeconds) {
        // Tracing the three cases: 300 calls cacheForSeconds, 0 calls preventCaching, and any
        // negative value such as -1 writes nothing.
        if ( cacheSeconds > 0 ) {
            cacheForSeconds(response, cacheSeconds);
        } else if ( cacheSeconds == 0 ) {
            preventCaching(response);
        }
    }

    protected boolean isGetMethod(HttpServletRequest request) {
        // An exact, case-sensitive comparison with the request's method name.
        return AbstractController.METHOD_GET.equals(request.getMethod());
    }

    protected boolean isPostMethod(HttpServletRequest request) {
        return AbstractController.METHOD_POST.equals(request.getMethod());
    }

	//---------------------------------------------------------------------
    // Cache manipulation algorithms
    //---------------------------------------------------------------------
    private void cacheForSeconds(HttpServletResponse response,
            int cacheSeconds) {
        if ( isUseExpiresHeader() ) {
            // Expires is an absolute time: now plus the seconds converted to milliseconds. The
            // 1000L literal keeps the product in long arithmetic. For example, 3,000,000 × 1000 =
            // 3,000,000,000, which would overflow an int (maximum 2,147,483,647).
            response.setDateHeader(AbstractController.HEADER_EXPIRES,
                    System.currentTimeMillis() + cacheSeconds * 1000L);
        }
        if ( isUseCacheControlHeader() ) {
            // The header value is a fixed prefix from the table followed by the decimal number of
            // seconds.
            response.setHeader(AbstractController.HEADER_CACHE_CONTROL,
                    strings[4] + cacheSeconds);
        }
    }

    private void preventCaching(HttpServletResponse response) {
        response.setHeader(AbstractController.HEADER_PRAGMA,
                strings[0]);
        if ( isUseExpiresHeader() ) {
            // A date 1 ms after the epoch lies in the past, so the response counts as already
            // expired.
            response.setDateHeader(AbstractController.HEADER_EXPIRES, 1L);
        }
        if ( isUseCacheControlHeader() ) {
            response.setHeader(AbstractController.HEADER_CACHE_CONTROL,
                    strings[2]);
            // addHeader, not setHeader, so this second Cache-Control value sits alongside the one
            // just set instead of replacing it.
            response.addHeader(AbstractController.HEADER_CACHE_CONTROL,
                    strings[1]);
        }
    }
    /**
     * Filled in the static block below. The superclass's table of the same name is private, so
     * every strings[i] in this class refers to this array.
     */
    private static final String[] strings;
    static {
        strings = new String[5];
        HEADER_CACHE_CONTROL = xorDecode(toXorChars(""));
        METHOD_GET = xorDecode(toXorChars(""));
        HEADER_PRAGMA = xorDecode(toXorChars(""));
        METHOD_POST = xorDecode(toXorChars(""));
        HEADER_EXPIRES = xorDecode(toXorChars(""));
        strings[0] = xorDecode(toXorChars(""));
        strings[1] = xorDecode(toXorChars(""));
        strings[2] = xorDecode(toXorChars(""));
        strings[3] = xorDecode(toXorChars(""));
        strings[4] = xorDecode(toXorChars(""));
    }
    /**
     * Returns the characters of str. Only a one-character string is changed, by XORing its
     * character with 0x10. Empty and longer strings come back as they are.
     */
    private static char[] toXorChars(String str){
        char[] xorChars = str.toCharArray();
        if (xorChars.length == 1) {
            xorChars[0] ^= 0x10;
        }
        return xorChars;
    }
    /**
     * XORs each character in place with the key for its index mod 5, then interns the result. For
     * example, index 6 gives 6 mod 5 = 1, so its key is 'F'. The input array is overwritten.
     */
    private static String xorDecode(char[] xorChars){
        char[] chars = xorChars;

        for ( int i = 0, l = chars.length; i < l; i++ ) {
            switch ( i % 5 ) {
                case 0:
                    chars[i] = (char) (chars[i] ^ 0x14);
                    break;
                case 1:
                    chars[i] = (char) (chars[i] ^ 'F');
                    break;
                case 2:
                    chars[i] = (char) (chars[i] ^ '~');
                    break;
                case 3:
                    chars[i] = (char) (chars[i] ^ 'W');
                    break;
                default:
                    chars[i] = (char) (chars[i] ^ 0x10);
                    break;
            }
        }
        return new String(chars).intern();
    }
}
