/*
 * Encodes text as MIME encoded words and decodes such words back into plain text. On the encoding
 * side, encodeWrapped calls encodeWord, which builds Base64 words, and splits the result into
 * smaller words when a word would reach the 75-column line limit. On the decoding side,
 * decodeWords records where each word starts and ends. splitEncodedSegments then cuts the input
 * into plain-text segments with null placeholders, and replaceEncodedWords fills each placeholder
 * with the output of decodeEncodedWord, which uses a Codec chosen by CodecFactory. Most methods
 * read the static MimePart.trace flag, and containsPlainText can flip it.
 */
package com.elrorio.inet.mime;

import com.elrorio.inet.util.Base64;
import com.elrorio.inet.util.Codec;
import com.elrorio.inet.util.CodecFactory;
import com.elrorio.inet.util.QuotedPrintable;
import com.elrorio.util.event.AbstractEvent;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

public class MimeEncodedWords {
    /**
     * Seven strings built once at class load by passing through toXorChars and then decryptString.
     * By their use, entries 0 and 2 name charsets that are left unencoded, entry 1 is the error
     * message, entry 4 opens a word, entry 5 follows the charset name, entry 3 closes a word and
     * entry 6 replaces an underscore in quoted-printable text.
     */
    private static final String literals[] = {decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars(""))};

    /**
     * Encodes s in charset s1 for a header line that already has i columns used, so each word must
     * stay shorter than 75 - i characters. For example, i = 20 gives j = 55, and an encoded word
     * of 55 or more characters is rebuilt from chunks of s that each encode to fewer than 55
     * characters. An i of 75 or more is rejected.
     */
    public static String encodeWrapped(String s, String s1, int i)
            throws UnsupportedEncodingException {
        boolean flag = MimePart.trace;
        if (i >= 75)
            throw new UnsupportedEncodingException(literals[1]);
        String s2 = encodeWord(s, s1);
        int j = 75 - i;
        // True for the charsets that encodeWord passes through unchanged; for these chunks no
        // space is added between them.
        boolean flag1 = s1.equalsIgnoreCase(literals[2]) || s1.equalsIgnoreCase(literals[0]);
        if (s2.length() >= j) {
            StringBuffer stringbuffer = new StringBuffer();
            char ac[] = s.toCharArray();
            int k = 0;
            // Grow each chunk until its encoded form reaches the line limit
            while (true) {
                for (int l = 1; l <= ac.length - k; l++) {
                    if (encodeWord(new String(ac, k, l), s1).length() >= j) {
                        // Backs off one character, so the chunk is the longest prefix whose
                        // encoded form is still shorter than j, and then moves k past that chunk.
                        l--;
                        String s3 = encodeWord(new String(ac, k, l), s1);
                        k += l;
                        stringbuffer.append(s3);
                        if (flag1)
                            break;
                        stringbuffer.append(" ");
                        if (!flag)
                            break;
                    }
                    // Handles the case where one more character reaches the end of the input. For
                    // example, with 10 characters, k = 6 and l = 3, 6 + 3 + 1 = 10, so characters
                    // 6 through 9 are encoded as the final word.
                    if (k + l + 1 == ac.length) {
                        stringbuffer.append(encodeWord(new String(ac, k, l + 1), s1));
                        if (!flag)
                            return stringbuffer.toString();
                    }
                    if (flag)
                        break;
                }
            }
        }
        return s2;
    }

    /**
     * Returns s unchanged when s1 is null or is one of the pass-through charsets. Otherwise it
     * returns the opening entry, the charset name, the separator entry, the Base64 of s's bytes in
     * that charset and the closing entry, in that order.
     */
    private static String encodeWord(String s, String s1)
            throws UnsupportedEncodingException {
        StringBuffer stringbuffer = new StringBuffer();
        if (s1 == null || s1.equalsIgnoreCase(literals[0]) || s1.equalsIgnoreCase(literals[2])) {
            stringbuffer.append(s);
        } else {
            Base64 base64 = new Base64();
            stringbuffer.append(literals[4]);
            stringbuffer.append(s1);
            stringbuffer.append(literals[5]);
            // getBytes throws UnsupportedEncodingException for a charset the JVM does not support,
            // and the exception propagates out of both encode methods.
            char ac[] = base64.encode(s.getBytes(s1));
            stringbuffer.append(new String(ac));
            stringbuffer.append(literals[3]);
            if (MimePart.trace)
                stringbuffer.append(s);
        }
        return stringbuffer.toString();
    }

    /**
     * Reports whether any non-blank text lies outside the encoded words, gathering the text before
     * the first word, the gaps between consecutive words and the text after the last word.
     */
    public static boolean containsPlainText(String s) {
        boolean flag = MimePart.trace;
        int i = 0;
        int j = 0;
        // Double quotes become blanks, so a quoted encoded word does not count as plain text.
        s = s.replace('"', ' ').trim();
        Vector vector = new Vector();
        Vector vector1 = new Vector();
        do {
            i = s.indexOf(literals[4], j);
            // The closing entry is searched from i + 2, so it is found after the opening entry and
            // not inside it.
            j = s.indexOf(literals[3], i + 2);
            if (i != -1 && j != -1) {
                vector.add(new Integer(i));
                vector1.add(new Integer(j));
            }
        } while (i != -1 && j != -1);
        StringBuffer stringbuffer = new StringBuffer();
        if (vector.size() > 0) {
            int k = Integer.parseInt(vector.elementAt(0).toString());
            // Leading text counts only when the first word starts beyond position 1; the gaps and
            // the trailing text use the same more-than-one-position threshold.
            if (k - 0 > 1)
                stringbuffer.append(s.substring(0, k));
            for (int l = 0; l < vector1.size() - 1; l++) {
                int i1 = Integer.parseInt(vector1.elementAt(l).toString());
                int j1 = Integer.parseInt(vector.elementAt(l + 1).toString());
                if (j1 - i1 > 1)
                    stringbuffer.append(s.substring(i1, j1));
                if (flag)
                    break;
            }

            int k1 = Integer.parseInt(vector1.lastElement().toString());
            if (s.length() - 1 - k1 > 1)
                stringbuffer.append(s.substring(k1, s.length() - 1));
        }
        // A string with no complete opening and closing pair collects nothing, so it returns
        // false.
        if (stringbuffer.toString().trim().length() == 0)
            return false;
        // Side effect: when AbstractEvent.traceLevel is nonzero, this flips MimePart.trace, which
        // changes the path of every method here that reads it.
        if (AbstractEvent.traceLevel != 0)
            MimePart.trace = !flag;
        return true;
    }

    /**
     * Collects the distinct positions where the opening entry occurs, cutting off the text up to
     * just past each closing entry before searching again.
     */
    private static Vector indexEncodedWords(String s) {
        boolean flag = MimePart.trace;
        Vector vector = new Vector();
        int i;
        int j = 0;
        do {
            i = s.indexOf(literals[4], j);
            Integer integer = new Integer(i);
            if (vector.indexOf(integer) == -1 && i != -1)
                vector.add(integer);
            j = s.indexOf("", i + 2) + 1;
            j = s.indexOf("", j) + 1;
            j = s.indexOf(literals[3]);
            if (j == -1)
                break;
            j += 2;
            // Because s is shortened here, every position after the first is an offset into the
            // remaining text, not into the original string.
            s = s.substring(j);
            if (flag)
                break;
        } while (true);
        return vector;
    }

    /**
     * Splits s into plain-text strings and null placeholders, one placeholder for each position
     * returned by indexEncodedWords. For example, text, then a word, then more text gives [text,
     * null, more text].
     */
    private static Vector splitEncodedSegments(String s) {
        boolean flag = MimePart.trace;
        Vector vector = indexEncodedWords(s);
        boolean flag1 = containsPlainText(s);
        String s1 = "";
        Vector vector1 = new Vector();
        int i = 0;
        int j = 0;
        do {
            if (j >= s.length())
                break;
            segment: {
                // A character that does not begin an indexed word is added to the current
                // plain-text run.
                if (vector.indexOf(new Integer(j)) == -1) {
                    s1 = s1 + s.charAt(j);
                    if (!flag)
                        break segment;
                }
                // A null entry marks where a decoded word is inserted later
                vector1.add(s1);
                vector1.add(null);
                s1 = "";
                i = s.indexOf("", j + 2) + 1;
                i = s.indexOf("", i) + 1;
                j = s.indexOf(literals[3], i) + 2;
                // j points just after the closing entry. With plain text present, that character
                // starts the next run; without it, the j++ below skips the character, so a
                // separator between adjacent words is dropped.
                if (flag1 && j < s.length())
                    s1 = Character.toString(s.charAt(j));
            }
            j++;
            if (flag)
                break;
        } while (true);
        // The trailing run is kept only when it is not itself a complete encoded word.
        if (!isEncodedWord(s1))
            vector1.add(s1);
        return vector1;
    }

    /**
     * True when s starts with the opening entry, ends with the closing entry, and both inner
     * searches find a position.
     */
    private static boolean isEncodedWord(String s) {
        if (s.startsWith(literals[4]) && s.endsWith(literals[3])) {
            int i = s.indexOf("", 2);
            if (i > -1) {
                int j = s.indexOf("", i + 1);
                if (j > -1)
                    return true;
            }
        }
        return false;
    }

    /**
     * vector and vector1 hold the start and end offsets of each word, and vector2 holds the text
     * each pair was measured in. Each decoded word goes into the next null placeholder of the
     * segments of s, and the segments are then joined.
     */
    private static String replaceEncodedWords(Vector vector, Vector vector1,
                                              Vector vector2, String s) {
        boolean flag = MimePart.trace;
        StringBuffer stringbuffer = new StringBuffer();
        Vector vector3 = null;
        // If the start and end counts differ, the input is returned as it is.
        if (vector.size() == vector1.size()) {
            vector3 = splitEncodedSegments(s);
            String s1 = null;
            for (int i = 0; i < vector.size(); i++) {
                int j = Integer.parseInt(vector.elementAt(i).toString());
                int l = Integer.parseInt(vector1.elementAt(i).toString());
                String s3 = vector2.elementAt(i).toString();
                s1 = extractEncodedWord(s3, j, l);
                s1 = decodeEncodedWord(s1);
                boolean flag1 = false;
                for (int i1 = 0; i1 < vector3.size(); i1++) {
                    // Only the first remaining placeholder is filled, so decoded words keep their
                    // order.
                    if (vector3.elementAt(i1) == null) {
                        flag1 = true;
                        vector3.setElementAt(s1, i1);
                        if (!flag)
                            break;
                    }
                    if (flag)
                        break;
                }

                if (flag1)
                    s1 = null;
                if (flag)
                    break;
            }

            // A decoded word that found no free placeholder is added at the end of the output.
            if (s1 != null)
                vector3.add(s1);
        } else {
            vector3 = new Vector();
            vector3.add(s);
        }
        int k = 0;
        do {
            if (k >= vector3.size())
                break;
            stringbuffer.append(vector3.elementAt(k).toString());
            k++;
            if (flag)
                break;
        } while (true);
        return stringbuffer.toString();
    }

    /**
     * Decodes every encoded word in s and keeps the surrounding plain text. Each pass records the
     * remaining text together with the offsets of its first word, then cuts the text at that
     * word's closing entry.
     */
    public static String decodeWords(String s) {
        boolean flag = MimePart.trace;
        Vector vector = new Vector();
        Vector vector1 = new Vector();
        Vector vector2 = new Vector();
        String s1 = new String(s);
        do {
            int i = s1.indexOf(literals[4]);
            if (i == -1)
                break;
            int j = s1.indexOf(literals[3], i + 2);
            // The offsets are only valid within this shortened copy, which is why the copy is
            // stored with them.
            vector2.add(s1);
            if (i != -1)
                vector.add(new Integer(i));
            if (j != -1)
                vector1.add(new Integer(j));
            s1 = s1.substring(j);
            if (flag)
                break;
        } while (true);
        return replaceEncodedWords(vector, vector1, vector2, s);
    }

    /**
     * Widens the word that starts at i and whose closing entry is at j so that it takes in any
     * words joined to it without whitespace. For example, with a closing entry at 10, j becomes
     * 12; if position 12 is a space, the result is s.substring(i, 12). Running past the end raises
     * IndexOutOfBoundsException, which ends the loop.
     */
    private static String extractEncodedWord(String s, int i, int j) {
        boolean flag = MimePart.trace;
        // Advance over adjacent encoded words until whitespace or the end
        while (true) {
            try {
                char c = s.charAt(j);
                int k = j;
                if (Character.isWhitespace(c)) {
                    if (!flag)
                        break;
                    continue;
                }
                j = s.indexOf(literals[3], j);
                if (j == -1) {
                    j = k;
                    if (!flag)
                        break;
                }
                j += 2;
            } catch (IndexOutOfBoundsException indexoutofboundsexception) {
                break;
            }
        }
        return s.substring(i, j);
    }

    /**
     * Splits the word into a charset name s1, a single-letter encoding s2 and an encoded payload
     * s3, then picks a Codec for s2 from CodecFactory.
     */
    private static String decodeEncodedWord(String s) {
        boolean flag = MimePart.trace;
        byte abyte0[] = null;
        int i = s.indexOf("") + 1;
        int j = s.indexOf("", i);
        int k = j + 1 + 2;
        int l = s.indexOf(literals[3], k);
        String s1 = s.substring(i, j);
        String s2 = s.substring(k - 2, k - 1);
        String s3 = s.substring(k, l);
        Codec codec = CodecFactory.getCodec(s2);
        if (codec instanceof QuotedPrintable && s3.indexOf("") != -1) {
            char ac[] = s3.toCharArray();
            StringBuffer stringbuffer = new StringBuffer();
            for (int i1 = 0; i1 < ac.length; i1++) {
                char c = ac[i1];
                // In quoted-printable payloads, each underscore is replaced by entry 6 before
                // decoding.
                if (c == '_') {
                    stringbuffer.append(literals[6]);
                    if (flag)
                        stringbuffer.append(c);
                } else {
                    stringbuffer.append(c);
                }
                if (flag)
                    break;
            }

            s3 = stringbuffer.toString();
        }
        if (codec != null) {
            try {
                abyte0 = codec.decode(s3.toCharArray());
            } catch (Exception e1) {
            }
        }
        // If the charset name is not supported, the bytes are decoded with the platform default
        // charset instead.
        try {
            return new String(abyte0, s1);
        } catch (Exception e) {
            return new String(abyte0);
        }
    }

    /**
     * Decodes only the first encoded word in s, together with any words joined to it without
     * whitespace, using the same parsing as decodeEncodedWord.
     */
    public static String decodeFirstWord(String s)
            throws UnsupportedEncodingException {
        boolean flag = MimePart.trace;
        byte abyte0[] = null;
        int i = s.indexOf(literals[4]);
        int j = s.indexOf(literals[3], i) + 2;
        while (true) {
            try {
                char c = s.charAt(j);
                int k = j;
                if (Character.isWhitespace(c)) {
                    if (!flag)
                        break;
                    continue;
                }
                j = s.indexOf(literals[3], j);
                if (j == -1) {
                    j = k;
                    if (!flag)
                        break;
                }
                j += 2;
            } catch (IndexOutOfBoundsException indexoutofboundsexception) {
                break;
            }
        }
        s = s.substring(i, j);
        int l = s.indexOf("") + 1;
        int i1 = s.indexOf("", l);
        int j1 = i1 + 1 + 2;
        int k1 = s.indexOf(literals[3], j1);
        String s1 = s.substring(l, i1);
        String s2 = s.substring(j1 - 2, j1 - 1);
        String s3 = s.substring(j1, k1);
        Codec codec = CodecFactory.getCodec(s2);
        if (codec instanceof QuotedPrintable && s3.indexOf("") != -1) {
            char ac[] = s3.toCharArray();
            StringBuffer stringbuffer = new StringBuffer();
            for (int l1 = 0; l1 < ac.length; l1++) {
                char c1 = ac[l1];
                if (c1 == '_') {
                    stringbuffer.append(literals[6]);
                    if (flag)
                        stringbuffer.append(c1);
                } else {
                    stringbuffer.append(c1);
                }
                if (flag)
                    break;
            }

            s3 = stringbuffer.toString();
        }
        if (codec != null) {
            try {
                abyte0 = codec.decode(s3.toCharArray());
            } catch (Exception e1) {
            }
        }
        // Unlike decodeEncodedWord, an unsupported charset here throws
        // UnsupportedEncodingException to the caller instead of falling back.
        return new String(abyte0, s1);
    }

    // First step of decoding the string table
    private static char[] toXorChars(String s) {
        // Changes only a one-character input, XORing it with 'N'; longer arrays are returned
        // unchanged.
        char c = 'N';
        char ac[] = s.toCharArray();
        if (ac.length == 1)
            ac[0] = (char) (ac[0] ^ c);
        return ac;
    }

    // Second step of decoding the string table: XOR with a repeating 5-byte key
    private static String decryptString(char ac[]) {
        for (int i = 0; i < ac.length; i++) {
            char c = ac[i];
            int j;
            switch (i % 5) {
                case 0:
                    j = 42;
                    break;

                case 1:
                    j = 29;
                    break;

                case 2:
                    j = 63;
                    break;

                case 3:
                    j = 28;
                    break;

                default:
                    j = 78;
                    break;
            }
            c = (char) (c ^ j);
            ac[i] = c;
        }

        // Interning makes equal table entries share a single String instance.
        return (new String(ac)).intern();
    }
}
