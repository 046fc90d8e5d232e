/*
 * Builds and inspects a mail message on top of MimePart. The no-argument constructor installs
 * date, HEADER_FIXED, boundary, transfer-encoding and content-type headers, and the addressing
 * constructors add their headers on top of those. The raw-bytes constructor skips these defaults
 * and leaves everything to the parsing superclass. Setters replace headers through setHeader, and
 * getters return a header's quoted value or null. addPart attaches files, moving any existing body
 * into a first part, while collectParts and toPart walk the part tree to read them back. The
 * shared trace2 flag is read by several methods to pick alternate branches.
 */
package com.elrorio.inet;

import com.elrorio.inet.mime.FilePart;
import com.elrorio.inet.mime.Header;
import com.elrorio.inet.mime.HeaderException;
import com.elrorio.inet.mime.MimePart;
import com.elrorio.inet.mime.Parameter;
import com.elrorio.util.event.AbstractEvent;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

public class MailMessage extends MimePart {
    /** A flag the obfuscator left, read in dead-branch checks. */
    static boolean recursing;

    /**
     * Uses an English locale, so any day or month names it prints don't depend on the default
     * locale.
     */
    private static final SimpleDateFormat dateFormat;
    private static final DecimalFormat numberFormat;
    /**
     * Captured once at class load, so later changes to the default zone don't reach
     * generateDateStamp.
     */
    private static final TimeZone timeZone;

    private static final String EMPTY = "";
    private static final String HEADER_SUBJECT;
    private static final String HEADER_FROM;
    private static final String HEADER_TO;
    private static final String HEADER_CONTENT_TYPE;
    private static final String DEFAULT_CHARSET;
    private static final String PARAM_CHARSET;
    private static final String HEADER_REPLY_TO;
    private static final String HEADER_CC;
    private static final String DEFAULT_TRANSFER_ENCODING;
    private static final String HEADER_DATE;
    private static final String DEFAULT_CONTENT_TYPE;
    private static final String HEADER_FIXED;
    private static final String HEADER_BOUNDARY;
    private static final String FIXED_HEADER_VALUE;
    private static final String HEADER_TRANSFER_ENCODING;
    private static final String CONTAINER_TYPE_THREE;
    private static final String CONTAINER_TYPE_ONE;
    private static final String CONTAINER_TYPE_TWO;
    private static final String HEADER_BCC;
    private static final String HEADER_CONTENT_DISPOSITION;
    private static final String TYPE_PREFIX_NAMED;
    private static final String TYPE_WHOLE_PART;
    private static final String TYPE_PARTS_CONTAINER;
    private static final String TYPE_SKIPPED_PART;
    private static final String TYPE_FILE;
    private static final String DISPOSITION_NAMED;
    private static final String PARAM_FILENAME;
    private static final String PARAM_NAME;
    private static final String DISPOSITION_FILE;
    private static final String HEADER_PRIORITY;
    private static final String PRIORITY_LOW;
    private static final String PRIORITY_HIGH;
    private static final String PRIORITY_NORMAL;
    private static final String HEADER_PRIORITY_NUMBER;
    private static final String BOUNDARY_PREFIX;
    private static final String BOUNDARY_SUFFIX;
    private static final String PART_PREAMBLE;
    private static final String ENCODING_ERROR;
    private static final String BODY_CHARSET;

    // Shared switch read by several methods; toggled by the constructor when AbstractEvent.state is set.
    public static boolean trace2;

