/*
 * Builds an HTTP request message on top of a MIME part. It holds a method, a target URL, an
 * optional proxy, credentials, cookies and an ordered parameter list, and turns them into a
 * request line plus serialized headers and body. Setting the URL or the proxy recomputes header
 * CONSTANTS[0] through updateHostHeader, which parses whatever URL resolveUrl picks. serialize,
 * for method CONSTANTS[8], first writes the parameters into the body and fills two headers if they
 * are absent, then sets proxy-dependent headers before handing off to the MIME serializer.
 * getRequestHeader joins buildRequestLine to those serialized headers, so for method CONSTANTS[7]
 * the parameters end up in the request-line query instead.
 */
package com.elrorio.inet.http;

import com.elrorio.inet.mime.Header;
import com.elrorio.inet.mime.HeaderException;
import com.elrorio.inet.mime.MimePart;
import com.elrorio.inet.util.Base64;
import com.elrorio.inet.util.URLParser;
import com.elrorio.util.ByteBuffer;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Header storage and serialization come from MimePart; every header added or set through this
 * class has folding turned off first.
 */
public class HttpRequest extends MimePart implements Serializable {
    private static final byte CARRIAGE_RETURN = 13;
    private static final byte LINE_FEED = 10;
    /**
     * Maps cookie name to value; putting an existing name replaces its value, and iteration
     * follows Hashtable order rather than insertion order.
     */
    private Hashtable cookies = new Hashtable();
    /**
     * Holds HttpParameter objects in insertion order. The same name can appear more than once
     * unless replaceParameter is used.
     */
    private Vector parameters = new Vector();
    private String method;
    private String url;
    private int timeout;
    private String proxy;
    private String username;
    private String password;
    /**
     * Appended after CONSTANTS[11] at the very end of the request line. The constructor sets it to
     * CONSTANTS[12].
     */
    private String body2;
    /**
     * True selects the table-driven encoder in encodeValue; false selects URLEncoder.encode.
     */
    private boolean encoding;
    /**
     * Indexed by byte value. encodeValue reads indices 0–127 for ASCII characters and 128–239 for
     * the bytes of multi-byte characters.
     */
    static final String[] ESCAPE_TABLE;
    /**
     * Index-addressed strings used as header names, header values and method names. Each entry is
     * produced at class load by passing a string through both decrypt overloads.
     */
    private static final String[] CONSTANTS = new String[] {
            decrypt(decrypt("")),
            decrypt(decrypt("")),
            decrypt(decrypt("")),
            decrypt(decrypt("")),
            decrypt(decrypt("")),
            decrypt(decrypt("")),
            decrypt(decrypt("")),
            decrypt(decrypt("")),
            decrypt(decrypt("")),
            decrypt(decrypt("")),
            decrypt(decrypt("")),
            decrypt(decrypt("")),
            decrypt(decrypt("")),
            decrypt(decrypt("")),
            decrypt(decrypt("")),
            decrypt(decrypt("")),
            decrypt(decrypt("")),
            decrypt(decrypt("")),
            decrypt(decrypt("")),
            decrypt(decrypt("")),
            decrypt(decrypt("")),
            decrypt(decrypt("")),
            decrypt(decrypt("")) };

    static {
        // Runs after the CONSTANTS initializer because static initializers execute in textual
        // order.
        ESCAPE_TABLE = new String[] {
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")),
                decrypt(decrypt("")) };
    }

    /**
     * Uses method CONSTANTS[7], the method for which buildRequestLine puts the parameters into the
     * URL query.
     */
    public HttpRequest(String url) throws HttpException {
        this(url, CONSTANTS[7]);
    }

