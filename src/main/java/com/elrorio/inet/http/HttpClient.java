/*
 * Sends requests through one HttpConnection2, swapping it for an SslProxyConnection or back
 * according to the URL prefix, and keeps a cookie jar per domain. execute attaches the stored
 * cookies for the request host, runs the request, and stores cookies from the response. It repeats
 * with a new request while the response's getPriority() is 302, taking the target from the header
 * named by literals[12]. The get methods and execute synchronize on the client, so the shared
 * connection and jar serve one request at a time.
 */
package com.elrorio.inet.http;

import com.elrorio.inet.https.SslProxyConnection;
import com.elrorio.inet.mime.HeaderException;
import com.elrorio.inet.util.URLParser;

import java.io.PrintStream;
import java.net.MalformedURLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class HttpClient
{

    /**
     * Keys are domain strings taken from the entries or from the request host, and each value is a
     * Vector of ServerResponse entries; getCookies matches keys by suffix, not only by exact key.
     */
    private Hashtable cookies;
    /**
     * May be replaced inside execute when the scheme changes, so an instance given to the
     * constructor can be dropped.
     */
    private HttpConnection2 connection;
    /**
     * Defaults to true; in execute it only gates the storing of response cookies, and the 302 loop
     * runs whatever its value.
     */
    private boolean followRedirects;
    private boolean debug;
    private PrintStream debugStream;
    private static final String literals[] = {
        unscramble(toScrambledChars("")), unscramble(toScrambledChars("")), unscramble(toScrambledChars("")), unscramble(toScrambledChars("")), unscramble(toScrambledChars("")), unscramble(toScrambledChars("")), unscramble(toScrambledChars("")), unscramble(toScrambledChars("")), unscramble(toScrambledChars("")), unscramble(toScrambledChars("")), 
        unscramble(toScrambledChars("")), unscramble(toScrambledChars("")), unscramble(toScrambledChars("")), unscramble(toScrambledChars("")), unscramble(toScrambledChars("")), unscramble(toScrambledChars("")), unscramble(toScrambledChars("")), unscramble(toScrambledChars(""))
    };

    public HttpClient()
    {
        cookies = new Hashtable();
        connection = new HttpConnection2();
        followRedirects = true;
        debug = false;
        debugStream = System.out;
    }

    public HttpClient(HttpConnection2 httpconnection)
    {
        cookies = new Hashtable();
        connection = httpconnection;
        followRedirects = true;
        debug = false;
        debugStream = System.out;
    }

    public MailMessage get(String s, String s1)
        throws HttpException
    {
        synchronized(this)
        {
            return execute(new HttpRequest(s, s1));
        }
    }

    public MailMessage get(String s)
        throws HttpException
    {
        synchronized(this)
        {
            debugPrint(literals[4] + s);
            return execute(new HttpRequest(s));
        }
    }

    public MailMessage execute(HttpRequest httprequest)
        throws HttpException
    {
        int i = HttpException.branchFlag;
        synchronized(this)
        {
            // The first URL is kept in s and used to resolve every relative redirect target, even
            // after several hops.
            String s = httprequest.getUrl();
            // Picks the connection type matching the URL scheme.
            if(s.toLowerCase().startsWith(literals[14]))
            {
                // A new connection starts from its own defaults; only the debug flag is copied
                // over, while proxy, timeout and listeners set on the old connection are not.
                // Building an HttpConnection2 can throw RuntimeException from its licence check.
                if(!(connection instanceof SslProxyConnection))
                {
                    connection = new SslProxyConnection();
                    connection.setDebug(debug);
                    if(i != 0)
                    {
                        connection = new HttpConnection2();
                        connection.setDebug(debug);
                    }
                }
            } else
            if(connection instanceof SslProxyConnection)
            {
                connection = new HttpConnection2();
                connection.setDebug(debug);
            }
            // Each request, including every redirect hop, gets its own addCookies call, so cookies
            // stored from the previous response reach the next request.
            addCookies(httprequest);
            MailMessage httpresponse = connection.execute(httprequest);
            if(followRedirects)
                try
                {
                    storeCookies(httprequest, httpresponse);
                }
                catch(HeaderException headerexception)
                {
                    throw new HttpException(headerexception.getMessage(), headerexception);
                }
            // getPriority holds the status code that HttpConnection2 parsed; only 302 is followed,
            // and any other code is returned to the caller as it is.
            while(httpresponse.getPriority() == 302)
            {
                String s1 = httpresponse.getHeader(literals[12]).getValue();
                debugPrint(literals[5] + s1);
                // A target that starts with neither literals[11] nor literals[15] is treated as
                // relative. It is rebuilt from the first URL's protocol, literals[10], host and
                // port; port 8080 is appended, while 80 and 443 are left out.
                if(!s1.toLowerCase().startsWith(literals[11]) && !s1.toLowerCase().startsWith(literals[15]))
                    try
                    {
                        URLParser urlparser = new URLParser(s);
                        StringBuffer stringbuffer = new StringBuffer();
                        stringbuffer.append(urlparser.getProtocol());
                        stringbuffer.append(literals[10]);
                        stringbuffer.append(urlparser.getHost());
                        if(urlparser.getPort() != 80 && urlparser.getPort() != 443)
                            stringbuffer.append("" + urlparser.getPort());
                        if(s1.startsWith(""))
                        {
                            stringbuffer.append(s1);
                            if(i != 0)
                                stringbuffer.append(urlparser.getPath() + "" + s1);
                        } else
                        {
                            stringbuffer.append(urlparser.getPath() + "" + s1);
                        }
                        s1 = stringbuffer.toString();
                        debugPrint(literals[6] + s1);
                    }
                    catch(MalformedURLException malformedurlexception)
                    {
                        throw new HttpException(malformedurlexception.getMessage(), malformedurlexception);
                    }
                debugPrint(literals[8] + s1);
                // Only the URL carries over to the follow-up request; no other setting of the
                // first request object is reused.
                HttpRequest httprequest1 = new HttpRequest(s1);
                addCookies(httprequest1);
                // The debug dumps are wrapped so that a failure there only prints a stack trace
                // and the redirect goes on.
                try
                {
                    debugPrint(literals[7] + httpresponse.getHeaderText());
                }
                catch(Exception exception)
                {
                    exception.printStackTrace();
                }
                try
                {
                    debugPrint(literals[13]);
                    debugPrint(new String(httprequest1.getBody()));
                    debugPrint(literals[9]);
                }
                catch(Exception exception1)
                {
                    exception1.printStackTrace();
                }
                // The connection chosen at the start is reused for every hop, even when a redirect
                // target has a different prefix.
                httpresponse = connection.execute(httprequest1);
                try
                {
                    debugPrint(literals[17] + httpresponse.getHeaderText());
                }
                catch(Exception exception2)
                {
                    exception2.printStackTrace();
                }
                if(followRedirects)
                    try
                    {
                        debugPrint(literals[16] + httprequest1.getUrl());
                        storeCookies(httprequest1, httpresponse);
                    }
                    catch(HeaderException headerexception1)
                    {
                        throw new HttpException(headerexception1.getMessage(), headerexception1);
                    }
                if(i != 0)
                    break;
            }

            return httpresponse;
        }
    }

    /**
     * Looks up cookies for the lowercased request host, so entries stored under parent domains are
     * also added. Any exception, such as a URL that cannot be parsed, is printed and the request
     * goes out without the remaining cookies.
     */
    private void addCookies(HttpRequest httprequest)
    {
        int i = HttpException.branchFlag;
        try
        {
            URLParser urlparser = new URLParser(httprequest.getUrl());
            String s = urlparser.getHost().toLowerCase();
            Vector vector = getCookies(s);
            for(int j = 0; j < vector.size(); j++)
            {
                ServerResponse serverresponse = (ServerResponse)vector.elementAt(j);
                httprequest.addCookie(serverresponse.getStatus(), serverresponse.getStatusText());
                debugPrint(literals[3] + serverresponse.getStatus() + "" + serverresponse.getStatusText());
                if(i != 0)
                    break;
            }

        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Every attachment of the response is cast to ServerResponse, and its getContentType() gives
     * the domain it is filed under. With no domain it falls back to the request host; a domain
     * that does not match the host is skipped.
     */
    private void storeCookies(HttpRequest httprequest, MailMessage httpresponse)
        throws HeaderException
    {
        int i = HttpException.branchFlag;
        for(Enumeration enumeration = httpresponse.getAttachments(); enumeration.hasMoreElements();)
        {
            ServerResponse serverresponse = (ServerResponse)enumeration.nextElement();
            debugPrint(literals[0] + serverresponse.getStatus() + "" + serverresponse.getStatusText());
            String s = serverresponse.getContentType();
            String host = null;
            try
            {
                URLParser urlparser = new URLParser(httprequest.getUrl());
                host = urlparser.getHost();
            }
            catch(Exception exception)
            {
                // If the URL cannot be parsed, host stays null and domainMatches rejects every
                // entry that names a domain.
                exception.printStackTrace();
            }
            if(s == null)
            {
                s = host;
                if(s != null)
                    debugPrint(literals[1] + s);
            } else
            if(!domainMatches(host, s))
            {
                continue;
            }
            // getCookies merges every key the domain ends with, so writing the result back under s
            // also copies entries from parent-domain keys into s's list.
            Vector vector = getCookies(s);
            boolean flag = false;
            // Replaces a cookie of the same name, otherwise appends it.
            for(int j = 0; j < vector.size(); j++)
            {
                // The loop does not stop at the first hit, so every entry with an equal
                // getStatus() is replaced.
                if(((ServerResponse)vector.get(j)).getStatus().equals(serverresponse.getStatus()))
                {
                    vector.set(j, serverresponse);
                    flag = true;
                }
                if(i != 0)
                    break;
            }

            if(!flag)
                vector.add(serverresponse);
            debugPrint(literals[2] + s + "" + vector.size());
            cookies.put(s, vector);
            if(i != 0)
                break;
        }

    }

    /**
     * Compares without regard to case, after dropping one leading dot from the domain. For host
     * "a.x.org", domain ".x.org" matches, while host "bx.org" does not, because a dot must come
     * before the suffix. An empty domain never matches.
     */
    private static boolean domainMatches(String host, String domain)
    {
        if(host == null)
            return false;
        String h = host.toLowerCase();
        String d = domain.toLowerCase();
        if(d.startsWith("."))
            d = d.substring(1);
        return d.length() > 0 && (h.equals(d) || h.endsWith("." + d));
    }

    public Vector getCookies(String s)
    {
        int i = HttpException.branchFlag;
        Vector vector = new Vector();
        synchronized(this)
        {
            Enumeration enumeration = cookies.keys();
            do
            {
                if(!enumeration.hasMoreElements())
                    break;
                String key = (String)enumeration.nextElement();
                String s1 = key.toLowerCase();
                // Matches the host itself or a subdomain of the stored domain.
                if(s.equals(s1) || s.endsWith(s1.startsWith(".") ? s1 : "." + s1))
                {
                    Vector vector1 = (Vector)cookies.get(key);
                    int j = 0;
                    do
                    {
                        if(j >= vector1.size())
                            break;
                        vector.addElement(vector1.get(j));
                        j++;
                    } while(i == 0);
                }
                if(i != 0)
                    break;
            } while(true);
            return vector;
        }
    }

    public boolean isFollowRedirects()
    {
        return followRedirects;
    }

    public void setFollowRedirects(boolean flag)
    {
        followRedirects = flag;
    }

    private void debugPrint(String s)
    {
        if(debug)
            debugStream.println(s);
    }

    public void setDebug(boolean flag)
    {
        debug = flag;
        // Also forwarded to the current connection; one created later in execute receives it
        // there.
        connection.setDebug(flag);
    }

    public boolean isDebug()
    {
        return debug;
    }

    public void setDebugStream(PrintStream printstream)
    {
        debugStream = printstream;
    }

    public PrintStream getDebugStream()
    {
        return debugStream;
    }

    private static char[] toScrambledChars(String s)
    {
        char ac[] = s.toCharArray();
        if(ac.length == 1)
            ac[0] ^= 0x12;
        return ac;
    }

    // Decodes an obfuscated string literal.
    private static String unscramble(char ac[])
    {
        int i = ac.length;
        char ac1[] = ac;
        for(int j = 0; j < i; j++)
        {
            char ac2[] = ac1;
            int k = j;
            char c = ac2[k];
            int key;
            switch(j % 5)
            {
            case 0:
                key = 57;
                break;

            case 1:
                key = 104;
                break;

            case 2:
                key = 83;
                break;

            case 3:
                key = 79;
                break;

            default:
                key = 18;
                break;
            }
            ac2[k] = (char)(c ^ key);
        }

        return (new String(ac1)).intern();
    }
}