    static {
        HEADER_SUBJECT = decrypt(decrypt(""));
        HEADER_FROM = decrypt(decrypt(""));
        HEADER_TO = decrypt(decrypt(""));
        HEADER_CONTENT_TYPE = decrypt(decrypt(""));
        DEFAULT_CHARSET = decrypt(decrypt(""));
        PARAM_CHARSET = decrypt(decrypt(""));
        HEADER_REPLY_TO = decrypt(decrypt(""));
        HEADER_CC = decrypt(decrypt(""));
        DEFAULT_TRANSFER_ENCODING = decrypt(decrypt(""));
        HEADER_DATE = decrypt(decrypt(""));
        DEFAULT_CONTENT_TYPE = decrypt(decrypt(""));
        HEADER_FIXED = decrypt(decrypt(""));
        HEADER_BOUNDARY = decrypt(decrypt(""));
        FIXED_HEADER_VALUE = decrypt(decrypt(""));
        HEADER_TRANSFER_ENCODING = decrypt(decrypt(""));
        CONTAINER_TYPE_THREE = decrypt(decrypt(""));
        CONTAINER_TYPE_ONE = decrypt(decrypt(""));
        CONTAINER_TYPE_TWO = decrypt(decrypt(""));
        HEADER_BCC = decrypt(decrypt(""));
        HEADER_CONTENT_DISPOSITION = decrypt(decrypt(""));
        TYPE_PREFIX_NAMED = decrypt(decrypt(""));
        TYPE_WHOLE_PART = decrypt(decrypt(""));
        TYPE_PARTS_CONTAINER = decrypt(decrypt(""));
        TYPE_SKIPPED_PART = decrypt(decrypt(""));
        TYPE_FILE = decrypt(decrypt(""));
        DISPOSITION_NAMED = decrypt(decrypt(""));
        PARAM_FILENAME = decrypt(decrypt(""));
        PARAM_NAME = decrypt(decrypt(""));
        DISPOSITION_FILE = decrypt(decrypt(""));
        HEADER_PRIORITY = decrypt(decrypt(""));
        PRIORITY_LOW = decrypt(decrypt(""));
        PRIORITY_HIGH = decrypt(decrypt(""));
        PRIORITY_NORMAL = decrypt(decrypt(""));
        HEADER_PRIORITY_NUMBER = decrypt(decrypt(""));
        BOUNDARY_PREFIX = decrypt(decrypt(""));
        BOUNDARY_SUFFIX = decrypt(decrypt(""));
        PART_PREAMBLE = decrypt(decrypt(""));
        ENCODING_ERROR = decrypt(decrypt(""));
        BODY_CHARSET = decrypt(decrypt(""));
        dateFormat = new SimpleDateFormat(decrypt(decrypt("")),
                Locale.ENGLISH);
        numberFormat = new DecimalFormat(decrypt(decrypt("")
        ));
        timeZone = TimeZone.getDefault();
    }

    /**
     * The header values come from the current time: the date stamp from the wall clock and zone
     * offset, the boundary from the current millisecond. The content type gets a PARAM_CHARSET
     * parameter set to DEFAULT_CHARSET.
     */
    public MailMessage() throws HeaderException {
        super();
        boolean flag = trace2;

        addHeader(new Header(HEADER_DATE, generateDateStamp()));
        addHeader(new Header(HEADER_FIXED, FIXED_HEADER_VALUE));
        addHeader(new Header(HEADER_BOUNDARY, generateBoundary()));
        addHeader(new Header(HEADER_TRANSFER_ENCODING, DEFAULT_TRANSFER_ENCODING));
        Header ct = new Header(HEADER_CONTENT_TYPE, DEFAULT_CONTENT_TYPE);
        ct.addParameter(new Parameter(PARAM_CHARSET, DEFAULT_CHARSET));
        addHeader(ct);
        // When AbstractEvent.state is nonzero, trace2 becomes the opposite of what it was on
        // entry, so each such construction flips the flag for every later reader.
        if (AbstractEvent.state != 0)
            trace2 = !flag;
    }

    /**
     * Uses addHeader, not setHeader, to add HEADER_TO and HEADER_FROM after the defaults that
     * this() installs.
     */
    public MailMessage(String to, String from) throws HeaderException {
        this();
        addHeader(new Header(HEADER_TO, to));
        addHeader(new Header(HEADER_FROM, from));
    }

    public MailMessage(String to, String from, String subject, String body
    ) throws HeaderException {
        this();
        addHeader(new Header(HEADER_TO, to));
        addHeader(new Header(HEADER_FROM, from));
        addHeader(new Header(HEADER_SUBJECT, subject));
        // setText is inherited from MimePart and sets the body from the given text.
        setText(body);
    }

    /**
     * Only headers present in rawData exist afterwards, because none of the no-argument
     * constructor's defaults are added.
     */
    public MailMessage(byte[] rawData) throws HeaderException {
        super(rawData);
    }

