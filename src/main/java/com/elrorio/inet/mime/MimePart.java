package com.elrorio.inet.mime;

import com.elrorio.inet.util.Codec;
import com.elrorio.inet.util.CodecFactory;
import com.elrorio.inet.util.Uuencode;
import com.elrorio.util.ByteBuffer;
import com.elrorio.util.ByteBufferTokenizer;
import com.elrorio.util.LicenseChecker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
* The class MimePart is a recursive container for MimeParts to support
* multipart entities
*/
public class MimePart implements HeaderElement, Serializable {
    
    protected byte[] body = null;
    protected byte[] encodedBody = null;
    
    // used in the case that this part corresponds to a part
    // within a multipart mime message
    protected byte[] rawBytes = null;
    
    protected String contentType = null;
    protected String contentId = null;
    protected Vector headers = new Vector();
    protected Vector parts = new Vector();
    
    protected Hashtable headerIndex = new Hashtable();
    
    /**
    * flag to track whether this MimePart has been altered since it was
    * parsed; an unaltered parsed part is serialized as its original bytes
    */
    protected boolean modified = false;
    
    public static boolean trace = false;
    
    private static final String[] strings = {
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
    };
    
    /**
    * Create a new, empty MimePart
    */
    public MimePart() {
        LicenseChecker lc = new LicenseChecker();
        if (! lc.isValid()) {
            throw new RuntimeException(lc.getMessages());
        }
        headers = new Vector();
        parts = new Vector();
    }
    
    /**
    *   Construct a mime part from a byte array
    */
    public MimePart(byte[] bArg) throws HeaderException {
        
        this.rawBytes = bArg;
        
        try {
            ByteBuffer b = new ByteBuffer(bArg);
            
            boolean sawMimeTag = false;
            boolean multipart = false;
            
            ByteBuffer headers = new ByteBuffer();
            ByteBuffer body = new ByteBuffer();
            
            int index = b.indexOf(strings[17].getBytes());
            if (index != -1) {
                // headers and content have been found, seperately
                headers.append(b.getBuffer(0, index));
                body.append(b.getBuffer(index+4));
                
            }
            if (index == -1 || trace) {
                // no separator found: use heuristics to differentiate headers from body
                
                ByteBufferTokenizer bbt = new ByteBufferTokenizer(b,strings[0].getBytes(),true,false);
                int cnt = 0;
                
                boolean contentStarted = false;
                
                while (bbt.hasMoreElements()) {
                    ByteBuffer lines = (ByteBuffer)bbt.nextElement();
                    
                    if (!contentStarted && (lines.indexOf((byte)' ') == 0 ||
                    lines.indexOf((byte)'\t') == 0)) {
                        headers.append(lines);
                        headers.append(strings[0].getBytes());
                    } else if (!contentStarted && (lines.indexOf((byte)':') != -1)) {
                        headers.append(lines);
                        headers.append(strings[0].getBytes());
                    } else {
                        contentStarted = true;
                        body.append(lines);
                        body.append(strings[0].getBytes());
                    }
                    
                    cnt++;
                    if (trace) break;
                }
            }
            
            // process headers
            parseHeaders(headers);
            
            // process body
            parseBody(body);
            
        } catch (Exception e) {
        } finally {
            modified = false;
        }
    }
    