    /**
     * A null method throws NullPointerException at toUpperCase before anything else is set. Parse
     * and header failures are rethrown as HttpException.
     */
    public HttpRequest(String url, String method) throws HttpException {
        this.body2 = CONSTANTS[12];
        this.encoding = true;
        this.method = method.toUpperCase();

        try {
            // setUrl swallows its own parse errors, so the separate URLParser construction two
            // lines below is what makes a malformed URL fail the constructor.
            this.setUrl(url);
            // Sets a default for header CONSTANTS[14]; a caller can replace it later with
            // setHeader.
            this.setHeader(CONSTANTS[14], CONSTANTS[13]);
            new URLParser(url);
            // Unlike the call inside setUrl, this call is not guarded, so a failure here aborts
            // construction.
            this.updateHostHeader();
        }
        catch (MalformedURLException e) {
            throw new HttpException(e.getMessage(), e);
        }
        catch (HeaderException e) {
            throw new HttpException(e.getMessage(), e);
        }
    }

    /**
     * Changing the proxy changes what resolveUrl returns, so header CONSTANTS[0] is recomputed. If
     * that fails, the old header is kept silently; passing null switches back to the direct URL.
     */
    public void setProxy(String url) {
        synchronized(this) {
            this.proxy = url;

            try {
                this.updateHostHeader();
            }
            catch (Exception ignored) {
            }

        }
    }

    public String getProxy() {
        return this.proxy;
    }

    public void setTimeout(int seconds) {
        this.timeout = seconds;
    }

    public int getTimeout() {
        return this.timeout;
    }

    public String getUsername() {
        return this.username;
    }

    /**
     * Stored for addAuthorization, which serialize calls only while a proxy is set. These values
     * are separate from the header written by setBasicAuth.
     */
    public void setCredentials(String username, String password) {
        synchronized(this) {
            this.username = username;
            this.password = password;
        }
    }