    /**
     * When a HEADER_BCC header is present, the message is serialized, re-parsed into a separate
     * MimePart, stripped of that header and serialized again. The output then omits the header
     * while this object still holds it.
     */
    @Override
    public byte[] serialize() throws HeaderException {
        if (getHeader(HEADER_BCC) != null) {
            MimePart mimePart = new MimePart(super.serialize());
            mimePart.removeHeader(HEADER_BCC);
            return mimePart.serialize();
        } else {
            return super.serialize();
        }
    }

    /**
     * With a null charset and trace2 false, the header gets DEFAULT_CHARSET and is set at once.
     * With trace2 true it falls through and also gets a second PARAM_CHARSET parameter carrying
     * the null charset.
     */
    public void setContentType(String type, String charset) throws HeaderException {
        Header ct = new Header(HEADER_CONTENT_TYPE, type);
        if (charset == null) {
            ct.addParameter(new Parameter(PARAM_CHARSET, DEFAULT_CHARSET));
            if (!trace2) {
                setHeader(ct);
                return;
            }
        }
        ct.addParameter(new Parameter(PARAM_CHARSET, charset));
        setHeader(ct);
    }

    /**
     * Passes a null charset, so the DEFAULT_CHARSET branch of the two-argument form applies.
     */
    @Override
    public void setContentType(String type) throws HeaderException {
        setContentType(type, null);
    }

    @Override
    public String getContentType() {
        Header header = getHeader(HEADER_CONTENT_TYPE);
        if (header == null)
            return null;

        return header.getQuotedValue();
    }

    /**
     * addHeaders is true here, so the first attachment moves the existing body into a part.
     */
    public void addPart(FilePart filePart) throws HeaderException {
        addPart(filePart, true);
    }

    /**
     * When there are no parts yet, the current content-type and transfer-encoding headers and the
     * body go into a new first part, so the existing text survives as an ordinary part. The
     * message body is then replaced by PART_PREAMBLE encoded in BODY_CHARSET. Later calls skip the
     * move because a part already exists.
     */
    public void addPart(FilePart filePart, boolean addHeaders)
            throws HeaderException {
        try {
            if (addHeaders) {
                if (!getParts().hasMoreElements()) {
                    Header contentType = getHeader(HEADER_CONTENT_TYPE);
                    Header transferEncoding = getHeader(HEADER_TRANSFER_ENCODING);
                    MimePart mimePart = new MimePart();
                    mimePart.addHeader(contentType);
                    mimePart.addHeader(transferEncoding);
                    mimePart.setBody(getBody());
                    addPart(mimePart);
                }
                setBody(PART_PREAMBLE.getBytes(BODY_CHARSET));
            }
            addPart((MimePart) filePart);
        } catch (UnsupportedEncodingException ex) {
            // An unsupported BODY_CHARSET surfaces as a HeaderException carrying ENCODING_ERROR;
            // the original exception is not attached.
            throw new HeaderException(ENCODING_ERROR);
        }
    }

    /** Drops every header of the message. */
    public void clearHeaders() {
        headers.clear();
    }

    /**
     * Holding this message's lock makes concurrent getFileParts calls walk the tree one at a time.
     * The result enumerates a Vector created for this call.
     */
    public Enumeration getFileParts() throws HeaderException {
        synchronized (this) {
            Vector<FilePart> parts = collectParts(this);
            return parts.elements();
        }
    }

    /**
     * Converts only the direct children of mimePart with toPart and keeps the non-null results;
     * deeper parts are examined only inside toPart. With trace2 false the loop runs until the
     * children run out and then returns. When there are no children, or when trace2 is true and
     * one child has been taken, mimePart itself is also tested and added if it qualifies.
     */
    private Vector collectParts(MimePart mimePart) throws HeaderException {
        boolean flag = trace2;
        Enumeration enumeration = mimePart.getParts();
        Vector<FilePart> parts = new Vector<FilePart>();
        if (enumeration.hasMoreElements()) {
            do {
                if (!enumeration.hasMoreElements())
                    return parts;
                MimePart part = (MimePart) enumeration.nextElement();
                FilePart filePart = toPart(part);
                if (filePart != null)
                    parts.add(filePart);
            } while (!flag);
        }

        FilePart filePart = toPart(mimePart);
        if (filePart != null)
            parts.add(filePart);

        return parts;
    }

