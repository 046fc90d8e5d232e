/*
 * Splits a URL string into protocol, optional authority, host, port, path, file, query and
 * reference, and stores each in a field that the getters return unchanged. parse clears every
 * field first, so an instance can be parsed again, and the constructor only calls it. Parsing runs
 * left to right. The protocol comes before its separator and the server part before the next
 * separator. The authority lies before the last separator within the server part. The port follows
 * ':' or else comes from the static protocols table, and then come the reference, the query and
 * the file. Any exception while parsing is rethrown as MalformedURLException.
 */
package com.elrorio.inet.util;

import java.net.MalformedURLException;
import java.util.Properties;

/** 
 *Allows one to obtain components of a URL string,
 *as contained in the JDK URL class, with the ability to parse URLs with the 
 *additional <i>AUTHORITY</i> section.
 */
public class URLParser 
{
    /**
     * The input exactly as given, returned by getURLString.
     */
    String whole = null;
    String server = null;
    /**
     * Stays -1 when no port is written and the protocol has no entry in protocols.
     */
    int port = -1;
    String path = null;
    String file = null;
    String authority = null;
    String protocol = null;
    String query = null;
    String reference = null;
    /**
     * Maps a lower-cased protocol name to its default port as a string; it is public and mutable,
     * so entries added elsewhere affect later parses, and a non-numeric value makes parse fail.
     */
    public static Properties protocols = new Properties();

    static 
    {
        protocols.put(decode(toXorChars("")), decode(toXorChars("")));
        protocols.put(decode(toXorChars("")), decode(toXorChars("")));
        protocols.put(decode(toXorChars("")), decode(toXorChars("")));
        protocols.put(decode(toXorChars("")), decode(toXorChars("")));
    }
    
    private static final String[] strings = {
                                             decode(toXorChars("")),
                                             decode(toXorChars("")),
                                             decode(toXorChars("")),
                                             decode(toXorChars("")),
                                             decode(toXorChars("")),
                                             decode(toXorChars("")),
                                             decode(toXorChars("")),
                                             decode(toXorChars("")),
                                             decode(toXorChars("")),
                                             decode(toXorChars("")),
                                             decode(toXorChars("")),
                                             decode(toXorChars("")),
                                             decode(toXorChars(""))
                                             };
    
    
    /** 
     * Construct an URLParser by parsing the specified String
     */
    public URLParser(String whole) throws MalformedURLException 
    {
        parse(whole);
    }