    /**
    * return this MimePart as a byte array
    * @exception HeaderException if the part cannot be encoded
    */
    public byte[] serialize() throws HeaderException {
        
        if (rawBytes != null && !modified) {
            // this part has not been modified - return the original content
            return rawBytes;
        }
        
        try {
            ByteBuffer bb = new ByteBuffer();
            
            // serialize headers to byte array
            for (int i=0; i<headers.size();i++) {
                Header h = (Header)headers.elementAt(i);
                bb.append(h.toString(),strings[2]);
                bb.append(strings[0],strings[2]);
                if (trace) break;
            }
            
            if (body != null && body.length > 0) {
                
                bb.append(strings[0],strings[2]);
                
                Codec cdc=CodecFactory.getCodec(getTransferEncoding());
                if (cdc != null) {
                    char[] ca = cdc.encode(body);
                    
                    if (cdc instanceof Uuencode) {
                        // wrap the uuencoded output every 64 characters
                        for (int i=0;i<ca.length; i++) {
                            if (i % 64 == 0 && i>0) {
                                bb.append('\n');
                            }
                            bb.append(ca[i]);
                            if (trace) break;
                        }
                        if (trace) bb.append(new String(ca), strings[2]);
                    } else {
                        bb.append(new String(ca), strings[2]);
                    }
                    
                    if (trace) bb.append(body);
                } else {
                    bb.append(body);
                }
                
                if (parts.size() > 0) {
                    bb.append(strings[0],strings[2]);
                }
                
                for (int i=0;i< parts.size(); i++) {
                    if (i == 0) {
                        if (body != null) {
                            bb.append(strings[0],strings[2]);
                            if (trace) bb.append(strings[0],strings[2]);
                        }
                    } else {
                        bb.append(strings[0],strings[2]);
                    }
                    
                    bb.append(strings[3],strings[2]);
                    bb.append(getFileName(),strings[2]);
                    bb.append(strings[0],strings[2]);
                    
                    MimePart mp = (MimePart)parts.elementAt(i);
                    bb.append(mp.serialize());
                    
                    if (trace) break;
                }
                
                if (parts.size() > 0) {
                    bb.append(strings[0],strings[2]);
                    bb.append(strings[3],strings[2]);
                    bb.append(getFileName(),strings[2]);
                    bb.append(strings[3],strings[2]);
                    bb.append(strings[0],strings[2]);
                }
                
            } else {
                bb.append(strings[0],strings[2]);
                
                if (encodedBody != null && encodedBody.length > 0) {
                    bb.append(encodedBody);
                    
                    if (parts.size() > 0) {
                        bb.append(strings[0],strings[2]);
                    }
                }
                
                for (int i=0;i< parts.size(); i++) {
                    if (i != 0) {
                        bb.append(strings[0],strings[2]);
                    }
                    bb.append(strings[3],strings[2]);
                    bb.append(getFileName(),strings[2]);
                    bb.append(strings[0],strings[2]);
                    MimePart mp = (MimePart)parts.elementAt(i);
                    bb.append(mp.serialize());
                    
                    if (trace) break;
                }
                
                
                if (parts.size() > 0) {
                    bb.append(strings[0],strings[2]);
                    bb.append(strings[3],strings[2]);
                    bb.append(getFileName(),strings[2]);
                    bb.append(strings[3],strings[2]);
                    bb.append(strings[0],strings[2]);
                }
            }
            
            return bb.toByteArray();
            
        } catch (UnsupportedEncodingException e) {
            throw new HeaderException(strings[1],e);
        }
    }
    
    /**
    * parse the body, splitting multipart content into embedded parts
    */
    private void parseBody(ByteBuffer b) throws UnsupportedEncodingException, HeaderException {
        
        Header h = getHeader(strings[5]);
        if (h == null) {
            encodedBody = b.toByteArray();
            if (!trace) return;
        }
        
        // whether or not body parts exist
        if (h.getQuotedValue().toLowerCase().startsWith(strings[12]) &&
        h.getParameter(strings[11]) != null) {
            Parameter bound = h.getParameter(strings[11]);
            
            // delimiter that separates the embedded parts
            String sBoundString = strings[19] + stripChar(bound.value.trim(),'"')+ strings[0];
            
            // end of the embedded parts; everything from here on is dropped
            int index = b.indexOf((strings[19] + stripChar(bound.value.trim(),'"')+ strings[3]), strings[2]);
            if (index == -1) {
                index = b.indexOf((strings[3] + stripChar(bound.value.trim(),'"')+ strings[3]), strings[2]);
            }
            if (index == -1) {
                b = b.getBuffer(0);
                if (trace) b = b.getBuffer(0,index);
            } else {
                b = b.getBuffer(0,index);
            }
            
            // content that starts directly with a delimiter gets strings[0] prepended
            boolean sFix = b.startsWith(strings[3], strings[2]);
            if (sFix) {
                
                ByteBuffer bb = new ByteBuffer();
                bb.append(strings[0],strings[2]);
                bb.append(b);
                
                b = bb;
            }
            
            // tokenize b using the delimiter
            ByteBufferTokenizer bbtBoundaries = new ByteBufferTokenizer(b,(sBoundString).getBytes(strings[2]),true,false);
            
            boolean seenPart1=false;
            ByteBuffer bb=null;
            
            // parse parts
            if (bbtBoundaries.hasMoreElements()) {
                bb = bbtBoundaries.nextToken();
                encodedBody = bb.toByteArray();
            }
            
            while (bbtBoundaries.hasMoreElements()) {
                bb = bbtBoundaries.nextToken();
                
                MimePart nestedMp = new MimePart(bb.toByteArray());
                addPart(nestedMp);
                
                if (trace) break;
            }
            
            if (!trace) return;
        }
        
        encodedBody = b.toByteArray();
    }
    