    /**
     * Decides whether a part is a file attachment: first by its lowercased content type, then by
     * its lowercased content disposition; null means neither rule matched.
     */
    private FilePart toPart(MimePart mimePart) throws HeaderException {
        boolean flag = trace2;
        Header contentType = mimePart.getHeader(HEADER_CONTENT_TYPE);
        checkContentType:
        if (contentType != null) {
            String contentValue = contentType.getQuotedValue().toLowerCase()
            ;
            // For TYPE_PARTS_CONTAINER, the first child that has a content type other than
            // TYPE_SKIPPED_PART becomes the result. Its name comes from the disposition's
            // PARAM_FILENAME, else from the content type's PARAM_NAME, else it stays unnamed.
            if (contentValue.equals(TYPE_PARTS_CONTAINER)) {
                Enumeration enumeration = mimePart.getParts();
                while (enumeration.hasMoreElements()) {
                    MimePart part = (MimePart) enumeration.nextElement();
                    Header partContentType = part.getHeader(HEADER_CONTENT_TYPE);
                    Header contentDisposition = part.getHeader(HEADER_CONTENT_DISPOSITION);
                    if (partContentType != null &&
                            !partContentType.getQuotedValue().toLowerCase()
                                    .equals(TYPE_SKIPPED_PART)) {
                        Parameter filenameParam = null;
                        String filename = null;
                        if (contentDisposition != null)
                            filenameParam = contentDisposition.getParameter(PARAM_FILENAME);
                        if (filenameParam != null) {
                            filename = filenameParam.getQuotedValue();
                        } else {
                            filenameParam = partContentType.getParameter(PARAM_NAME);
                            if (filenameParam != null)
                                filename = filenameParam.getQuotedValue();
                        }
                        byte[] body = part.getBody();
                        return filename != null ?
                                new FilePart(filename, body) :
                                new FilePart(body);
                    }
                    // With trace2 true only the first child is examined.
                    if (flag)
                        break;
                }
                // With trace2 false, a container without a qualifying child skips the remaining
                // type tests and goes straight to the disposition test. With trace2 true it also
                // tries TYPE_WHOLE_PART and TYPE_FILE.
                if (!flag)
                    break checkContentType;
            }
            if (contentValue.equals(TYPE_WHOLE_PART)) {
                return new FilePart(mimePart);
            }
            // A type that starts with TYPE_PREFIX_NAMED counts only when it carries a PARAM_NAME
            // parameter.
            if (contentValue.equals(TYPE_FILE) ||
                    (contentValue.startsWith(TYPE_PREFIX_NAMED) &&
                            contentType.getParameter(PARAM_NAME) != null)) {
                return new FilePart(mimePart);
            }
        }
        // Reached when there is no content type or no type rule matched.
        Header contentDisposition = mimePart.getHeader(HEADER_CONTENT_DISPOSITION);
        if (contentDisposition == null)
            return null;

        // Mirrors the type rules: DISPOSITION_FILE qualifies on its own, while DISPOSITION_NAMED
        // qualifies only with a PARAM_FILENAME parameter.
        if (contentDisposition.getQuotedValue().toLowerCase().equals(DISPOSITION_FILE) ||
                (contentDisposition.getQuotedValue().toLowerCase()
                        .equals(DISPOSITION_NAMED) &&
                        contentDisposition.getParameter(PARAM_FILENAME) != null)) {
            return new FilePart(mimePart);
        }

        return null;
    }

    /**
     * Each setter replaces any existing header of its name through setHeader, and the charset
     * forms pass the charset to the Header constructor.
     */
    public void setFrom(String from) throws HeaderException {
        setHeader(new Header(HEADER_FROM, from));
    }

    public void setFrom(String from, String charset) throws HeaderException {
        setHeader(new Header(HEADER_FROM, from, charset));
    }

    public void setTo(String to) throws HeaderException {
        setHeader(new Header(HEADER_TO, to));
    }

    public void setTo(String to, String charset) throws HeaderException {
        setHeader(new Header(HEADER_TO, to, charset));
    }

    public void setCc(String cc) throws HeaderException {
        setHeader(new Header(HEADER_CC, cc));
    }

