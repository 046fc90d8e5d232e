/*
 * Holds option-name string constants. Each constant is built at class initialization by passing a
 * literal through toXorChars and then xorDecode, so the decoding runs once per class load and
 * callers only ever see the finished strings. Because xorDecode interns its result, each constant
 * is the same instance as any other interned string with equal contents.
 */
package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.inet.vfs.VfsConstants;

/**
 * Helper class for holding static constants
 */
public class HttpOptions extends VfsConstants {

    public static final String UPLOAD_FORMS = xorDecode(toXorChars(""));
    public static final String USE_FLASH_UPLOAD_COMPONENT = xorDecode(toXorChars(""));
    public static final String SHOW_TRANSFER_TYPE_OPT = xorDecode(toXorChars(""));
    public static final String SHOW_SEARCH = xorDecode(toXorChars(""));
    public static final String SHOW_BUTTONS_SHORTCUT = xorDecode(toXorChars(""));
    public static final String SHOW_ACCOUNT_LINK = xorDecode(toXorChars(""));
    public static final String DOCUMENT_VIEWER_ENABLED = xorDecode(toXorChars(""));
    public static final String REDIRECTION_URL = xorDecode(toXorChars(""));
    public static final String CONNECTION_TIMEOUT = xorDecode(toXorChars(""));
    public static final String SHOW_LOGIN_INFO = xorDecode(toXorChars(""));

    /**
     * A one-character input has its single char XORed with 0xf before xorDecode runs. Longer or
     * empty inputs pass through unchanged. toCharArray returns a new array, so the in-place
     * changes never touch the literal.
     */
    private static char[] toXorChars(String var) {
        char[] buffer = var.toCharArray();
        if (buffer.length == 1) buffer[0] ^= 0xf;
        return buffer;
    }

    // Decodes an obfuscated string constant with a repeating 5-value XOR key.
    private static String xorDecode(char[] var) {
        // Each char is XORed with one of five key values, chosen by its index modulo 5, and
        // written back into the same array. For example, index 7 gives 7 % 5 = 2, so the case 2
        // value is used.
        int var_length = var.length;
        char[] charArray3 = var;
        for (int var_index = 0; var_length > var_index; var_index++) {
            char[] var_array = charArray3;
            int index = var_index;
            char result = var_array[index];
            int var_value;
            switch (var_index % 5) {
                case 0:
                    var_value = 35;
                    break;
                case 1:
                    var_value = 115;
                    break;
                case 2:
                    var_value = 11;
                    break;
                case 3:
                    var_value = 73;
                    break;
                default:
                    var_value = 15;
                    break;
            }
            result = (char) (result ^ var_value);
            var_array[index] = result;
        }
        return new String(charArray3).intern();
    }
}
