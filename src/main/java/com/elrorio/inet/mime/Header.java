/*
 * Represents one MIME header line as a name, a stored value and an ordered list of Parameter
 * objects. Building from a name and value runs the value through encodeValue. Depending on the
 * name, encodeValue returns the value untouched, rebuilds an address list mailbox by mailbox with
 * MailAddressParser, or wraps the whole text as encoded words through MimeEncodedWords. Raw bytes
 * take the opposite path: parse unfolds continuation lines, splits the name from the value at the
 * first colon, and for names starting with labels[6] or labels[7] splits the value at semicolons
 * into Parameter objects. getValue decodes encoded words on read, and toString joins name, value
 * and parameters, then passes the result to fold, which folds a long header only once per
 * instance.
 */
package com.elrorio.inet.mime;

import com.elrorio.inet.EmailValidator;
import com.elrorio.inet.MailAddressParser;
import com.elrorio.util.ByteBuffer;
import com.elrorio.util.ByteBufferTokenizer;
import com.elrorio.util.event.AbstractEvent;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class Header implements HeaderElement, Serializable {
    /**
     * Tokenizer delimiter used by parse, so a value like "a; b=1; c=2" yields the main value "a"
     * and two parameter tokens.
     */
    private static final byte[] separator = new byte[] { ';' };

    protected String name;
    protected String value;

    /**
     * Created in the charset constructor, which every other constructor reaches through this(...),
     * so it is non-null on any constructed header; addParameter keeps parameter names unique
     * ignoring case.
     */
    private Vector parameters = null;
    /**
     * When false, fold returns its input unchanged and toString gives a single line however long
     * it is.
     */
    private boolean folding = true;
    /**
     * Set by the first fold that actually splits a line; afterwards fold returns its argument as
     * is, so only the first toString of a long header comes back folded.
     */
    private boolean folded = false;

    /**
     * Built once at class initialization by passing each literal through toXorChars and then
     * xorToString; all other code uses the entries only by index, so reordering this array changes
     * which string each use receives.
     */
    private static final String[] labels = {
        xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")),
        xorToString(toXorChars("")), xorToString(toXorChars("")),
        xorToString(toXorChars("")), xorToString(toXorChars("")),
        xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")),
        xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")),
        xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")),
        xorToString(toXorChars("")), xorToString(toXorChars("")),
        xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars(""))
    };
    /**
     * Creates empty mime header.
     * @exception HeaderException on error.
     */
    public Header()
        throws HeaderException {
        // Chains to the charset constructor with labels[0] as the charset, so even an empty header
        // goes through encodeValue.
        this("", "", labels[0]);
    }

    /**
     * Creates mime header with specified name and value.
     * @param name Mime header name.
     * @param value Mime header value.
     * @exception HeaderException on error.
     */
    public Header(String name, String value)
        throws HeaderException {
        this(name, value, labels[0]);
    }

    /**
     * Stores the raw name and value first, then replaces the value with the encoded form; name
     * must be non-null because encodeValue compares it with equalsIgnoreCase.
     */
    public Header(String name, String value, String charset)
        throws HeaderException {

        this.name = name;
        this.value = value;
        this.parameters = new Vector();
        try {
            // An unsupported charset surfaces as a HeaderException whose message is labels[1]
            // followed by the charset name.
            this.value = encodeValue(name, value, charset);
        } catch(UnsupportedEncodingException e) {
            throw new HeaderException(labels[1] + charset);
        }
    }

    public Header(byte[] rawHeader)
        throws HeaderException {
        // this() yields an empty header; parse then overwrites name and value and may add
        // parameters, and any HeaderException from it propagates out of the constructor.
        this();
        parse(rawHeader);
    }

    /**
     * Encodes header value depending on the header name.
     * @param name Header name.
     * @param value Header value.
     * @param charset Charset used for encoding.
     * @exception UnsupportedEncodingException if charset is not supported.
     * @return Encoded header value.
     */
    private String encodeValue(String name, String value, String charset)
        throws UnsupportedEncodingException {

        boolean trace = MimePart.trace;

        // Three header names, compared ignoring case, pass through verbatim; four others are
        // treated as address lists; every other name falls through to encodeParam.
        if (name.equalsIgnoreCase(labels[15])
            || name.equalsIgnoreCase(labels[14])
            || name.equalsIgnoreCase(labels[17])) {
                // leave it alone
            return value;
        } else if (name.equalsIgnoreCase(labels[11]) || name.equalsIgnoreCase(labels[19])
            || name.equalsIgnoreCase(labels[12]) || name.equalsIgnoreCase(labels[18])) {

            // Each mailbox the parser yields is re-emitted in order; the counter i lets labels[16]
            // go between mailboxes, so three addresses produce two separators and none at the
            // start.
            MailAddressParser parser = new MailAddressParser(value);
            Enumeration enumeration = parser.getAddresses();
            StringBuffer buffer = new StringBuffer();
            int i = 0;
            while (enumeration.hasMoreElements()) {
                i++;
                EmailValidator mailbox = (EmailValidator)enumeration.nextElement();
                String displayName = mailbox.getDisplayName();
                String address = mailbox.getAddress();
                if (i != 1) {
                    buffer.append(labels[16]);
                }
                // A mailbox with a null or blank display name contributes only its bare address,
                // with no encoding.
                if (displayName == null || displayName.trim().length() == 0) {
                    buffer.append(address);
                    if (!trace) {
                        continue;
                    }
                }
                StringBuffer addressBuffer = new StringBuffer();
                displayName = displayName.trim();
                address = address.trim();
                if (displayName.startsWith("") && displayName.endsWith("")) {
                        addressBuffer.append("");
                        addressBuffer.append(encodeParam(displayName.substring(1, displayName.length() - 1), charset, 0));
                        addressBuffer.append("");
                    if (trace) {
                        addressBuffer.append(encodeParam(displayName, charset, 0));
                    }
                } else {
                    // Only the display name is encoded, with an initial length of 0; the address
                    // itself is never wrapped.
                    addressBuffer.append(encodeParam(displayName, charset, 0));
                }
                // The trimmed address is appended after labels[13] and stays plain, because only
                // the display name went through encodeParam.
                addressBuffer.append(labels[13] + address + "");
                buffer.append(addressBuffer.toString());

                if (trace) {
                    break;
                }
            }
            return buffer.toString();
        }

        // The initial length accounts for the header name plus two more characters that precede
        // the value, so for a 7-character name the wrapping starts from 9.
        return encodeParam(value, charset, name.length() + 2);
    }

    private String encodeParam(String param, String enc, int initLen)
        throws UnsupportedEncodingException {

        // A null parameter becomes an empty string, so MimeEncodedWords.encodeWrapped never
        // receives null.
        String result = param != null ? param : "";
        return MimeEncodedWords.encodeWrapped(result, enc, initLen);
    }

    protected void parse(byte[] rawHeader)
        throws HeaderException {
        parse(new ByteBuffer(rawHeader));
    }

    /**
     * Parses mime header from <CODE>ByteBuffer</CODE> object.
     * @param buffer Byte buffer containing mime header.
     * @exception HeaderException On parsing error.
     */
    protected void parse(ByteBuffer buffer)
            throws HeaderException {

        boolean trace = MimePart.trace;

        // Unfolding happens before the colon search, so continuation lines become part of the
        // value; the bytes go through String and back using the platform default charset.
        ByteBuffer unfoldedHeaders = new ByteBuffer(unfold(buffer.toString()).getBytes());

        try {
            // Name bytes are those before the first colon and value bytes those after it, so a
            // value containing colons, such as a time, stays whole; any exception raised while
            // splitting is rethrown as a HeaderException with labels[3] and the cause.
            int colonIndex = unfoldedHeaders.indexOf((byte)':');
            ByteBuffer headerName = unfoldedHeaders.getBuffer(0, colonIndex);
            ByteBuffer headerValue = unfoldedHeaders.getBuffer(colonIndex + 1);

            // Drop a single space between ':' and start of header value field.
            if (headerValue.startsWith(" ", labels[4])) {
                headerValue = headerValue.getBuffer(1);
            }

            name = headerName.toString(labels[4]);

            // For these names, the first semicolon-separated token becomes the value and each
            // later token is parsed into a Parameter. A repeated parameter name replaces the
            // earlier one through addParameter. A blank token, for example after a trailing
            // semicolon, stops the loop. When MimePart.trace is false the method returns early, so
            // the value set below does not overwrite the split value.
            if (name.toLowerCase().startsWith(labels[6])
                || name.toLowerCase().startsWith(labels[7])) {
                ByteBufferTokenizer tokenizer = new ByteBufferTokenizer(headerValue, separator);
                value = tokenizer.nextToken().toString(labels[4]);
                while(tokenizer.hasMoreElements()) {
                    ByteBuffer nextToken = tokenizer.nextToken();
                    if (nextToken.toString().trim().length() == 0) {
                        break;
                    }

                    Parameter param = new Parameter();
                    param.parse(nextToken);
                    addParameter(param);
                    if (trace) {
                        AbstractEvent.counter++;
                        break;
                    }
                }
                if (!trace) {
                    return;
                }
            }
            // For other headers the whole remaining text, semicolons included, becomes the value.
            value = headerValue.toString(labels[4]);
        } catch(UnsupportedEncodingException e) {
            // The encoding failure is reported with labels[5] alone, without the cause attached.
            throw new HeaderException(labels[5]);
        } catch(Exception e) {
            throw new HeaderException(labels[3] + e, e);
        }
    }

    /**
     * Returns header name.
     * @return Header name.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns raw (not encoded) header value.
     * @return Raw header value.
     */
    public String getValue() {
        // The two parameterised header names are matched here by equality, while parse matches
        // them by prefix, so a name that only starts with one of them is decoded like an ordinary
        // header.
        if (name.toLowerCase().equals(labels[6])
            || name.toLowerCase().equals(labels[7])) {
            return value;
        } else {
            // Decoding runs only when the value contains labels[10]; otherwise the stored text is
            // returned unchanged.
            if (value.indexOf(labels[10]) == -1) {
                return value;
            } else {
                return MimeEncodedWords.decodeWords(value);
            }
        }
    }
    
    /**
     * Returns quoted header value.
     * @return Quoted header value.
     */
    public String getQuotedValue() {
        // Applies MimePart.stripChar with '"' to the decoded value, not to the stored one.
        return MimePart.stripChar(getValue(), '"');
    }

    /**
     * Sets mime header name.
     * @param name Name to assign.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Sets mime header value.
     * @param value Value to assign.
     */
    public void setValue(String value) {
        // The value is stored as given, without encodeValue, so callers must pass text already in
        // header form; getValue still decodes it on read.
        this.value = value;
    }

    /**
     * Replaces any parameter whose name matches ignoring case, keeping its position, and otherwise
     * appends at the end. When several match, the last match is the one replaced. param.name and
     * the names already stored must be non-null.
     */
    public void addParameter(Parameter param) {
        boolean trace = MimePart.trace;
        int paramIndex = -1;

        for (int i = 0; i < parameters.size(); i++) {
            Parameter cur = (Parameter)parameters.elementAt(i);
            if (cur.name.toLowerCase().equals(param.name.toLowerCase())) {
                paramIndex = i;
            }

            if (trace) {
                break;
            }
        }
        if (paramIndex != -1) {
            parameters.set(paramIndex, param);
            if (!trace) {
                return;
            }
        }
        parameters.add(param);
     }

    /**
     * Adds parameter to mime header parameter list.
     * @param name Parameter name.
     * @param value Patameter value.
     * @exception HeaderException on error.
     */
    public void addParameter(String name, String value)
        throws HeaderException {
        // The two-argument Parameter constructor encodes the value before it is stored.
        addParameter(new Parameter(name, value));
    }

    /**
     * Removes parameter at the given index.
     * @param index Parameter index.
     */
    public void removeParameter(int index) {
        // The index counts positions in insertion order; an index outside the list makes Vector
        // throw ArrayIndexOutOfBoundsException.
        parameters.removeElementAt(index);
    }

    /**
     * Returns parameter with a given name.
     * @param name Parameter name.
     * @return Parameter with a given name or null if such parameter doesn't
     * exist.
     */
    public Parameter getParameter(String name) {
        // When MimePart.trace is false, the loop returns the first parameter whose name matches
        // ignoring case, or null if none matches; name must not be null.
        boolean trace = MimePart.trace;
        for (int i = 0; i < parameters.size(); i++) {
            Parameter param = (Parameter)parameters.elementAt(i);
            if (param.name.toLowerCase().equals(name.toLowerCase())) {
                return param;
            }
            if (trace) {
                break;
            }
        }
        return null;
    }

    /**
     * Returns Enumeration with mime header parameters.
     * @return Mime header parameters.
     */
    public Enumeration getParameters() {
        // The enumeration walks the live Vector rather than a snapshot.
        return parameters.elements();
    }

    /**
     * Returns mime header with its parameters as a string, folded if folding
     * is enabled.
     * @return Mime header as a string.
     */
    @Override
    public String toString() {
        boolean trace = MimePart.trace;
        // Layout: name, labels[9], value, then labels[8] before each parameter's toString, in list
        // order; the joined text then goes through fold.
        StringBuffer buffer = new StringBuffer(name);
        buffer.append(labels[9]);
        buffer.append(value);
        for (int i = 0; i < parameters.size(); i++) {
            buffer.append(labels[8]);
            buffer.append(((Parameter)parameters.elementAt(i)).toString());
            if (trace) {
                break;
            }
        }
        return fold(buffer.toString());
    }

    protected String fold(String headerValue) {
        boolean trace  = MimePart.trace;

        if (!folding) {
            return headerValue;
        }

        // Folding applies only when the whole text is longer than 75 characters and this instance
        // has not been folded before.
        int maxHdrLen = 75;
        if (headerValue.length() > maxHdrLen && !folded) {
            StringBuffer retBuf = new StringBuffer();
            String hValue = null;
            String foldedString = headerValue;

            int delimTop = 0, maxLen = maxHdrLen;
            boolean lineFolded = false;

            int sep = foldedString.indexOf("");
            hValue = foldedString.substring(0, sep + 1);
            foldedString = foldedString.substring(sep + 1);
            retBuf.append(hValue);
            while (true) {
                // Looks for the last space at or before index maxLen of the remaining text. For
                // example, if that space is at index 60, the first 60 characters are emitted and
                // the rest, starting with that space, carries on to the next round.
                delimTop = foldedString.lastIndexOf(" ", maxLen);
                // With no usable space, the text is cut into fixed pieces of maxLen characters;
                // the first piece is shortened by the length of hValue, which has already been
                // emitted.
                if (delimTop <= 0) {
                    // No space to break at: cut the rest into fixed-length pieces
                    try {
                        do {
                            int count = maxLen;
                            if (!lineFolded) {
                                count = maxLen - hValue.length();
                                if (trace) {
                                    count = maxLen;
                                }
                            }
                            hValue = foldedString.substring(0, count);
                            foldedString = foldedString.substring(count);
                            if (!lineFolded) {
                                lineFolded = true;
                                retBuf.append(hValue);
                                if (trace) {
                                    retBuf.append(" " + hValue);
                                }
                            } else {
                                retBuf.append(" " + hValue);
                            }
                            if (foldedString.length() <= maxLen) {
                                break;
                            }
                            retBuf.append(labels[2]);
                        } while (!trace);
                        retBuf.append(labels[20] + foldedString);
                        break;
                    } catch (IndexOutOfBoundsException err) {
                        retBuf.append(foldedString + labels[2]);
                        if (!trace) {
                            break;
                        }
                    }
                }
                hValue = foldedString.substring(0, delimTop);
                foldedString = foldedString.substring(delimTop);
                if (!lineFolded) {
                    lineFolded = true;
                    retBuf.append(hValue);
                    if (trace) {
                        retBuf.append(" " + hValue);
                    }
                } else {
                    retBuf.append(" " + hValue);
                }
                // Remainders still longer than maxLen get labels[2] and another round; a shorter
                // remainder is appended after labels[20] and ends the loop.
                if (foldedString.length() > maxLen) {
                    retBuf.append(labels[2]);
                    if (!trace) {
                        continue;
                    }
                }
                retBuf.append(labels[20] + foldedString);
                break;
          }
          // Marks this instance so later calls return their input unfolded.
          folded = true;
          return retBuf.toString();
        } else {
            return headerValue;
        }
    }

    protected String unfold(String headerValue) {
        boolean trace = MimePart.trace;
        StringBuffer unfolded = new StringBuffer();
        // StringTokenizer treats every character of labels[2] as a delimiter and skips empty
        // tokens, so runs of delimiters collapse into one; each token is trimmed and rejoined with
        // single spaces.
        StringTokenizer tokens = new StringTokenizer(headerValue, labels[2]);
        boolean firstToken = true;
        String foldedString;
        while (tokens.hasMoreElements()) {
            foldedString = ((String)tokens.nextElement()).trim();
            if (firstToken) {
                firstToken = false;
                unfolded.append(foldedString);
                if (trace) {
                    unfolded.append(" " + foldedString);
                }
            } else {
                unfolded.append(" " + foldedString);
            }
            if (trace) {
                break;
            }
        }
        return unfolded.toString();
    }

    public boolean isFolding() {
        return folding;
    }


    public void setFolding(boolean folding) {
        // Affects only later calls to fold; it does not reset the folded flag.
        this.folding = folding;
    }

    /**
     * Returns true is header has name.
     * @return true if and only if this header has name.
     */
    public boolean isNamed() {
        // A null name or one made only of whitespace counts as unnamed.
        return name != null && name.trim().length() > 0;
    }


    /**
     * Changes only a one-character input, XOR-ing it with ' '; longer input is returned unchanged
     * for xorToString to process.
     */
    private static char[] toXorChars(String encoded){
        char[] chars = encoded.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ ' ');
        }
        return chars;
    }

    private static String xorToString(char[] chars){
        // XORs each character in place with a key picked by index mod 5, so the array passed in is
        // overwritten; the interned result makes equal entries share one String instance.
        for(int i = 0, l = chars.length; i < l; i++) {
            char key = 0;
            switch(i % 5){
                case 0 : key = ']'; break;
                case 1 : key = 'E'; break;
                case 2 : key = 0x02; break;
                case 3 : key = '!'; break;
                default: key = ' '; break;
            }
            chars[i] = (char)(chars[i] ^= key);
        }
        return new String(chars).intern();
    }

}