    /**
     * Rebuilds the whole cookie header from every stored cookie on each call and replaces the
     * previous header. Pairs are separated by CONSTANTS[15], with none after the last pair. On
     * failure the stack trace is printed, and the cookie stays in the map even though the header
     * was not updated.
     */
    public void addCookie(String name, String cookie) {
        int flag = HttpException.branchFlag;
        this.cookies.put(name, cookie);

        try {
            Header header = new Header();
            header.setName(CONSTANTS[16]);
            Enumeration names = this.cookies.keys();
            StringBuffer sb = new StringBuffer();

            while(names.hasMoreElements()) {
                String s = (String)names.nextElement();
                String value = (String)this.cookies.get(s);
                sb.append(s);
                sb.append("");
                sb.append(value);
                if (names.hasMoreElements()) {
                    sb.append(CONSTANTS[15]);
                }

                // When HttpException.branchFlag is nonzero, the loop stops after the first cookie.
                if (flag != 0) {
                    break;
                }
            }

            header.setValue(sb.toString());
            this.setHeader(header);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Folding is switched off on the caller's Header object itself, so the caller sees that
     * change.
     */
    @Override
    public void addHeader(Header header) {
        header.setFolding(false);
        super.addHeader(header);
    }

    @Override
    public void addHeader(String name, String value) throws HeaderException {
        Header header = new Header(name, value);
        header.setFolding(false);
        super.addHeader(header);
    }

    @Override
    public void setHeader(Header header) {
        header.setFolding(false);
        super.setHeader(header);
    }

    @Override
    public void setHeader(String name, String value) throws HeaderException {
        Header header = new Header(name, value);
        header.setFolding(false);
        super.setHeader(header);
    }

    /**
     * Appends without checking for an existing name, so repeated names produce repeated query or
     * body pairs.
     */
    public void addParameter(HttpParameter parameter) {
        this.parameters.add(parameter);
    }

    /**
     * Replaces every entry whose name equals the new one, because the loop keeps going after a
     * match, and appends only if nothing matched. For example, [a=1, b=2, a=3] with a=9 becomes
     * [a=9, b=2, a=9]. Names are compared with equals, so matching is case-sensitive.
     */
    public void replaceParameter(HttpParameter parameter) {
        int flag = HttpException.branchFlag;
        String name = parameter.getName();
        boolean found = false;
        int i = 0;

        while(i < this.parameters.size()) {
            if (((HttpParameter)this.parameters.get(i)).getName().equals(name)) {
                this.parameters.set(i, parameter);
                found = true;
            }

            ++i;
            if (flag != 0) {
                break;
            }
        }

        if (!found) {
            this.addParameter(parameter);
        }

    }

    public void setParameter(String name, String value) {
        this.replaceParameter(new HttpParameter(name, value));
    }

    public void addParameter(String name, String value) {
        this.addParameter(new HttpParameter(name, value));
    }

    /**
     * Clears the list only. Headers already computed from it during an earlier serialize stay as
     * they are.
     */
    public void clearParameters() {
        this.parameters.clear();
    }

    /**
     * Empties the map but leaves the cookie header last written by addCookie in place. The next
     * addCookie rebuilds that header from the new contents.
     */
    public void clearCookies() {
        this.cookies.clear();
    }

    /**
     * Returns an enumeration over the parameter Vector itself, in insertion order.
     */
    public Enumeration randomToken() {
        return this.parameters.elements();
    }

    /**
     * Sets header CONSTANTS[2] right away, whether or not a proxy is used. Its value is
     * CONSTANTS[1] followed by the Base64 of "username:password", taken with the platform default
     * charset. A null username or password becomes the text "null" through string concatenation.
     */
    public void setBasicAuth(String username, String password) throws HttpException {
        synchronized(this) {
            try {
                String credentials = username + ':' + password;
                Base64 reader = new Base64();
                this.setHeader(new Header(CONSTANTS[2], CONSTANTS[1] + new String(reader.encode(credentials.getBytes()))));
            }
            catch (HeaderException e) {
                throw new HttpException(e.getMessage(), e);
            }
        }
    }

    /**
     * Replaces any earlier value of header CONSTANTS[4], wrapping a HeaderException as
     * HttpException.
     */
    public void setContentType2(String type) throws HttpException {
        try {
            this.setHeader(new Header(CONSTANTS[4], type));
        }
        catch (HeaderException e) {
            throw new HttpException(e.getMessage(), e);
        }
    }

    /**
     * Returns null when header CONSTANTS[4] was never set.
     */
    public String getContentType2() {
        Header contentType = this.getHeader(CONSTANTS[4]);
        return contentType == null?null:contentType.getQuotedValue();
    }

    /**
     * Changes the method, uppercased; a null argument is ignored and the previous method stays.
     */
    public void indexOfHeader(String method) {
        if (method != null) {
            synchronized(this) {
                this.method = method.toUpperCase();
            }

        }
    }

    public String getMethod() {
        return this.method;
    }

    /**
     * The parse result is thrown away and its errors ignored, so any string is stored as the URL.
     * If the header update then fails, header CONSTANTS[0] keeps its previous value.
     */
    public void setUrl(String url) {
        synchronized(this) {
            try {
                new URLParser(url).getQuery();
            }
            catch (Exception ignored) {
            }

            this.url = url;

            try {
                this.updateHostHeader();
            }
            catch (Exception ignored) {
            }

        }
    }

    public String getUrl() {
        return this.url;
    }

    /**
     * With no proxy, the stored URL is returned unchanged. With a proxy and a protocol equal,
     * ignoring case, to CONSTANTS[5], the result is CONSTANTS[6] plus the parsed URL string from
     * index 8 on; for a 30-character URL string that keeps characters 8 through 29.
     */
    private String resolveUrl() {
        if (this.getProxy() != null) {
            URLParser parser = null;

            try {
                parser = new URLParser(this.url);
            }
            catch (Exception e) {
                // A parse failure is only printed here.
                e.printStackTrace();
            }

            return parser.getProtocol().equalsIgnoreCase(CONSTANTS[5])?CONSTANTS[6] + parser.getURLString().substring(8):this.url;
        }
        return this.url;
    }

    /**
     * Header CONSTANTS[0] gets the host followed by the port when the parsed port is not 80, and
     * the host alone when it is 80. For example, port 8080 appends the port and port 80 does not.
     */
    private void updateHostHeader() throws MalformedURLException, HeaderException {
        URLParser parser = new URLParser(this.resolveUrl());
        if (parser.getPort() != 80) {
            this.setHeader(CONSTANTS[0], parser.getHost() + "" + parser.getPort());
            // When branchFlag is zero this return keeps the host-and-port value; otherwise
            // execution falls through and it is overwritten with the host alone.
            if (HttpException.branchFlag == 0) {
                return;
            }
        }

        this.setHeader(CONSTANTS[0], parser.getHost());
    }

    /**
     * The request line and the header lines, each ended by a line break; the blank line and the body follow.
     */
    public String getRequestHeader() throws MalformedURLException, HeaderException {
        String message = new String(this.serialize());
        int end = message.indexOf("\r\n\r\n");
        return this.buildRequestLine() + "\r\n" + (end < 0 ? message : message.substring(0, end + 2));
    }

    /**
     * Only methods CONSTANTS[7] and CONSTANTS[8] get a prefix and target. For any other method the
     * result is just CONSTANTS[11] plus body2. The CONSTANTS[7] branch starts from resolveUrl and
     * adds the parameters, while the CONSTANTS[8] branch uses the stored URL as it is.
     */
    protected String buildRequestLine() throws MalformedURLException {
        int flag = HttpException.branchFlag;
        StringBuffer request = new StringBuffer();
        target: {
            if (this.getMethod().equals(CONSTANTS[7])) {
                String resolved = this.resolveUrl();
                StringBuffer urlBuffer = new StringBuffer(resolved);
                // Parameters are added in insertion order, which also sets the order of the query
                // pairs.
                Enumeration urlString = this.parameters.elements();
                if (urlString.hasMoreElements()) {
                    if (this.url.indexOf("") == -1) {
                        urlBuffer.append("");
                        if (flag != 0) {
                            urlBuffer.append("");
                        }
                    }
                    else {
                        urlBuffer.append("");
                    }
                }

                while(urlString.hasMoreElements()) {
                    HttpParameter query = (HttpParameter)urlString.nextElement();
                    // Parameters that report isNamed are written exactly as given, and all others
                    // go through encodeValue; the same rule applies to the value below.
                    urlBuffer.append(query.isNamed()?query.getName():this.encodeValue(query.getName()));
                    urlBuffer.append("");
                    // A parameter with a null value contributes only its name and the separator
                    // before it.
                    if (query.getValue() != null) {
                        urlBuffer.append(query.isNamed()?query.getValue():this.encodeValue(query.getValue()));
                    }

                    if (urlString.hasMoreElements()) {
                        urlBuffer.append("");
                    }

                    if (flag != 0) {
                        break;
                    }
                }

                // Re-parsing the assembled string splits it into path and query for the direct
                // form below.
                URLParser url = new URLParser(urlBuffer.toString());
                request.append(CONSTANTS[10]);
                path: {
                    // Through a proxy, the full URL string becomes the request target. Without
                    // one, only the path and the optional query are written.
                    if (this.getProxy() != null) {
                        request.append(url.getURLString());
                        if (flag == 0) {
                            break path;
                        }
                    }

                    if (!url.getPath().startsWith("")) {
                        request.append("");
                    }

                    request.append(url.getPath());
                    String session = url.getQuery();
                    if (session != null) {
                        request.append("");
                        request.append(session);
                    }
                }

                if (flag == 0) {
                    break target;
                }
            }

            // Parameters are not added to the target here, because serialize puts them in the body
            // for this method.
            if (this.getMethod().equals(CONSTANTS[8])) {
                StringBuffer postBuffer = new StringBuffer(this.getUrl());
                URLParser postUrl = new URLParser(postBuffer.toString());
                request.append(CONSTANTS[9]);
                if (this.getProxy() != null) {
                    request.append(postUrl.getURLString());
                    if (flag == 0) {
                        break target;
                    }
                }

                if (!postUrl.getPath().startsWith("")) {
                    request.append("");
                }

                request.append(postUrl.getPath());
                String postQuery = postUrl.getQuery();
                if (postQuery != null) {
                    request.append("");
                    request.append(postQuery);
                }
            }
        }

        // Every branch ends up here, so body2 always closes the request line.
        request.append(CONSTANTS[11] + this.body2);
        return request.toString();
    }

    /**
     * Unlike buildRequestLine, this ignores isNamed and encodes every name and value. An empty
     * parameter list returns an empty string, and any failure is wrapped in HttpException.
     */
    protected String buildFormBody() throws HttpException {
        int flag = HttpException.branchFlag;
        StringBuffer buffer = new StringBuffer();
        synchronized(this) {
            try {
                Enumeration params = this.parameters.elements();
                if (params.hasMoreElements()) {
                    // The method is compared exactly, so this check relies on the uppercasing done
                    // by the constructor and indexOfHeader.
                    if (this.method.equals(CONSTANTS[7])) {
                        buffer.append("");
                    }

                    do {
                        if (!params.hasMoreElements()) {
                            break;
                        }

                        HttpParameter param = (HttpParameter)params.nextElement();
                        buffer.append(this.encodeValue(param.getName()));
                        String value = param.getValue();
                        // A null value leaves out both the separator and the value, so only the
                        // encoded name is written.
                        if (value != null) {
                            buffer.append("");
                            buffer.append(this.encodeValue(value));
                        }

                        if (params.hasMoreElements()) {
                            buffer.append("");
                        }
                    } while(flag == 0);
                }
            }
            catch (Exception e) {
                throw new HttpException(e.getMessage(), e);
            }
        }

        return buffer.toString();
    }

    /**
     * Does nothing while username is null. A null password is written as the text "null" inside
     * the encoded value of header CONSTANTS[3].
     */
    private void addAuthorization() throws HeaderException {
        if (this.username != null) {
            String unencoded = this.username + "" + this.password;
            Base64 encoder = new Base64();
            this.setHeader(CONSTANTS[3], CONSTANTS[1] + new String(encoder.encode(unencoded.getBytes())));
        }

    }

    /**
     * Headers are set before the final super.serialize so that they appear in its output. Because
     * of this, each call changes the request's header state.
     */
    @Override
    public byte[] serialize() throws HeaderException {
        if (this.method.equals(CONSTANTS[8])) {
            int headers = 0;

            try {
                // The body is replaced only when the form text is non-empty, so with no parameters
                // any body set earlier stays in place.
                String buf = this.buildFormBody();
                if (buf != null && buf.length() > 0) {
                    this.setBody(buf.getBytes());
                }

                // This first serialization is used only to measure the body bytes for the length
                // header; its output is then discarded.
                ByteBuffer bb = new ByteBuffer(super.serialize());
                byte[] body = new byte[0];
                int offset = bb.indexOf(body);
                ByteBuffer bodybytes = bb.getBuffer(offset + body.length);
                // Header CONSTANTS[22] defaults to CONSTANTS[18] only when absent, so a caller-set
                // value wins.
                if (this.getHeader(CONSTANTS[22]) == null) {
                    this.setHeader(new Header(CONSTANTS[22], CONSTANTS[18]));
                }

                // Header CONSTANTS[17] is filled only when absent. Once set, later calls keep the
                // earlier length even if the parameters change.
                if (this.getHeader(CONSTANTS[17]) == null) {
                    this.setHeader(new Header(CONSTANTS[17], Integer.toString(bodybytes.toByteArray().length)));
                }
            }
            catch (HttpException e) {
                // Wraps HttpException as HeaderException to fit the overridden signature.
                throw new HeaderException(e.getMessage(), e);
            }
        }

        // With a proxy, credentials and header CONSTANTS[20] are applied, and CONSTANTS[21] is set
        // only when branchFlag is nonzero. Without a proxy, only CONSTANTS[21] is set.
        if (this.proxy != null) {
            this.addAuthorization();
            this.setHeader(CONSTANTS[20], CONSTANTS[19]);
            if (HttpException.branchFlag != 0) {
                this.setHeader(CONSTANTS[21], CONSTANTS[19]);
            }
        }
        else {
            this.setHeader(CONSTANTS[21], CONSTANTS[19]);
        }

        return super.serialize();
    }

    public String getBody2() {
        return this.body2;
    }

    public void setBody2(String body) {
        this.body2 = body;
    }

    /**
     * With encoding on, each char is handled on its own: ASCII letters, digits and -_.!~*'() pass
     * through unchanged, a space becomes '+', and everything else is looked up in ESCAPE_TABLE.
     * For example, "a b" becomes "a+b". With encoding off, the one-argument URLEncoder.encode is
     * used, which encodes with the platform default charset.
     */
    private String encodeValue(String s) {
        int flag = HttpException.branchFlag;
        if (!this.encoding) {
            return URLEncoder.encode(s);
        }
        else {
            StringBuffer sbuf = new StringBuffer();
            int len = s.length();
            int i = 0;

            while (i < len) {
                int ch = s.charAt(i);
                encoded: {
                    if(65 <= ch && ch <= 90) {
                        sbuf.append((char) ch);
                        if(flag == 0) {
                            break encoded;
                        }
                    }

                    if(97 <= ch && ch <= 122) {
                        sbuf.append((char) ch);
                        if(flag == 0) {
                            break encoded;
                        }
                    }

                    if(48 <= ch && ch <= 57) {
                        sbuf.append((char) ch);
                        if(flag == 0) {
                            break encoded;
                        }
                    }

                    if(ch == 32) {
                        sbuf.append('+');
                        if(flag == 0) {
                            break encoded;
                        }
                    }

                    if(ch == 45 || ch == 95 || ch == 46 || ch == 33 || ch == 126 || ch == 42 || ch == 39 || ch == 40 || ch == 41) {
                        sbuf.append((char) ch);
                        if(flag == 0) {
                            break encoded;
                        }
                    }

                    // Remaining ASCII characters use their own code as the table index.
                    if(ch <= 127) {
                        sbuf.append(ESCAPE_TABLE[ch]);
                        if(flag == 0) {
                            break encoded;
                        }
                    }

                    // Multi-byte characters are percent-encoded as their UTF-8 bytes
                    if(ch <= 2047) {
                        // For 'é' (233), the indices are 192|3 = 195 and 128|41 = 169.
                        sbuf.append(ESCAPE_TABLE[192 | ch >> 6]);
                        sbuf.append(ESCAPE_TABLE[128 | ch & 63]);
                        if(flag != 0) {
                            sbuf.append(ESCAPE_TABLE[224 | ch >> 12]);
                            sbuf.append(ESCAPE_TABLE[128 | ch >> 6 & 63]);
                            sbuf.append(ESCAPE_TABLE[128 | ch & 63]);
                        }
                    } else {
                        // For '€' (8364), the indices are 224|2 = 226, 128|2 = 130 and 128|44 =
                        // 172.
                        sbuf.append(ESCAPE_TABLE[224 | ch >> 12]);
                        sbuf.append(ESCAPE_TABLE[128 | ch >> 6 & 63]);
                        sbuf.append(ESCAPE_TABLE[128 | ch & 63]);
                    }
                }

                ++i;
                if(flag != 0) {
                    break;
                }
            }

            return sbuf.toString();
        }
    }

    public boolean isEncoding() {
        return this.encoding;
    }

    public void setEncoding(boolean encoding) {
        this.encoding = encoding;
    }

    /**
     * Flips a single-character input with 117 before the positional pass. Since that pass also
     * uses 117 at index 0, a one-character string comes out unchanged.
     */
    private static char[] decrypt(String text) {
        char[] chars = text.toCharArray();
        if(chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 117);
        }

        return chars;
    }

    // XORs each character with a repeating five-value key
    private static String decrypt(char[] chars) {
        // Aliases the input array, so the characters are rewritten in place.
        char[] result = chars;
        int length = chars.length;

        for(int i = 0; length > i; ++i) {
            char current = result[i];
            byte key;
            switch(i % 5) {
                case 0:
                    key = 117;
                    break;
                case 1:
                    key = 65;
                    break;
                case 2:
                    key = 56;
                    break;
                case 3:
                    key = 91;
                    break;
                default:
                    key = 117;
            }

            result[i] = (char)(current ^ key);
        }

        // Interning makes equal results share one String instance.
        return (new String(result)).intern();
    }

}