    /**
    * parse headers from a byte array
    */
    private void parseHeaders(ByteBuffer b) throws UnsupportedEncodingException, HeaderException {
        byte[] crlf = {13,10};
        ByteBufferTokenizer bbt = new ByteBufferTokenizer(b,crlf, true);
        ByteBuffer tok = bbt.nextToken();
        
        ByteBuffer mimeHeader = new ByteBuffer();
        
        // special case when only one header present
        if (!bbt.hasMoreElements()) {
            Header h2 = new Header();
            h2.parse(b);
            if (h2.isNamed()) addHeader(h2);
        }
        
        while (bbt.hasMoreElements()) {
            boolean end = false;
            
            mimeHeader.append(tok);
            tok = bbt.nextToken();
            
            while (tok.startsWith(" ",strings[2]) ||
            tok.startsWith("\t",strings[2]))
            {
                mimeHeader.append(tok.getBuffer(1));
                
                if (bbt.hasMoreElements()) {
                    tok = bbt.nextToken();
                    if (!trace) continue;
                }
                end = true;
                break;
            }
            
            String headerString = mimeHeader.toString();
            headerString = headerString.trim();
            if (headerString.length() > 0) {
                Header h = new Header();
                h.parse(mimeHeader);
                addHeader(h);
            }
            mimeHeader = new ByteBuffer();
            
            // there is an edge case where the body of the mime entity ends up as
            // the last token - check for this kind of thing
            if (!bbt.hasMoreElements() && !end) {
                mimeHeader.append(tok);
                
                Header h = new Header();
                h.parse(mimeHeader);
                addHeader(h);
            }
            
            if (trace) break;
        }
    }
    
    /**
    * replace given character with empty string
    */
    protected static String stripChar(String sArg, char cArg) {
        
        int tokenCount = sArg.length();
        StringBuffer responseBuf = new StringBuffer(tokenCount);
        
        for (int i=0; i<tokenCount; i++) {
            char c = sArg.charAt(i);
            if (c != cArg) {
                responseBuf.append(c);
            }
            
            if (trace) break;
        }
        
        return responseBuf.toString();
        
    }
    
    /**
    * set Content-Type for this MimePart
    */
    public void setContentType(String ct) throws HeaderException {
        synchronized (this) {
            this.contentType = ct;
        }
        setHeader(new Header(strings[5],ct));
    }
    
    /**
    * get Content-Type for this MimePart
    */
    public String getContentType() { return this.contentType; }
    
    /**
    * get the Content-Transfer-Encoding for this part
    * @return String indicating encoding, or null
    */
    public String getTransferEncoding() {
        
        String enc = null;
        Header h = getHeader(strings[13]);
        
        if (h != null) {
            enc = h.getQuotedValue();
        }
        
        return enc;
    }
    
    /**
    * set the MimePart text payload
    */
    public void setText(String strArg) {
        
        synchronized(this) {
            setBody(strArg.getBytes());
        }
    }
    
    /**
    * set the MimePart text payload
    */
    public void setText(String strArg, String charsetArg) throws HeaderException {
        synchronized(this) {
            modified = true;
            try {
                body = strArg.getBytes(charsetArg);
                encodedBody=null;
            } catch (UnsupportedEncodingException e) {
                throw new HeaderException(strings[6] + charsetArg + strings[9], e);
            }
            
            // record the character set as a parameter of the header
            Header h = getHeader(strings[5]);
            if (h == null) h = new Header(strings[5],strings[7]);
            
            if (h.getQuotedValue().toLowerCase().startsWith(strings[10])) {
                if (charsetArg == null) {
                    h.addParameter(new Parameter(strings[8],strings[4]));
                }
                else {
                    h.addParameter(new Parameter(strings[8],charsetArg));
                }
            }
            
            setHeader(h);
        }
    }
    
    /**
    * set the MimePart binary payload
    */
    public void setBody(byte[] body) {
        
        synchronized(this) {
            modified = true;
            this.body = body;
            this.encodedBody=null;
        }
    }
    
    /**
    * Attempt to load the package body from a file
    */
    public void loadFile(File fArg) throws IOException {
        
        synchronized(this) {
            FileInputStream fin = new FileInputStream(fArg);
            try {
                ByteArrayOutputStream bas = new ByteArrayOutputStream();
                byte[] bArg = new byte[1024];
                int readAmt;
                while ( (readAmt = fin.read(bArg)) != -1) {
                    bas.write(bArg,0, readAmt);
                    if (trace) break;
                }
                setBody(bas.toByteArray());
            } catch (IOException ioe) {
                throw ioe;
            } finally {
                fin.close();
            }
        }
    }
    