    public void setCc(String cc, String charset) throws HeaderException {
        setHeader(new Header(HEADER_CC, cc, charset));
    }

    public void setBcc(String bcc) throws HeaderException {
        setHeader(new Header(HEADER_BCC, bcc));
    }

    public void setReplyTo(String address, String charset) throws HeaderException {
        setHeader(new Header(HEADER_REPLY_TO, address, charset));
    }

    public void setReplyTo(String address) throws HeaderException {
        setHeader(new Header(HEADER_REPLY_TO, address));
    }

    public void setSubject(String subject) throws HeaderException {
        setHeader(new Header(HEADER_SUBJECT, subject));
    }

    public void setSubject(String subject, String charset)
            throws HeaderException {
        setHeader(new Header(HEADER_SUBJECT, subject, charset));
    }

    /**
     * Each getter returns null when its header is absent, otherwise the header's quoted value.
     */
    public String getSubject() {
        Header header = getHeader(HEADER_SUBJECT);
        if (header == null)
            return null;

        return header.getQuotedValue();
    }

    public String getFrom() {
        Header header = getHeader(HEADER_FROM);
        if (header == null)
            return null;

        return header.getQuotedValue();
    }

    public String getTo() {
        Header header = getHeader(HEADER_TO);
        if (header == null)
            return null;

        return header.getQuotedValue();
    }

    public String getCc() {
        Header header = getHeader(HEADER_CC);
        if (header == null)
            return null;

        return header.getQuotedValue();
    }

    public String getBcc() {
        Header header = getHeader(HEADER_BCC);
        if (header == null)
            return null;

        return header.getQuotedValue();
    }

    public String getDate() {
        Header header = getHeader(HEADER_DATE);
        if (header == null)
            return null;

        return header.getQuotedValue();
    }

    public String getReplyTo() {
        Header header = getHeader(HEADER_REPLY_TO);
        if (header == null)
            return null;

        return header.getQuotedValue();
    }

    /**
     * Container content types are matched ignoring case and resolved by getBodyRecursive; any
     * other type, or none, uses MimePart's own getText.
     */
    @Override
    public String getText() throws HeaderException {
        String result = null;
        String ct = getContentType();
        if ((ct != null) &&
                (ct.equalsIgnoreCase(CONTAINER_TYPE_ONE) ||
                        ct.equalsIgnoreCase(CONTAINER_TYPE_TWO) ||
                        ct.equalsIgnoreCase(CONTAINER_TYPE_THREE))) {
            result = getBodyRecursive(this);
        } else {
            result = super.getText();
        }
        return result;
    }

    /**
     * Follows only the first child at each level. A child without a content type yields its text,
     * a container child is descended into, and any other child yields its text. With no children,
     * super.getText() reads this message's own body, whatever mimePart is. With trace2 true the
     * early returns are skipped, so the final part.getText() supplies the result.
     */
    private String getBodyRecursive(MimePart mimePart) throws HeaderException {
        boolean flag = trace2;
        String result = null;
        Enumeration parts = mimePart.getParts();
        if (!parts.hasMoreElements())
            return super.getText();
        else if (parts.hasMoreElements()) {
            MimePart part = (MimePart) parts.nextElement();
            String ct = part.getContentType();
            if (ct == null) {
                result = part.getText();
                if (!flag)
                    return result;
            }
            if (ct.equalsIgnoreCase(CONTAINER_TYPE_ONE) ||
                    ct.equalsIgnoreCase(CONTAINER_TYPE_TWO) ||
                    ct.equalsIgnoreCase(CONTAINER_TYPE_THREE)) {
                result = getBodyRecursive(part);
                if (!flag)
                    return result;
            }
            result = part.getText();
        }
        return result;
    }

    private String generateBoundary() {
        // The boundary varies only with the current millisecond, so two messages built in the same
        // millisecond get the same boundary.
        return BOUNDARY_PREFIX + System.currentTimeMillis() + BOUNDARY_SUFFIX;
    }