    /**
     * Sets URL components to corresponding components of a parsed URL String
     * <br>
     * just as they are returned by corresponding get methods.
     * @param inputURLString URl as String
     * @exception MalformedURLException if the input String could not be 
     * interpreted as URL
     */
    public void parse(String inputURLString) throws MalformedURLException 
    {
        // Reset so values from an earlier call on a reused instance do not carry over.
        this.whole = null;
        this.server = null;
        this.port = -1;
        this.path = null;
        this.file = null;
        this.authority = null;
        this.protocol = null;
        this.query = null;
        this.reference = null;

        String restOfURL = null;
        String serverAddress = null;

        // Wrapping everything here turns null input, a non-numeric port or an out-of-range
        // substring into one MalformedURLException with a fixed message.
        try {
            //keep the original URL
            this.whole = new String(inputURLString);
            String work = new String(inputURLString);
            //extract the protocol
            int end = work.indexOf(strings[0]);
            if (end != -1) {
                // Lower-cased so the protocols lookup matches regardless of input case.
                this.protocol = work.substring(0, end).toLowerCase();
                //skip over the protocol separator
                work = work.substring(end+1);
                //remove leading separator characters before the server part
                while(work.startsWith(""))
                {
                    work = work.substring(1);
                }
            } else {
                // Being inside the try, this is caught below and replaced by the generic message.
                throw new MalformedURLException(strings[1]);
            }
            
            //determine end of hostname:
            boolean hostOnly = false;
            end = work.indexOf("");

            restOfURL = new String(work);
            // Only a separator after at least one character splits host from rest; otherwise the
            // whole remainder is the server part and no path is parsed.
            if (end > 0) 
            {
                serverAddress = work.substring(0, end);
                restOfURL = work.substring(end);
            } 
            else
            {
                serverAddress = new String(work);
                hostOnly = true;
            }
            
            //parse out the authority section if it exists:
            int authIndex = serverAddress.lastIndexOf("");
            // lastIndexOf lets the authority itself contain the separator; a match at index 0
            // leaves the authority null.
            if (authIndex > 0)
            {
                this.authority = serverAddress.substring(0, authIndex);
                serverAddress = serverAddress.substring(authIndex+1);
            }

            // The first ':' splits host and port, for example "example:8080" gives server
            // "example" and port 8080.
            end = serverAddress.indexOf(':');
            if (end > -1) {
                // a port number was given
                this.server = serverAddress.substring(0, end);
                String portStr = serverAddress.substring(end + 1);
                this.port = Integer.parseInt(portStr);
            } else {
                this.server = serverAddress;
                // With no explicit port, the default comes from protocols, keyed by the
                // lower-cased protocol.
                String portStr = (String)protocols.get(this.protocol);
                if (portStr != null) {
                    this.port = Integer.parseInt(portStr);
                } else {
                    this.port = -1;
                }
            }

            // A bare host gets an empty path, and file, query and reference stay null.
            if(hostOnly)
            {
                this.path = new String("");
                return;
            }
            
            //Parse out the reference and query.
            end = restOfURL.indexOf('#');
            if (end > -1)
            {
                this.reference = restOfURL.substring(end+1);
                restOfURL = restOfURL.substring(0, end);
            }

            end = restOfURL.indexOf('?');
            if (end > -1)
            {
                this.query = restOfURL.substring(end+1);
                restOfURL = restOfURL.substring(0, end);
            }

            // Path keeps the whole remainder, file included; "/dir/page.html" gives path
            // "/dir/page.html" and file "page.html", and a trailing '/' leaves file null.
            end = restOfURL.lastIndexOf('/');
            if (end == 0) {
                this.path = new String(restOfURL);
                String tempFileName = restOfURL.substring(end+1);
                if(tempFileName.length()>0)
                {
                    this.file = new String(tempFileName);
                }
            } else if (end != -1) {
                this.path = new String(restOfURL);
                String tempFileName = restOfURL.substring(end+1);
                if(tempFileName.length()>0)
                {
                    this.file = new String(tempFileName);
                }
            } else {
                // Without any '/', the remainder becomes the path and file stays null.
                this.path = new String(restOfURL);
            }
            
        } catch (Exception ex) {
            throw new MalformedURLException(strings[2]);
        }
    }
    
    /**
     * Prints each component with its label from strings, between two lines of the same separator
     * string.
     */
    private static void debug(URLParser u)
    {
        System.out.println(strings[10]);
        System.out.println(strings[7]+u.getURLString());
        System.out.println(strings[8]+u.getProtocol());
        System.out.println(strings[12]+u.getHost());
        System.out.println(strings[11]+u.getPort());
        System.out.println(strings[4]+u.getAuthority());
        System.out.println(strings[9]+u.getPath());
        System.out.println(strings[3]+u.getFile());
        System.out.println(strings[6]+u.getQuery());
        System.out.println(strings[5]+u.getReference());
        System.out.println(strings[10]);
    }

    public String getHost() 
    {
        return this.server;
    }

    public int getPort() 
    {
        // -1 means no port was given and none was found in protocols.
        return this.port;
    }

    public String getPath() 
    {
        return this.path;
    }

    public String getFile() 
    {
        return this.file;
    }

    public String getAuthority()
    {
        return this.authority;
    }

    public String getProtocol() 
    {
        return this.protocol;
    }
    
    public String getQuery()
    {
        return this.query;
    }
    
    public String getReference()
    {
        return this.reference;
    }

    public String getURLString() 
    {
        return this.whole;
    }

    /********************************************************************************************
     * 
     *          ENCODING/DECODING CODE
     * 
     ********************************************************************************************/

    private static char[] toXorChars(String s)
    {
        // Only a one-character input is XORed here; longer inputs pass through unchanged.
        char[] a = s.toCharArray();
        if (a.length == 1) 
        { 
            a[0] ^= 0x30;
        }
        return a;
    }
    
   
    /**
     * XORs each character with one of five keys chosen by its index modulo 5, then interns the
     * result.
     */
    private static String decode(char[] a) 
    {
        char c;
        int len = a.length;
        for (int i=0; i < len; i++) 
        {
            c = a[i];
            switch (i%5) 
            { 
                case 0 : c = (char)(c^(char)0x1); break;
                case 1 : c = (char)(c^(char)0x3C); break;
                case 2 : c = (char)(c^(char)0x58); break;
                case 3 : c = (char)(c^(char)0x68); break;
                default: c = (char)(c^(char)0x30);
            } 
            a[i] = c;
        } 
        return new String(a).intern();
    }
    
}
