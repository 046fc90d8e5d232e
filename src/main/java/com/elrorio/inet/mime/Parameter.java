/*
 * Models one parameter of a MIME header, kept in Header's parameter list. It can be built from raw
 * text or bytes, where parse splits at the first '=' and trims both halves. It can also be built
 * from a name and value, where the value is wrapped with MimeEncodedWords and may be enclosed when
 * containsDelimiter finds a delimiter in it. getValue decodes encoded words on read, and toString
 * joins name and value back into header form.
 */
package com.elrorio.inet.mime;

import com.elrorio.util.ByteBuffer;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

public class Parameter implements HeaderElement, Serializable {
    /**
     * Characters checked by containsDelimiter; finding one in the encoded value makes the charset
     * constructor enclose the value.
     */
    private static final char[] delimiters = new char[] { };

    protected String name;
    protected String value;

    /**
     * Built at class initialization with the same toXorChars and xorToString steps as Header but
     * with different keys; code uses the entries only by index.
     */
    private static final String[] labels = {
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
    };

    public Parameter() {
        // Both start as empty strings, so getValue and toString work on an instance before parse
        // has run.
        name = "";
        value = "";
    }

    public Parameter(String parameter)
        throws HeaderException {
        this();
        // getBytes uses the platform default charset; parse then decodes those bytes with
        // labels[2].
        parse(parameter.getBytes());
    }

    public Parameter(byte[] parameter)
        throws HeaderException {
        this();
        parse(parameter);
    }

    public Parameter(String name, String value)
        throws HeaderException {
        // Chains to the charset constructor with labels[5] as the default charset.
        this(name, value, labels[5]);
    }

    public Parameter(String name, String value, String charset)
        throws HeaderException {
        this.name = name;
        this.value = value;
        try {
            // containsDelimiter inspects this.value, which at this point already holds the encoded
            // text rather than the raw value.
            this.value = encodeValue(value, charset);
            if (!value.startsWith("") && containsDelimiter()) {
                this.value = "" + this.value + "";
            }
        } catch (UnsupportedEncodingException e) {
            // An unsupported charset becomes a HeaderException whose message is labels[4] followed
            // by the charset name.
            throw new HeaderException(labels[4] + charset);
        }
    }

    private String encodeValue(String param, String charset)
        throws UnsupportedEncodingException {
        return MimeEncodedWords.encodeWrapped(param, charset, 0);
    }

    protected void parse(byte[] parameter)
        throws HeaderException {
        parse(new ByteBuffer(parameter));
    }

    protected void parse(ByteBuffer buffer)
        throws HeaderException {
        try {
            String decoded = buffer.toString(labels[2]).trim();
            String name = null, value = null;
            // Splitting at the first '=' only, so "a=b=c" gives name "a" and value "b=c", and " a
            // = b " gives "a" and "b" after trimming. Text with no '=' becomes the name, and the
            // value is left null.
            int equalsPos = decoded.indexOf('=');
            if (equalsPos == -1) {
                name = decoded;
            } else {
                name = decoded.substring(0, equalsPos);
                value = decoded.substring(equalsPos + 1);
            }
            this.name = name;
            this.value = value;
            if (this.name != null) {
                this.name = this.name.trim();
            }
            if (this.value != null) {
                this.value = this.value.trim();
            }
        } catch (UnsupportedEncodingException e) {
            throw new HeaderException(labels[1], e);
        } catch (StringIndexOutOfBoundsException e) {
            // The message carries labels[0] followed by the raw buffer text, with the original
            // exception as the cause.
            throw new HeaderException(labels[0] + buffer.toString(), e);
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        // Decoding runs only when the value contains labels[3]; otherwise the stored text is
        // returned unchanged.
        if (value.indexOf(labels[3]) == -1) {
            return value;
        } else {
            return MimeEncodedWords.decodeWords(value);
        }
    }
    public String getQuotedValue()
        throws HeaderException {
        return MimePart.stripChar(getValue(), '"');
    }

    public void setValue(String value) {
        this.value = value;
    }

    private boolean containsDelimiter() {
        boolean trace = MimePart.trace;
        boolean result = false;
        // Compares every character of the current value with every delimiter; when MimePart.trace
        // is false, any match sets result to true and ends the inner scan.
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char curchar = chars[i];
            for (int j = 0; j < delimiters.length; j++) {
                if (curchar == delimiters[j]) {
                    result = true;
                    if (!trace) {
                        break;
                    }
                }
                if (trace) {
                    break;
                }
            }
            if (trace) {
                break;
            }
        }
        return result;
    }

    private static char[] toXorChars(String encoded){
        char[] chars = encoded.toCharArray();
        // Changes only a one-character input, XOR-ing it with '`'; xorToString then overwrites the
        // array in place with keys chosen by index mod 5.
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ '`');
        }
        return chars;
    }

    private static String xorToString(char[] chars){
        for(int i = 0, l = chars.length; i < l; i++) {
            char key = 0;
            switch(i % 5){
                case 0 : key = 'n'; break;
                case 1 : key = 'K'; break;
                case 2 : key = '\u0010'; break;
                case 3 : key = 's'; break;
                default: key = '`'; break;
            }
            chars[i] = (char)(chars[i] ^= key);
        }
        return new String(chars).intern();
    }

    @Override
    public String toString() {
        // A null value, left by parse when the text had no '=', makes the output just the name.
        if (value != null) {
            return name + "" + value;
        } else {
            return name;
        }
    }
}
