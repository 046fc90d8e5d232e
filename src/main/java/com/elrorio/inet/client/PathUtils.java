package com.elrorio.inet.client;

/**
 * path utility class.
 */
public class PathUtils {
    public static final String SEPARATOR = "/";

    private static final String RELATIVE_PREFIX = xorDecode(toXorChars(""));
    private static final String CURRENT_DIR = ".";
    private static final String[] PARTS = {xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

    /**
     * Resolves path.
     *
     * @param basePath   base path
     * @param aItemName item name.
     * @return resolved file name.
     */
    public static String resolve(String basePath, String aItemName) {

        return isAbsolute(aItemName)
                ? aItemName
                : joinPath(basePath, aItemName);
    }

    /**
     * Extracts file name.
     *
     * @param wdir filename.
     * @return file name.
     */
    public static String getFileName(String wdir) {

        int i = wdir.lastIndexOf(SEPARATOR);
        return (i >= 0 && wdir.length() > i + 1)
                ? wdir.substring(i + 1)
                : wdir;
    }

    /**
     * Checks if path is absolute
     *
     * @param path file name.
     * @return <code>true</code> if file name is absolute, <code>false</code> otherwise.
     */
    private static boolean isAbsolute(String path) {

        boolean isAbsolute = path.startsWith(SEPARATOR);
        isAbsolute = isAbsolute || (path.length() > 0x1 && Character.isLetter(path.charAt(0x0)) && path.charAt(0x1) == ':');
        isAbsolute = isAbsolute || path.startsWith(PARTS[0x1]);
        isAbsolute = isAbsolute || path.indexOf(PARTS[0x0]) >= 0;

        boolean isRelative = path.startsWith(RELATIVE_PREFIX);
        isRelative = isRelative || path.startsWith(CURRENT_DIR);

        return !isRelative && isAbsolute;
    }

    /**
     * Removes prefix from the path.
     *
     * @param path   path.
     * @param prefix prefix to remove.
     * @return string path without prefix.
     */
    private static String stripPrefix(String path, String prefix) {

        String parent = path.substring(prefix.length());
        if (parent.startsWith(SEPARATOR)) {
            parent = parent.substring(SEPARATOR.length());
        }

        return parent;
    }

    /**
     * Joins resolved path using SEPARATOR.
     *
     * @param path path to join to.
     * @param name name to join.
     * @return joined resolved path.
     */
    private static String joinPath(String path, String name) {

        if (!path.endsWith(SEPARATOR)) {
            path += SEPARATOR;
        }

        return path + name;
    }

    /**
     * Decodes an embedded string.
     *
     * @param chars encoded chars
     * @return decoded string
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0, k, len = chars.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    k = '#';
                    break;
                case 1:
                    k = '$';
                    break;
                case 2:
                    k = 'd';
                    break;
                case 3:
                    k = '1';
                    break;
                default:
                    k = ' ';
            }
            chars[i] = (char)(chars[i] ^ k);
        }
        return new String(chars).intern();
    }

    /**
     * Converts an embedded string to chars, masking a single-character string.
     *
     * @param string embedded string
     * @return chars to decode
     */
    private static char[] toXorChars(String string) {
        int mask = ' ';    // char xor mask
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            char c = chars[0];
            c = (char)(c ^ mask);
            chars[0] = c;
        }
        return chars;
    }
}
