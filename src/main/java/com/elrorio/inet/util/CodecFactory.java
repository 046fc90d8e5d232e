package com.elrorio.inet.util;

/**
 * Finds the codec of a MIME content transfer encoding, or of the encoding letter of an encoded word.
 */
public class CodecFactory {

    /**
     * @param encoding "base64" or "B", "quoted-printable" or "Q", "x-uuencode" or "uuencode" (any case)
     * @return the codec, or null for an identity encoding (7bit, 8bit, binary) or an unknown one
     */
    public static Codec getCodec(String encoding) {
        if (encoding == null) {
            return null;
        }
        String name = encoding.trim().toLowerCase();
        if (name.equals("base64") || name.equals("b")) {
            return new Base64();
        }
        if (name.equals("quoted-printable") || name.equals("q")) {
            return new QuotedPrintable();
        }
        if (name.equals("x-uuencode") || name.equals("uuencode") || name.equals("x-uue")) {
            return new Uuencode();
        }
        return null;
    }
}