    /**
     * Appends the zone offset to the formatted current date. getOffset returns milliseconds, and
     * dividing by 36000 gives hundredths of an hour. For example, UTC+2 (7,200,000 ms) becomes 200
     * and UTC-5:30 (-19,800,000 ms) becomes -550 before numberFormat formats it.
     */
    private String generateDateStamp() {
        // Sets the positive prefix of the shared static formatter, which every instance uses.
        numberFormat.setPositivePrefix("");

        Calendar c = Calendar.getInstance(Locale.ENGLISH);
        int offset = timeZone.getOffset(c.get(Calendar.ERA),
                c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DATE), c.get(Calendar.DAY_OF_WEEK),
                c.get(Calendar.MILLISECOND)) / 36000;
        String formatted = numberFormat.format(offset);
        StringBuffer dateStamp = new StringBuffer(dateFormat.format(
                new Date()));
        dateStamp.append(" ").append(formatted);

        return dateStamp.toString();
    }

    /**
     * Maps 1, 3 and 5 to PRIORITY_HIGH, PRIORITY_NORMAL and PRIORITY_LOW in HEADER_PRIORITY, and
     * sets HEADER_PRIORITY_NUMBER to an empty value; any other number changes nothing. With trace2
     * true, case 1 falls through into the normal branch, so both 1 and 3 end with PRIORITY_LOW.
     */
    public void setPriority(int priority) throws HeaderException {
        boolean flag = trace2;
        switch (priority) {
            case 1:
                setHeader(HEADER_PRIORITY_NUMBER, "");
                setHeader(HEADER_PRIORITY, PRIORITY_HIGH);
                if (flag)
                    break;
                return;
            case 3:
                break;
            case 5:
                setHeader(HEADER_PRIORITY_NUMBER, "");
                setHeader(HEADER_PRIORITY, PRIORITY_LOW);
                return;
            default:
                return;
        }
        setHeader(HEADER_PRIORITY_NUMBER, "");
        setHeader(HEADER_PRIORITY, PRIORITY_NORMAL);
        if (!flag)
            return;
        setHeader(HEADER_PRIORITY_NUMBER, "");
        setHeader(HEADER_PRIORITY, PRIORITY_LOW);
    }

    /**
     * Without a HEADER_PRIORITY_NUMBER header, the HEADER_PRIORITY text is mapped back ignoring
     * case: unknown text stays at 3, and trace2 true forces 3.
     */
    public int getPriority() throws HeaderException {
        boolean flag = trace2;
        Header header = getHeader(HEADER_PRIORITY_NUMBER);
        int priority = 3;
        if (header == null) {
            header = getHeader(HEADER_PRIORITY);
            if (header != null) {
                String value = header.getQuotedValue();
                if (value.equalsIgnoreCase(PRIORITY_HIGH))
                    priority = 1;
                else if (value.equalsIgnoreCase(PRIORITY_NORMAL))
                    priority = 3;
                else if (value.equalsIgnoreCase(PRIORITY_LOW))
                    priority = 5;
                if (flag)
                    priority = 3;
            }
            return priority;
        }
        try {
            // Only the first whitespace-separated token is parsed, so "2 extra" gives 2. An empty
            // value makes nextToken throw, and that exception, like a non-numeric token, is caught
            // and gives 3.
            StringTokenizer st = new StringTokenizer(header.getQuotedValue());
            priority = Integer.parseInt(st.nextToken());
        } catch (Exception ex) {
            priority = 3;
        }
        return priority;
    }

    // Decodes an obfuscated string constant (first step).
    private static char[] decrypt(String s) {
        // Only a one-character string changes, by XOR with 0x58, before decrypt(char[]) applies
        // the five-key cycle.
        char[] chars = s.toCharArray();

        if (chars.length == 1) {
            chars[0] = (char) ((short) chars[0] ^ 0x58);
            return chars;
        }

        return chars;
    }

    // Decodes an obfuscated string constant (second step).
    private static String decrypt(char[] chars) {
        int len = chars.length;
        for (int i = 0; len > i; i++) {
            // The key for index i is picked by i % 5 from 35, 119, 81, 77, 88; for example, index
            // 6 gives 6 % 5 = 1, so its key is 119.
            chars[i] = (char) ((short) chars[i] ^
                    (i % 5 == 0 ? 35 : i % 5 == 1 ? 119 : i % 5 == 2 ? 81 :
                            i % 5 == 3 ? 77 : 88));
        }

        return new String(chars).intern();
    }
}