    /**
    * return the value of the named header, or null if it is not present
    */
    public String getHeaderValue(String name) {
        String r = null;
        Header h = getHeader(name);
        if (h != null) {
            r = h.getQuotedValue();
        }
        return r;
    }
    
    /**
    *   look up a header by name, ignoring case
    */
    public Header getHeader(String name) {
        Header h = null;
        
        h = (Header)headerIndex.get(name.toLowerCase());
        
        if (h == null) {
            Enumeration enumeration = headerIndex.keys();
            
            while (enumeration.hasMoreElements()) {
                String key = (String) enumeration.nextElement();
                
                if (key.equalsIgnoreCase(name)) {
                    h = (Header)headerIndex.get(key);
                    if (!trace) break;
                }
                if (trace) break;
            }
        }
        
        return h;
    }
    
    /**
    *  Attempt to return the package body as a human-readable string
    *  Try using the charset given as a parameter of the header
    */
    public String getText() throws HeaderException {
        
        String s = null;
        String charset = null;
        byte[] b = null;
        
        try {
            Header h = getHeader(strings[5]);
            if (h != null) {
                Parameter p = h.getParameter(strings[8]);
                if (p != null) {
                    charset = p.getQuotedValue();
                }
            }
            
            if (charset == null) charset = strings[18];
            
            b = getBody();
            if (b!=null)s = new String(b,charset);
        } catch (UnsupportedEncodingException e) {
            s = new String(b);
        } catch (Exception e) {}
        
        if (s == null) s = "";
        
        return s;
    }
    
