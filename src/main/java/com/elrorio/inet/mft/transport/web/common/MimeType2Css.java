/*
 * Maps a file name to a CSS class name. The MIME type is guessed from the file name with
 * MimetypesFileTypeMap. It is then matched against a properties resource in which each key is a
 * CSS class and each value is a MIME type pattern. The resource is loaded once, by a lazily
 * created shared instance, the first time getCssClass or getInstance is called. The static
 * getCssClass is the public entry point, and DEFAULT_CSS_CLASS is returned when nothing matches.
 */
package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.activation.MimeType;
import javax.activation.MimeTypeParseException;
import javax.activation.MimetypesFileTypeMap;

public class MimeType2Css {
    private static final String DEFAULT_CSS_CLASS;
    private static final String FILE_NAME;
    private static final String GENERAL_SUB_TYPE = "";

    private MimetypesFileTypeMap mimeTypes = new MimetypesFileTypeMap();
    private Properties cssClasses = new Properties();
    private static MimeType2Css INSTANCE;

    private static final String[] strings;

    static {
        String[] ss = new String[2];
        DEFAULT_CSS_CLASS = decodeXorString(toXorChars(""));
        FILE_NAME = decodeXorString(toXorChars(""));
        ss[0] = decodeXorString(toXorChars(""));
        ss[1] = decodeXorString(toXorChars(""));
        strings = ss;
        INSTANCE = null;
    }

    /**
     * The instance is created on the first call and reused afterwards. The check and the
     * assignment are not synchronized.
     */
    public static MimeType2Css getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new MimeType2Css();
        }
        return INSTANCE;
    }

    public static String getCssClass(String fileName) {
        return getInstance().convert(fileName);
    }

    /**
     * @param fileName File name
     * @return CSS class
     */
    private String convert(String fileName) {
        boolean isTestMode = WebMsg.enabled;
        String match = null;
        try {
            String mimeType = mimeTypes.getContentType(fileName);
            MimeType currentMimeType = new MimeType(mimeType);
            for (Iterator iterator = cssClasses.entrySet().iterator(); iterator.hasNext(); ) {
                Map.Entry entry = (Map.Entry)iterator.next();

                MimeType classMimeType = new MimeType((String)entry.getValue());
                if (currentMimeType.match(classMimeType)) {
                    if (isGeneralType(classMimeType)) {
                        match = ((String)entry.getKey());
                        if (!isTestMode) {
                            continue;
                        }
                    }
                    return (String)entry.getKey();
                }
                if (isTestMode) {
                    break;
                }
            }
        } catch (MimeTypeParseException e) {
        }
        return match != null ? match : DEFAULT_CSS_CLASS;
    }

    /**
     * Checks whether the pattern's subtype equals GENERAL_SUB_TYPE. convert uses this to rank such
     * entries below more specific ones.
     */
    private boolean isGeneralType(MimeType mimeType) {
        return GENERAL_SUB_TYPE.equals(mimeType.getSubType());
    }

    /**
     * The resource is looked up relative to this class first, then through the thread context
     * class loader. A missing or unreadable resource throws IllegalStateException, so getInstance
     * fails and no instance is stored. The finally block closes the stream whether or not the load
     * succeeded.
     */
    private MimeType2Css() {
        InputStream in = getClass().getResourceAsStream(FILE_NAME);
        if (in == null) {
            in = Thread.currentThread().getContextClassLoader().getResourceAsStream(FILE_NAME);
        }
        if (in == null) {
            throw new IllegalStateException(strings[0]);
        }
        try {
            cssClasses.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(strings[1] + e.getMessage());
        } finally {
            IOTools.close(in);
        }
    }

    /**
     * A one-character input has its char XORed with octal 024 (0x14) before decoding. Other inputs
     * pass through unchanged.
     */
    private static char[] toXorChars(String var) {
        char[] buffer = var.toCharArray();
        if (buffer.length == 1) buffer[0] ^= '\024';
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
            // The key value cycles through five values by char index modulo 5. Each char is
            // replaced in place, and the result is interned.
            switch (var_index % 5) {
                case 0:
                    var_value = 3;
                    break;
                case 1:
                    var_value = 104;
                    break;
                case 2:
                    var_value = 61;
                    break;
                case 3:
                    var_value = 2;
                    break;
                default:
                    var_value = '\024';
            }
            result = (char) (result ^ var_value);
            var_array[index] = result;
        }
        return new String(charArray3).intern();
    }
}
