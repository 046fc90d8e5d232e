/*
 * Serves an image that belongs to the caller's authenticated domain. The image name comes from the
 * request path within the servlet mapping, with the first character and the file extension
 * removed. The data is fetched by firing a GetDomainImageRequest on the application context. A
 * missing name, missing authentication or missing data gives a 404. If the browser's conditional
 * headers match the image's last-modified second and its MD5-based ETag, the answer is 304.
 * Otherwise an ImageView carries the data, the last-modified time and the ETag. init turns off the
 * Expires header, so only Cache-Control follows the inherited cache policy.
 */
package com.elrorio.inet.mft.transport.web.servlet.controller;

import com.elrorio.inet.mft.transport.web.common.GetDomainImageRequest;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.ImageView;
import com.elrorio.inet.mft.transport.web.servlet.view.NullView;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.inet.mft.transport.web.util.UrlPathHelper;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.inet.util.MD5;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;

import java.util.Calendar;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DomainImageController extends AbstractController {
    
    
    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        // Set after super.init, so the rest of the inherited initialization runs first.
        setUseExpiresHeader(false);
    }
    
    public View handleRequest(HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        DomainImage image = findImage(request);
        if ( image == null ) {
            // The error is sent directly on the response. A view is still returned because
            // doService renders whatever handleRequest returns.
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return new NullView();
        }
        if ( !isBrowserCacheExpired(image, request) ) {
            response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
            return new NullView();
        }
        return new ImageView(image.getData(), image.getLastModified(),
                getETag(image));
    }
    
    private DomainImage findImage(HttpServletRequest request) {
        String imageName = getImageName(request);
        RequestContext requestContext = new RequestContext(request);
        AuthToken authentication = requestContext.getAuthentication();
        byte[] data = null;
        // Both a name and an authenticated token are required. Otherwise data stays null,
        // findImage returns null and handleRequest answers 404.
        if ( imageName != null && authentication != null ) {
            data = getImageData(authentication.getDomain(), imageName);
        }
        return data != null ? new DomainImage(imageName, data) : null;
    }
    
    private String getImageName(HttpServletRequest request) {
        UrlPathHelper helper = new UrlPathHelper(request);
        String name = helper.getPathWithinServletMapping();
        if ( name.startsWith("") ) {
            // Drops the first character of the path. For example, "/logo.png" becomes "logo.png".
            name = name.substring(1);
        }
        int lastDot = name.lastIndexOf('.');
        // lastDot > 0 keeps a dot in the first position. For example, "logo.png" becomes "logo"
        // and "a.b.png" becomes "a.b", but ".png" stays ".png".
        if ( lastDot > 0 ) {
            name = name.substring(0, lastDot);
        }
        // Names that fail StringTools.isValidString become null, so no lookup is made.
        return StringTools.isValidString(name) ? name : null;
    }
    
    private byte[] getImageData(String domain, String imageName) {
        EventContext ctx = WebTools.getWebAppContext(getServletContext())
                .getApplicationContext();
        return new GetDomainImageRequest(ctx, domain, imageName).fire()
                .getImageData();
    }
    
    private String getETag(DomainImage image) {
        // The ETag is a hash of the image bytes, so it changes only when the content changes. It
        // is computed both in isBrowserCacheExpired and again for the ImageView.
        return new MD5(image.getData()).getHash();
    }
    
    private boolean isBrowserCacheExpired(DomainImage image,
            HttpServletRequest request){
        // Milliseconds are cleared because HTTP dates carry whole seconds. For example, a
        // last-modified value of 1,234,567 ms is compared as 1,234,000, which matches what
        // getDateHeader returns for that date.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(image.getLastModified());
        cal.set(Calendar.MILLISECOND, 0);
        long dateHeader = request.getDateHeader(strings[0]);
        String tagHeader = request.getHeader(strings[1]);
        String eTag = getETag(image);
        // getDateHeader returns -1 when the header is absent. The image is sent again unless both
        // conditions hold: the date equals the truncated modification time, and the tag header
        // equals the string built around the current ETag.
        return dateHeader == -1 ||
                dateHeader != cal.getTimeInMillis() ||
                tagHeader == null || !tagHeader.equals("" +
                eTag + "");
    }

    /**
     * Holds the names of the two conditional request headers, filled in the static block below.
     */
    private static final String[] strings;

    static {
        strings = new String[2];
        strings[0] = xorDecode(toXorChars(""));
        strings[1] = xorDecode(toXorChars(""));
    }

    /**
     * Returns the characters of str. Only a one-character string is changed, by XORing its
     * character with 0x3b.
     */
    private static char[] toXorChars(String str){
        char[] xorChars = str.toCharArray();
        if (xorChars.length == 1) {
            xorChars[0] ^= 0x3b;
        }
        return xorChars;
    }
    /**
     * XORs each character in place with the key for its index mod 5, then interns the string. For
     * example, index 3 uses 'O'.
     */
    private static String xorDecode(char[] xorChars){
        char[] chars = xorChars;

        for ( int i = 0, l = chars.length; i < l; i++ ) {
            switch ( i % 5 ) {
                case 0:
                    chars[i] = (char) (chars[i] ^ 'z');
                    break;
                case 1:
                    chars[i] = (char) (chars[i] ^ 'F');
                    break;
                case 2:
                    chars[i] = (char) (chars[i] ^ '=');
                    break;
                case 3:
                    chars[i] = (char) (chars[i] ^ 'O');
                    break;
                default:
                    chars[i] = (char) (chars[i] ^ ';');
                    break;
            }
        }
        return new String(chars).intern();
    }
}
