/*
 * Parses an HTTP server response header block and keeps the parts a client needs. parse unfolds
 * the raw text itself, hands it to the Header superclass, then walks the resulting value token by
 * token. The first token becomes the status and status text, and later tokens are matched by field
 * name against the static keys table to fill server, content type, location, last-modified and a
 * completion flag. Public getters expose these fields, while the setters stay private to the
 * parser. When HeaderElement.mode is nonzero, parsing stops after the first token, and a matched
 * branch falls through to later checks instead of returning.
 */
package com.elrorio.inet.http;

import com.elrorio.inet.mime.Header;
import com.elrorio.inet.mime.HeaderElement;
import com.elrorio.inet.mime.HeaderException;
import com.elrorio.util.ByteBuffer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.TimeZone;

public class ServerResponse extends Header
{
    private String status;
    private String statusText;
    private String server;
    private boolean complete;
    private String contentType;
    private Date lastModified;
    private String location;
    private SimpleDateFormat dateFormat;

    private static final String[] keys;

    public ServerResponse() throws HeaderException
    {
        // Folding is switched off on the superclass because parse does its own unfolding before
        // calling super.parse.
        super("", "", keys[1]);
        // applyHeader may replace this formatter with the keys[2] pattern, and that replacement
        // stays in place for later date headers.
        dateFormat = new SimpleDateFormat(keys[0]);
        setFolding(false);
    }

    public String getStatus()
    {
        return status;
    }

    public String getStatusText()
    {
        return statusText;
    }

    public String getServer()
    {
        return server;
    }

    public String getLocation()
    {
        return location;
    }

    public Date getLastModified()
    {
        return lastModified;
    }

    public String getContentType()
    {
        return contentType;
    }

    public boolean isComplete()
    {
        return complete;
    }

    @Override
    protected void parse(byte buf[])
        throws HeaderException
    {
        // The byte-array overload wraps its input and delegates, so both entry points share one
        // parsing path.
        parse(new ByteBuffer(buf));
    }

    @Override
    protected void parse(ByteBuffer buf)
        throws HeaderException
    {
        // mode is read once per parse, so a change to HeaderElement.mode during the loop has no
        // effect until the next call.
        int mode = HeaderElement.mode;
        super.parse(new ByteBuffer(unfold(buf.toString()).getBytes()));
        StringTokenizer st = new StringTokenizer(getQuotedValue(), "");
        // first is true only for the opening token, which parseLine treats as the status line
        // rather than a header field.
        for(boolean first = true; st.hasMoreTokens(); first = false)
        {
            parseLine(st.nextToken(), first);
            if(mode != 0)
                break;
        }

    }

    /**
     * The token count picks the branch. With mode 0, each branch that matches returns; otherwise
     * control falls through into the later branches.
     */
    private void parseLine(String value, boolean first)
    {
        int mode = HeaderElement.mode;
        StringTokenizer st = new StringTokenizer(value, "");
        if(st.countTokens() == 2)
        {
            String name = st.nextToken().trim();
            String val = st.nextToken().trim();
            if(first)
            {
                setStatus(name);
                setStatusText(val);
                if(mode == 0)
                    return;
            }
            applyHeader(name, val);
            if(mode == 0)
                return;
        }
        // A lone token on a non-first line only sets the completion flag, and only when it matches
        // keys[8] case-insensitively.
        if(st.countTokens() == 1)
        {
            String name = st.nextToken().trim();
            if(first)
            {
                setStatus(name);
                setStatusText("");
                if(mode == 0)
                    return;
            }
            if(name.equalsIgnoreCase(keys[8]))
                setComplete(true);
            if(mode == 0)
                return;
        }
        // In the fallback branch, an IndexOutOfBoundsException from substring is swallowed, so the
        // line is dropped with no fields set.
        String name = st.nextToken();
        try
        {
            String val = value.substring(value.indexOf("") + 1);
            if(first)
            {
                setStatus(name);
                setStatusText(val);
                if(mode == 0)
                    return;
            }
            applyHeader(name, val);
        }
        catch(IndexOutOfBoundsException ioobe) { }
    }

    private void applyHeader(String field, String value)
    {
        int mode = HeaderElement.mode;
        // Each field name is compared case-insensitively against a keys entry, and a match stores
        // the raw value unchanged.
        if(field.equalsIgnoreCase(keys[5]))
        {
            setServer(value);
            if(mode == 0)
                return;
        }
        if(field.equalsIgnoreCase(keys[3]))
        {
            setContentType(value);
            if(mode == 0)
                return;
        }
        if(field.equalsIgnoreCase(keys[4]))
        {
            setLocation(value);
            if(mode == 0)
                return;
        }
        if(field.equalsIgnoreCase(keys[7]))
            try
            {
                // The time zone is applied before every parse, so the stored Date is read in that
                // zone and not the JVM default.
                dateFormat.setTimeZone(TimeZone.getTimeZone(keys[6]));
                setLastModified(dateFormat.parse(value));
            }
            catch(Exception e)
            {
                // The retry swaps in the keys[2] pattern. If it also fails, the trace is printed
                // and lastModified keeps its earlier value.
                try
                {
                    dateFormat = new SimpleDateFormat(keys[2]);
                    dateFormat.setTimeZone(TimeZone.getTimeZone(keys[6]));
                    setLastModified(dateFormat.parse(value));
                }
                catch(Exception e2)
                {
                    e2.printStackTrace();
                }
            }
    }

    private void setComplete(boolean complete)
    {
        this.complete = complete;
    }

    private void setServer(String server)
    {
        this.server = server;
    }

    private void setContentType(String contentType)
    {
        this.contentType = contentType;
    }

    private void setLocation(String location)
    {
        this.location = location;
    }

    private void setLastModified(Date lastModified)
    {
        this.lastModified = lastModified;
    }

    private void setStatus(String status)
    {
        this.status = status;
    }

    private void setStatusText(String statusText)
    {
        this.statusText = statusText;
    }

    /**
     * Only single-character strings get XORed here with 0x37; longer strings pass through
     * unchanged to xorToString.
     */
    private static char[] toXorChars(String s)
    {
        char c[] = s.toCharArray();
        if(c.length == 1)
            c[0] ^= 0x37;
        return c;
    }

    /**
     * The key repeats every five positions. For example, index 7 gives 7 % 5 = 2, so that
     * character is XORed with 70. The result is interned.
     */
    private static String xorToString(char c[])
    {
        for(int i = 0; i < c.length; i++)
        {
            char ch = c[i];
            int key;
            switch(i % 5)
            {
            case 0:
                key = 3;
                break;

            case 1:
                key = 79;
                break;

            case 2:
                key = 70;
                break;

            case 3:
                key = 112;
                break;

            default:
                key = 55;
                break;
            }
            c[i] = (char)(ch ^ key);
        }

        return (new String(c)).intern();
    }

    /**
     * The static block builds keys once at class load, before any constructor reads keys[0] or
     * keys[1].
     */
    static 
    {
        keys = (new String[] {
            xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars(""))
        });
    }
}
