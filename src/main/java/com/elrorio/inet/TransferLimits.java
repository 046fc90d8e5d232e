/*
 * Holds optional per-session limits on file counts and byte totals for uploads and downloads, and
 * checks a proposed transfer against them. The count checks first ask the file's access
 * permissions whether the direction is allowed at all, then compare the caller's running count
 * with the limit; the byte checks compare a running byte total. Every failed check throws
 * LockException, and a null limit turns that check off.
 */
package com.elrorio.inet;

import com.elrorio.inet.vfs.VirtualFile;

public class TransferLimits {

    /**
     * All four limits are final and nullable; null means no limit for that measure.
     */
    private final Integer uploadCountLimit;
    private final Integer downloadCountLimit;
    private final Long uploadByteLimit;
    private final Long downloadByteLimit;
    private static final String[] strings = {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars(""))
    };

    public TransferLimits(Integer uploadCountLimit, Integer downloadCountLimit,
                          Long uploadByteLimit, Long downloadByteLimit) {
        this.uploadCountLimit = uploadCountLimit;
        this.downloadCountLimit = downloadCountLimit;
        this.uploadByteLimit = uploadByteLimit;
        this.downloadByteLimit = downloadByteLimit;
    }

    /**
     * The permission check comes first, so a file that forbids uploading is refused even when no
     * count limit is set.
     */
    public void checkUpload(VirtualFile virtualFile, int filesUploadedSession) throws LockException {
        if (!virtualFile.getAccessPermissions().isFileUploadingAllowed()) {
            throw new LockException();
        }

        // The limit counts files already uploaded, so limit 3 lets the call pass with counts 0, 1
        // and 2 and throws at 3; a limit of 0 refuses every upload.
        if (uploadCountLimit != null && filesUploadedSession >= uploadCountLimit) {
            throw new LockException();
        }
    }

    public void checkDownload(VirtualFile virtualFile, int filesDownloadedSession) throws LockException {
        if (!virtualFile.getAccessPermissions().isFileDownloadingAllowed()) {
            throw new LockException();
        }

        // Same rule as for uploads: with limit 2, counts 0 and 1 pass and 2 throws.
        if (downloadCountLimit != null && filesDownloadedSession >= downloadCountLimit) {
            throw new LockException();
        }
    }

    public void checkUploadBytes(long uploadedBytesLimit) throws LockException {
        // The argument is the bytes moved so far; reaching the limit exactly throws, e.g. limit
        // 1000 with 1000 bytes already uploaded.
        if (uploadByteLimit != null && uploadedBytesLimit >= uploadByteLimit) {
            throw new LockException();
        }
    }

    public void checkDownloadBytes(long downloadedBytesLimit) throws LockException {
        // Same threshold as for uploads: a total equal to or above the limit throws.
        if (downloadByteLimit != null && downloadedBytesLimit >= downloadByteLimit) {
            throw new LockException();
        }
    }

    @Override
    public String toString() {
        // Nulls print as "null" through StringBuilder.append, so unset limits are visible; the
        // fields come in the order upload bytes, download bytes, upload count, download count.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(strings[2]).append(uploadByteLimit);
        stringBuilder.append(strings[1]).append(downloadByteLimit);
        stringBuilder.append(strings[3]).append(uploadCountLimit);
        stringBuilder.append(strings[0]).append(downloadCountLimit);
        stringBuilder.append('}');
        return stringBuilder.toString();
    }

    /**
     * Copies the chars; a one-character input is XORed with the index-4 key of xorDecode.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x1b;
        }
        return chars;
    }

    /**
     * Each char is XORed with the key picked by i % 5 and the string is interned.
     */
    private static String xorDecode(char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            char c = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 59;
                    break;
                case 1:
                    key = 77;
                    break;
                case 2:
                    key = 71;
                    break;
                case 3:
                    key = 32;
                    break;
                default:
                    key = 27;
                    break;
            }
            chars[i] = (char) (c ^ key);
        }
        return new String(chars).intern();
    }
}