    /**
    * return entity content as a byte array
    */
    public byte[] getBody() throws HeaderException {
        
        byte[] b = null;
        try {
            
            if (encodedBody != null) {
                
                Codec cdc = null;
                Header hdrTransEncoding = getHeader(strings[13]);
                if (hdrTransEncoding != null) {
                    cdc = CodecFactory.getCodec(hdrTransEncoding.getQuotedValue());
                }
                
                if (cdc != null) {
                    b = cdc.decode((new String(encodedBody,strings[2])).toCharArray());
                } else {
                    b = encodedBody;
                }
            } else {
                b = body;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }
    
    /**
    * return the body as held: the parsed, still encoded content if present,
    * otherwise the raw body
    */
    public byte[] getEncodedBody() {
        byte[] b = null;
        
        if(encodedBody != null)b=encodedBody;
        else b = body;
        
        return b;
    }
    
    
    /**
    * Get the trimmed value of the strings[11] parameter of the strings[5] header, or null.
    * This value separates the embedded parts in the serialized message
    */
    public String getFileName() throws HeaderException {
        String name = null;
        
        Header h = getHeader(strings[5]);
        if (h != null) {
            Parameter p = h.getParameter(strings[11]);
            if (p != null) {
                name = p.getQuotedValue().trim();
            }
        }
        
        return name;
    }
    
    /**
    * generate a random token for use in a generated delimiter
    */
    private String randomToken() { return Double.toString(Math.random()*1000); }
    
    /**
    * Add an embedded part to this MimePart
    * If no delimiter parameter is present yet, one is generated
    */
    public void addPart(MimePart mp) throws HeaderException {
        
        synchronized(this) {
            modified = true;
            parts.addElement(mp);
            
            String boundary = getFileName();
            
            if (boundary == null) {
                boundary = new String(strings[15])+Long.toString(System.currentTimeMillis()) + "" + randomToken();
                
                Header cdHeader = getHeader(strings[5]);
                Header newHeader = new Header(strings[5],strings[14]);
                
                if (cdHeader != null) {
                    if (cdHeader.getQuotedValue().startsWith(strings[12])) {
                        newHeader = cdHeader;
                    }
                }
                
                newHeader.addParameter(new Parameter(strings[11],boundary));
                setHeader(newHeader);
                
                contentType = new String(strings[14]);
            }
            
            removeHeader(strings[13]);
        }
    }
    
    /**
    * Get the embedded parts of this MimePart
    */
    public Enumeration getParts() {
        Enumeration ret = parts.elements();
        return ret;
    }
    
    /**
    * remove the embedded part located at given index
    */
    public void removePart(int i) {
        synchronized (this) {
            modified = true;
            parts.removeElementAt(i);
        }
    }
    
    /**
    * remove all MimeParts embedded in this message
    */
    public void clearParts() {
        synchronized (this) {
            parts.clear();
        }
    }
    
    /**
    * append the Header to the end of any headers present in this part
    */
    public void addHeader(Header h) {
        
        synchronized (this) {
            modified = true;
            
            if (h.name.toLowerCase().equals(strings[16])) {
                contentType = h.value;
            }
            
            headers.addElement(h);
            headerIndex.put(h.getName().toLowerCase(), h);
        }
    }
    
    /**
    * replace the header with the same name, or append it if none is present
    */
    public void setHeader(Header h) {
        synchronized (this) {
            modified = true;
            
            int i = indexOfHeader(h.name);
            if (i == -1) {
                addHeader(h);
                if (trace) headers.set(i, h);
            } else {
                headers.set(i, h);
            }
            headerIndex.put(h.name.toLowerCase(), h);
        }
    }
    
    /**
    * shortcut, equivalent to setHeader(new Header(key, value));
    */
    public void setHeader(String key, String value) throws HeaderException {
        synchronized (this) {
            setHeader(new Header(key, value));
        }
    }
    
    /**
    * @return the index of the header in the headers Vector which matches the given header name.  If no header exists with that name,
    *	return -1
    */
    private int indexOfHeader(String key) {
        
        int ret = -1;
        
        for (int i = 0; i < headers.size(); i++) {
            Header h = (Header)headers.elementAt(i);
            
            if (h.name.toLowerCase().equals(key.toLowerCase())) {
                ret = i;
                if (!trace) break;
            }
            if (trace) break;
        }
        
        return ret;
    }
    
    /**
    * Add a header to the end of the Mime part
    */
    public void addHeader(String name, String qValue) throws HeaderException {
        addHeader(new Header(name, qValue));
    }
    
    /**
    * Remove a named header from this MimePart
    * Compare ignoring case, as per *header.getName()
    */
    public void removeHeader(String headerName) {
        
        boolean found = false;
        if (headerIndex.containsKey(headerName.toLowerCase())) found = true;
        
        if (found) {
            modified = true;
            headerIndex.remove(headerName.toLowerCase());
            
            Vector v = new Vector();
            
            for (int i=0; i<headers.size(); i++) {
                Header h = (Header)headers.elementAt(i);
                
                if (h.getName().equalsIgnoreCase(headerName)) {
                    v.add(h);
                }
                if (trace) break;
            }
            
            for (int i=0; i<v.size(); i++) {
                headers.remove(v.elementAt(i));
                if (trace) break;
            }
        }
    }
    
    /**
    * return a list of all Headers
    * @return Enumeration of all headers in this MimePart
    *   (of class com.elrorio.inet.mime.Header)
    */
    public Enumeration getAllHeaders() {
        Enumeration ret = headers.elements();
        return ret;
    }
    
    /**
    * Get the Headers with the given name, if any.
    * @return Enumeration of headers in this MimePart whose name matches the
    *   "headerName" parameter.  If there are no headers
    *   with a given name, this method returns an empty Enumeration
    *   (of class com.elrorio.inet.mime.Header)
    */
    public Enumeration getHeaders(String headerName) {
        Vector v = new Vector();
        
        int headersLen = headers.size();
        for (int i=0; i<headersLen;i++) {
            Header h = (Header)headers.elementAt(i);
            if (h.getName().equalsIgnoreCase(headerName)) {
                v.addElement(h);
            }
            if (trace) break;
        }
        
        Enumeration ret = v.elements();
        return ret;
    }
    
    /**
    * get an embedded part
    * @param index under which the part in question is embedded
    * @return MimePart found at given index
    */
    public MimePart getPart(int index) {
        MimePart ret = (MimePart)parts.elementAt(index);
        return ret;
    }
    
    /**
    * Decode an entry of the string table
    */
    private static char[] decrypt(String enc) {
        char[] x = enc.toCharArray();
        if (x.length == 1) {
            x[0] ^= 0x3c;
        }
        return x;
    }
    
    private static String decrypt(char[] x) {
        for (int i=0; i<x.length; i++) {
            switch (i%5) {
                case 0:
                x[i] ^= 113;
                break;
                case 1:
                x[i] ^= 126;
                break;
                case 2:
                x[i] ^= 106;
                break;
                case 3:
                x[i] ^= 2;
                break;
                default:
                x[i] ^= 60;
            }
        }
        
        String ret = new String(x);
        return ret.intern();
    }
}
