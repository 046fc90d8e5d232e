/*
 * A PrintWriter for emitting JavaScript. In htmlScript mode it wraps output in an opening
 * fragment, which is written lazily before the first character of output, and a closing fragment,
 * which is written on flush. Each flush therefore closes a block, and the next write opens a new
 * one. Every write overload goes through writeHeader for this reason. writeObject and
 * writeFunction build object-literal and call syntax on top of these writes. String values are
 * passed through escapeQuotes, and other values are written with toString. The four fragments are
 * decoded once in the static initializer.
 */
package com.elrorio.inet.mft.transport.web.common;

import java.io.PrintWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.Map;

public class JavaScriptWriter extends PrintWriter {
    private static final String[] fragments;

    /**
     * When false, writeHeader and flush never add fragments, and the writer behaves like a plain
     * PrintWriter.
     */
    private boolean htmlScript;
    private boolean headerWroten;

    static {
        String[] ss = new String[4];
        ss[0] = decodeXorString(toXorChars(""));
        ss[1] = decodeXorString(toXorChars(""));
        ss[2] = decodeXorString(toXorChars(""));
        ss[3] = decodeXorString(toXorChars(""));
        fragments = ss;
    }

    public JavaScriptWriter(Writer out) {
        this(out, false);
    }

    public JavaScriptWriter(Writer out, boolean htmlScript) {
        super(out);
        this.htmlScript = htmlScript;
        this.headerWroten = false;
    }

    @Override
    public void write(char[] buffer, int off, int len) {
        writeHeader();
        super.write(buffer, off, len);
    }

    /**
     * The closing fragment is written while headerWroten is still true, so the nested write does
     * not open a new block. The flag is cleared afterwards, so the next write starts a fresh
     * block. If the two steps were swapped, every flush would emit an opening fragment right
     * before its closing one.
     */
    @Override
    public void flush() {
        if (htmlScript && headerWroten) {
            write(fragments[3]);
            headerWroten = false;
        }
        super.flush();
    }

    @Override
    public void write(int c) {
        writeHeader();
        super.write(c);
    }

    @Override
    public void write(char[] buf) {
        writeHeader();
        super.write(buf);
    }

    /**
     * PrintWriter.write(String) delegates to this overload, so writeHeader may run twice for one
     * call. The flag makes the second call a no-op.
     */
    @Override
    public void write(String s, int off, int len) {
        writeHeader();
        super.write(s, off, len);
    }

    @Override
    public void write(String s) {
        writeHeader();
        super.write(s);
    }

    /**
     * Writes '{', then key:value pairs, then '}'. A comma is written only when another entry
     * follows, so there is never a trailing comma. Keys are written with toString and are not
     * quoted or escaped. A null key or value throws NullPointerException. The order of the pairs
     * follows the map's own iteration order.
     */
    public void writeObject(Map lib) {
        boolean isTestMode = WebMsg.enabled;
        write('{');
        Iterator fields = lib.entrySet().iterator();
        while (fields.hasNext()) {
            Map.Entry entry = (Map.Entry) fields.next();
            Object val = entry.getValue();

            write(entry.getKey().toString());
            write(':');
            if (val instanceof String) {
                write("");
                write(escapeQuotes((String) val));
                write("");
                if (isTestMode) {
                    write(val.toString());
                }
            } else {
                write(val.toString());
            }
            if (fields.hasNext()) {
                write(',');
            }
            if (isTestMode) {
                break;
            }
        }
        write('}');
    }

    /**
     * Delegates with an empty array, so only the name, '(' and the closing fragment are written.
     */
    public void writeFunction(String functionName) {
        writeFunction(functionName, new Object[0]);
    }

    /**
     * A null args array writes just the name, '(' and fragments[1]. Commas go only between
     * arguments, so writeFunction("f", 1, 2) writes f(1,2 followed by fragments[1].
     */
    public void writeFunction(String functionName, Object... args) {
        boolean isTestMode = WebMsg.enabled;
        write(functionName);
        write('(');
        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                Object arg = args[i];
                if (arg instanceof String) {
                    write("");
                    write(escapeQuotes((String) arg));
                    write("");
                    if (isTestMode) {
                        write(arg.toString());
                    }
                } else {
                    write(arg.toString());
                }
                if (i < args.length-1) {
                    write(',');
                }
                if (isTestMode) {
                    break;
                }
            }
        }
        write(fragments[1]);
    }

    private void writeHeader() {
        // The flag is set before the fragment is written. write(String) calls back into
        // writeHeader, and setting the flag first stops that recursion.
        if (!headerWroten && htmlScript) {
            headerWroten = true;
            write(fragments[0]);
        }
    }

    private String escapeQuotes(String input) {
        return input.replaceAll("", fragments[2]);
    }

    /**
     * A one-character input has its char XORed with 0x14 before decoding. Other inputs pass
     * through unchanged.
     */
    private static char[] toXorChars(String var) {
        char[] buffer = var.toCharArray();
        if (buffer.length == 1) buffer[0] ^= 0x14;
        return buffer;
    }

    // Decodes an obfuscated string constant with a repeating 5-value XOR key.
    private static String decodeXorString(char[] var) {
        int var_length = var.length;
        char[] charArray3 = var;
        for (int var_index = 0; var_length > var_index; var_index++) {
            char[] var_array = charArray3;
            int index = var_index;
            char result = var_array[index];
            int var_value;
            // The key value comes from the char index modulo 5. Each char is replaced in place,
            // and the interned result is returned.
            switch (var_index % 5) {
                case 0:
                    var_value = 9;
                    break;
                case 1:
                    var_value = 40;
                    break;
                case 2:
                    var_value = 52;
                    break;
                case 3:
                    var_value = 39;
                    break;
                default:
                    var_value = 20;
                    break;
            }
            result = (char) (result ^ var_value);
            var_array[index] = result;
        }
        return new String(charArray3).intern();
    }
}
