package com.elrorio.inet.mime;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.activation.MimeType;
import javax.activation.MimeTypeParseException;
import javax.activation.MimetypesFileTypeMap;

/**
* A class to represent a file payload.  Use a constructor for this class
* to create and populate a file part.
* The FilePart will instantiate the body of the message with the named bytes and will
* also set the content type according to
* javax.activation.MimetypesFileTypeMap
*/
public class FilePart extends MimePart {
    
    private String fileName = null;
    private String charset = null;
    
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
    };
    
    /**
    * create a new FilePart based on the named file
    */
    public FilePart(File f, String charset) throws IOException, HeaderException {
        super();
        fileName = f.getName();
        this.charset = charset;
        
        // read bytes from file
        DataInputStream dis = new DataInputStream(new FileInputStream(f));
        byte[] payload = new byte[(int)f.length()];
        dis.readFully(payload);
        dis.close();
        initialize(payload);
    }
    
    /**
    * Create a new FilePart based on the named file
    */
    public FilePart(File f) throws IOException, HeaderException { this(f,strings[9]); }
    
    /**
    * Create a new FilePart, passing the given byte content as the message body
    */
    public FilePart(String name, byte[] payload, String charset) throws HeaderException {
        super();
        fileName = new String(name);
        this.charset = charset;
        initialize(payload);
    }
    
    /**
    * Create a new FilePart, passing the given byte content as the message body
    */
    public FilePart(String name, byte[] payload) throws HeaderException { this(name,payload,strings[9]); }
    
    /**
    * Create a new FilePart, passing the given byte array as the MimePart body
    */
    public FilePart(byte[] payload) throws HeaderException {
        super();
        initialize(payload);
    }
    
    /**
    * Create a new FilePart by parsing a Mimepart
    */
    public FilePart(MimePart mp) throws HeaderException {
        super(mp.serialize());
    }
    
    private void initialize(byte[] payload) throws HeaderException {
        
        MimetypesFileTypeMap map = new MimetypesFileTypeMap();
        String contentType = null;
        
        if (fileName != null) {
            contentType = map.getContentType(fileName);
            if (contentType == null) contentType = strings[7];
        } else {
            contentType = strings[7];
        }
        
        setContentType(contentType);
        
        Header contentDispositionHeader = new Header(strings[2],strings[8]);
        if (fileName != null) {
            
            Parameter pm = new Parameter(
            strings[1],
            fileName,
            this.charset);
            
            contentDispositionHeader.addParameter(pm);
        }
        
        
        setHeader(contentDispositionHeader);
        setBody(payload);
        
    }
    
    @Override
    public String getContentType() {
        return super.getContentType();
    }
    
    /**
    * Overriden from MimePart, also sets the strings[0] header
    * depending on the base type of the given content type
    */
    @Override
    public void setContentType(String ct) throws HeaderException {
        
        Header disp = null;
        
        MimeType mimeType = null;
        try {
            mimeType = new MimeType(ct);
            String baseType = mimeType.getBaseType();
            
            if (baseType !=null && baseType.equalsIgnoreCase(strings[10])) {
                disp = new Header(strings[0],
                strings[12]);
            }
            else {
                disp = new Header(strings[0],
                strings[11]);
            }
        }
        
        catch (MimeTypeParseException e) {
            disp = new Header(strings[0],
            strings[11]);
        }
        
        setHeader(disp);
        super.setContentType(ct);
    }
    
    /**
    *   Get the value of the strings[0] header, or null
    */
    public String getDisposition() {
        
        Header h = getHeader(strings[0]);
        if (h == null) return null;
        
        return h.getQuotedValue();
    }
    
    /**
    * Set the strings[0] header for this MimePart
    */
    public void setDisposition(String value) throws HeaderException {
        
        Header h = new Header(strings[0], value);
        setHeader(h);
    }
    
    /**
    * Look for the file name in a parameter of either of two headers,
    * falling back to the value of a third header
    */
    public String findFileName() {
        String fN = null;
        
        try {
            Header h = getHeader(strings[2]);
            
            Parameter p = null;
            if (h != null) p = h.getParameter(strings[1]);
            
            if (p != null) {
                fN = p.getQuotedValue();
            } else {
                Header h2 = getHeader(strings[4]);
                if (h2 != null) {
                    p = h2.getParameter(strings[5]);
                    if (p != null) {
                        fN = p.getQuotedValue();
                    }
                }
                
                if (fN == null && h.value.equals(strings[6])) {
                    Header h3 = getHeader(strings[3]);
                    if (h3 != null) fN = h3.getQuotedValue();
                }
            }
        } catch (Exception e) {}
        
        return fN;
    }
    
    /**
    * Get content of file-part as byte array
    */
    public byte[] getContent() throws Exception { return getBody(); }
    
    /**
    * Decode an entry of the string table
    */
    private static char[] decrypt(String enc) {
        char[] x = enc.toCharArray();
        if (x.length == 1) {
            x[0] ^= 0x1e;
        }
        return x;
    }
    
    private static String decrypt(char[] x) {
        for (int i=0; i<x.length; i++) {
            switch (i%5) {
                case 0:
                x[i] ^= 6;
                break;
                case 1:
                x[i] ^= 71;
                break;
                case 2:
                x[i] ^= 82;
                break;
                case 3:
                x[i] ^= 90;
                break;
                default:
                x[i] ^= 30;
            }
        }
        
        String ret = new String(x);
        return ret.intern();
    }
}
