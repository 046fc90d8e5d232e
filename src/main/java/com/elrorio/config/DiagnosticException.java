/*
 * Parse failure exception that either carries a plain message or builds one from a source
 * location, rows of expected token indexes, and the token name table. getMessage first lists the
 * tokens found after the location, then their line and column, then one line per expected row,
 * escaping token text with escapeText. Messages come from a static string table built at class
 * initialisation.
 */
package com.elrorio.config;

public class DiagnosticException extends Exception {
    /**
     * Separator from the system property named by strings[17], or "\n" when that property is
     * unset.
     */
    protected String lineSeparator = System.getProperty(strings[17], "\n");
    /**
     * Chooses between the built message and the plain one in getMessage.
     */
    protected boolean hasTable;
    public SourceLocation location;
    /**
     * Each row holds indexes into tokens; rows must not be empty, because getMessage reads each
     * row's last entry.
     */
    public int table[][];
    public String tokens[];
    private static final String strings[] = {
    decodeStrings(encodeChars("")), decodeStrings(encodeChars("")),
    decodeStrings(encodeChars("")), decodeStrings(encodeChars("")),
    decodeStrings(encodeChars("")), decodeStrings(encodeChars("")),
    decodeStrings(encodeChars("")), decodeStrings(encodeChars("")),
    decodeStrings(encodeChars("")), decodeStrings(encodeChars("")),
    decodeStrings(encodeChars("")), decodeStrings(encodeChars("")),
    decodeStrings(encodeChars("")), decodeStrings(encodeChars("")),
    decodeStrings(encodeChars("")), decodeStrings(encodeChars("")),
    decodeStrings(encodeChars("")), decodeStrings(encodeChars(""))
    };

    public DiagnosticException (SourceLocation location, int table[][],
           String tokens[])
    {
           super("");
           // Marks the message to be built from location, table and tokens, so none of them may be
           // null.
           this.hasTable = true;
           this.location = location;
           this.table = table;
           this.tokens = tokens;
    }

    public DiagnosticException ()
    {
           this.hasTable = false;
    }

    public DiagnosticException (String s)
    {
           super(s);
           this.hasTable = false;
    }

    @Override
    public String
    getMessage ()
    {
           boolean _trace = ParseNode.debug;
           // The plain constructors leave hasTable false and use the ordinary message.
           if (!(hasTable)) {
               return super.getMessage();
           }
           String t = "";
           int w = 0;
           // w ends up as the longest row length; for table {{3,5},{7}}, w is 2 and two lines are
           // produced, "tokens[3] tokens[5] " and "tokens[7] ".
           for (int j = 0; j < table.length; j++) {
               if (w < table[j].length) {
                   w = table[j].length;
               }
               for (int k = 0; k < table[j].length; k++) {
                   t = t + tokens[table[j][k]] + " ";
                   if (_trace) break;
               }
               // A row whose last index is non-zero gets strings[1] appended; a row ending in 0
               // does not.
               if (table[j][table[j].length - 1] != 0) {
                   t = t + strings[1];
               }
               t = t + lineSeparator + strings[0];
               if (_trace) break;
           }
           String t2 = strings[3];
           // Starts from the token after location and follows next for up to w tokens; the chain
           // must not end before w tokens or a kind-0 token.
           SourceLocation g2 = location.next;
           for (int j = 0; j < w; j++) {
               if (j != 0) {
                   t2 = t2 + " ";
               }
               // A kind-0 token contributes tokens[0] and ends the loop, unless ParseNode.debug is
               // set.
               if (g2.kind == 0) {
                   t2 = t2 + tokens[0];
                   if (!_trace) break;
               }
               t2 = t2 + escapeText(g2.text);
               g2 = g2.next;
               if (_trace) break;
           }
           // The position shown is that of location.next, the first token listed.
           t2 = t2 + strings[2] + location.next.line + strings[6]
                   + location.next.column;
           t2 = t2 + lineSeparator;
           // Exactly one row selects strings[4]; zero rows or several rows select strings[5].
           if (table.length == 1) {
               t2 = t2 + strings[4] + lineSeparator + strings[0];
               if (_trace) t2 = t2 + strings[5] + lineSeparator + strings[0];
           }
           else {
               t2 = t2 + strings[5] + lineSeparator + strings[0];
           }
           // The found-token text comes first, followed by the expected rows.
           return t2 + t;
    }

    /**
     * Escapes control characters, quotes, backslashes and characters
     * outside the printable ASCII range.
     */
    protected String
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
                           b.append(strings[10]);
                           if (!_trace) break;
                   case '\t':
                           b.append(strings[15]);
                           if (!_trace) break;
                   case '\n':
                           b.append(strings[13]);
                           if (!_trace) break;
                   case '\f':
                           b.append(strings[12]);
                           if (!_trace) break;
                   case '\r':
                           b.append(strings[9]);
                           if (!_trace) break;
                   case '"':
                           b.append(strings[8]);
                           if (!_trace) break;
                   case '\'':
                           b.append(strings[16]);
                           if (!_trace) break;
                   case '\\':
                           b.append(strings[7]);
                           if (!_trace) break;
                   // Other characters below 32 or above 126 become strings[14] plus the last four
                   // characters of strings[11] followed by the hex code; strings[11] must be long
                   // enough for that result to have four characters, or substring throws.
                   default:
                           char _ch;
                           if (((_ch = s.charAt(i)) < 32) || (_ch > 126)) {
                               String _s = strings[11] + Integer.toString(_ch, 16);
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

    private static char[]
    encodeChars (String s)
    {
    // Only a single-character input is XORed here, with 53; others pass through unchanged.
    char[] x = s.toCharArray();
    if (x.length == 1) {
            int t = 53;
            x[0] ^=t;
    }
    return x;
    }

    private static String
    decodeStrings (char[] x)
    {
    int N = x.length;
    // XORs each character with a key chosen by its position modulo 5, then interns the result.
    for (int i=0;N>i;i++) {
           int w;
           switch(i % 5) {
               case 0:
                   w = 11;
                   break;
               case 1:
                   w = 78;
                   break;
               case 2:
                   w = 52;
                   break;
               case 3:
                   w = 59;
                   break;
               default:
                   w = 53;
           }
           x[i] = (char)(x[i] ^ w);
    }
    return (new String(x)).intern();
    }
}
