/*
 * Unchecked error for parse failures, carrying a message and a line number. The message comes
 * either from the caller or from buildMessage, which combines a line and column, the offending
 * character or an expecting note, and the escaped expansion text, using entries from a static
 * string table.
 */
package com.elrorio.config;

public class ParseError extends Error {
    /**
     * Kind codes accepted by the detailed constructor.
     */
    static final int KIND_0 = 0;
    static final int KIND_1 = 1;
    static final int KIND_2 = 2;
    static final int KIND_3 = 3;
    /**
     * Set only by the two-argument constructor, which the detailed constructor also uses.
     */
    int line;
    private static final String strings[] = {
    decodeStrings(encodeChars("")), decodeStrings(encodeChars("")),
    decodeStrings(encodeChars("")), decodeStrings(encodeChars("")),
    decodeStrings(encodeChars("")), decodeStrings(encodeChars("")),
    decodeStrings(encodeChars("")), decodeStrings(encodeChars("")),
    decodeStrings(encodeChars("")), decodeStrings(encodeChars("")),
    decodeStrings(encodeChars("")), decodeStrings(encodeChars("")),
    decodeStrings(encodeChars("")), decodeStrings(encodeChars("")),
    decodeStrings(encodeChars("")), decodeStrings(encodeChars("")),
    decodeStrings(encodeChars(""))
    };

    /**
     * Escapes control characters, quotes, backslashes and characters
     * outside the printable ASCII range.
     */
    protected static final String
    escapeText (String s)
    {
           boolean _trace = ParseNode.debug;
           StringBuffer b = new StringBuffer();
           for (int i = 0; i < s.length(); i++) {
               switch (s.charAt(i)) {
                   // A NUL character adds nothing, unless ParseNode.debug is set, in which case
                   // cases fall through.
                   case 0:
                           if (!_trace) break;
                   case '\b':
                           b.append(strings[9]);
                           if (!_trace) break;
                   case '\t':
                           b.append(strings[11]);
                           if (!_trace) break;
                   case '\n':
                           b.append(strings[7]);
                           if (!_trace) break;
                   case '\f':
                           b.append(strings[12]);
                           if (!_trace) break;
                   case '\r':
                           b.append(strings[16]);
                           if (!_trace) break;
                   case '"':
                           b.append(strings[15]);
                           if (!_trace) break;
                   case '\'':
                           b.append(strings[10]);
                           if (!_trace) break;
                   case '\\':
                           b.append(strings[8]);
                           if (!_trace) break;
                   // Other characters outside 32 to 126 become strings[14] plus the last four
                   // characters of strings[13] followed by the hex code.
                   default:
                           char _ch;
                           if (((_ch = s.charAt(i)) < 32) || (_ch > 126)) {
                               String _s = strings[13] + Integer.toString(_ch, 16);
                               b.append(strings[14] + _s.substring(_s.length() - 4,
                                       _s.length()));
                               if (_trace) b.append(_ch);
                           }
                           else {
                               b.append(_ch);
                           }
               }
               if (_trace) break;
           }
           return b.toString();
    }

    protected static String
    buildMessage (boolean expecting, int kind, int line, int column,
            String expansion, char ch)
    {
           // With expecting false and ch 'x', the middle part is escapeText("x"), which is "x",
           // then strings[5], then 120, the char code, then strings[3]; with expecting true it is
           // just strings[6].
           return strings[0] + line + strings[2] + column + strings[1]
                   + (expecting
               ? strings[6]
               : ("" + escapeText(String.valueOf(ch)) + ""
                       + strings[5] + (int)ch + strings[3])) + strings[4]
                   + escapeText(expansion) + "";
    }

    @Override
    public String
    getMessage ()
    {
           return super.getMessage();
    }

    public ParseError ()
    {
    }

    public ParseError (String message, int line)
    {
           // The message is kept by Error; the line is stored here.
           super(message);
           this.line = line;
    }

    public ParseError (boolean expecting, int kind, int line, int column,
           String expansion, char ch, int lines)
    {
           // The line argument only goes into the message text; the lines argument is what the
           // line field stores.
           this(buildMessage(expecting, kind, line, column, expansion, ch),
                   lines);
    }

    private static char[]
    encodeChars (String s)
    {
    // Only a single-character input is XORed, with 70.
    char[] x = s.toCharArray();
    if (x.length == 1) {
            int t = 70;
            x[0] ^=t;
    }
    return x;
    }

    private static String
    decodeStrings (char[] x)
    {
    int N = x.length;
    // XORs each character with a key chosen by its position modulo 5 and interns the result.
    for (int i=0;N>i;i++) {
           int w;
           switch(i % 5) {
               case 0:
                   w = 84;
                   break;
               case 1:
                   w = 52;
                   break;
               case 2:
                   w = 50;
                   break;
               case 3:
                   w = 85;
                   break;
               default:
                   w = 70;
           }
           x[i] = (char)(x[i] ^ w);
    }
    return (new String(x)).intern();
    }
}
