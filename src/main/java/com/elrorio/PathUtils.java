/*
 * Static helpers for path text and Vectors of FileEntry. They split comma lists, turn separators
 * into "/", cut paths into base name and parent, and filter or prune entry lists. filterOut uses
 * containsMatch, which uses FileEntry.equalsByMode, to take a set difference between two listings.
 * The suppressed flag is shared with FileEntry, and each loop reads it before it starts. The
 * synchronized methods lock the PathUtils class, so they exclude one another across threads.
 */
package com.elrorio;

import java.util.Arrays;
import java.util.Vector;

public class PathUtils {
    public static boolean suppressed;
    private static final String[] separators;

    /**
     * Splits on commas and trims each part: "a.txt, .log" gives ["a.txt", ".log"]. String.split
     * drops trailing empty parts, so "a," gives ["a"].
     */
    public static String[] splitCommaList(String list) {
        boolean stop = suppressed;
        String[] temp = list.split(",");
        String[] result = new String[temp.length];
        int i = 0;
        while (i < temp.length) {
            result[i] = temp[i].trim();
            i++;
            if (stop) {
                break;
            }
        }
        return result;
    }

    /**
     * Both separators entries are regular expressions for replaceAll, and every match becomes "/".
     * A null path throws NullPointerException when the String is copied.
     */
    public static synchronized String normalizeSlashes(String path) {
        String modSlash = separators[0];
        String modSlash2 = separators[1];
        String normalized = new String(path);
        return normalized.replaceAll(modSlash, "/").replaceAll(modSlash2, "/");
    }

    /**
     * Linear scan that returns true at the first element equalsByMode accepts.
     */
    private static boolean containsMatch(Vector files, FileEntry entry, int mode) {
        boolean stop = suppressed;
        int i = 0;
        while (i < files.size()) {
            if (entry.equalsByMode(files.elementAt(i), mode)) {
                return true;
            }
            i++;
            if (stop) {
                break;
            }
        }
        return false;
    }

    /**
     * Returns, in b's order, the entries of b that have no match in a under mode. With mode 1, a
     * file whose size changed is kept. The cost grows with a.size() times b.size(), and neither
     * input is modified.
     */
    public static Vector filterOut(Vector a, Vector b, int mode) {
        boolean stop = suppressed;
        Vector result = new Vector();
        int i = 0;
        while (true) {
            if (i < b.size()) {
                FileEntry entry = (FileEntry) b.elementAt(i);
                if (!containsMatch(a, entry, mode)) {
                    result.add(entry);
                }
                i++;
                if (stop) {
                    break;
                }
            } else {
                break;
            }
        }
        return result;
    }

    /**
     * Sorts the given array in place with FileComparator and returns that same array.
     */
    public static Object[] sortArray(Object[] data) {
        Arrays.sort(data, new FileComparator());
        return data;
    }

    /**
     * With removeMatchesFlag true it removes files that match a suffix; with false it removes
     * files that match none, keeping only the matches. Directories are never removed, and a null
     * or blank list leaves the Vector unchanged.
     */
    public static synchronized void removeBySuffix(Vector fileList, boolean removeMatchesFlag, String suffixList) {
        boolean stop = suppressed;
        if (suffixList == null || suffixList.trim().length() == 0) {
            return;
        }
        // Walks from the end so that removing an element never shifts one that has not been
        // visited yet.
        int i = fileList.size() - 1;
        while (true) {
            if (i < 0) {
                return;
            }
            FileEntry entry = (FileEntry) fileList.elementAt(i);
            if (!entry.isDirectoryEntry()) {
                boolean removeMatch = !removeMatchesFlag;
                if (entry.matchesAnySuffix(suffixList)) {
                    removeMatch = removeMatchesFlag;
                }
                if (removeMatch) {
                    fileList.remove(entry);
                }
            }
            i--;
            if (stop) {
                return;
            }
        }
    }

    /**
     * Returns a new Vector of the non-directory entries in their original order.
     */
    public static synchronized Vector filesOnly(Vector a) {
        boolean stop = suppressed;
        Vector files = new Vector();
        int i = 0;
        while (i < a.size()) {
            FileEntry entry = (FileEntry) a.elementAt(i);
            if (!entry.isDirectoryEntry()) {
                files.add(entry);
            }
            i++;
            if (stop) {
                break;
            }
        }
        return files;
    }

    /**
     * "a/b/c.txt" gives "c.txt"; with no slash, lastIndexOf returns -1, so the whole string comes
     * back.
     */
    public static synchronized String baseName(String path) {
        return path.substring(path.lastIndexOf("/") + 1);
    }

    /**
     * "a/b/c.txt" gives "a/b". A path with no slash, or whose only slash is at index 0 such as
     * "/x", gives "".
     */
    public static synchronized String parentPath(String path) {
        return path.lastIndexOf("/") < 1 ? "" : path.substring(0, path.lastIndexOf("/"));
    }

    private static char[] decodeChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x8);
        }
        return chars;
    }

    /**
     * XORs each character with a key picked by index modulo 5 and interns the result.
     */
    private static String decodeString(char[] chars) {
        int i = 0;
        while (chars.length > i) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 0x50 : i % 5 == 1 ? 0x50 : i % 5 == 2 ? 0x4 : i % 5 == 3 ? 0x18 : 0x8));
            i++;
        }
        return new String(chars).intern();
    }

    static {
        separators = new String[]{decodeString(decodeChars("")), decodeString(decodeChars(""))};
    }
}
