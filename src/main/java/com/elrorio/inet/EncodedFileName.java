package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.FileInfo;
import com.elrorio.util.StringTools;
import com.elrorio.util.UnixFormat;

/**
 * A file name and its formatted listing line, both kept in encoded form, together with the file information.
 */
public class EncodedFileName {
    private final byte[]         nameBytes;
    private final byte[]         formatBytes;
    private final FileAttributes fileInfo;

    /**
     * @param name        the file name.
     * @param formatBytes the formatted listing line.
     * @param fileInfo    file information object.
     * @see FileAttributes
     */
    public EncodedFileName(byte[] name, byte[] formatBytes, FileAttributes fileInfo) {
        Assert.notNull(name);
        this.nameBytes = name;

        Assert.notNull(formatBytes);
        this.formatBytes = formatBytes;

        Assert.notNull(fileInfo);
        this.fileInfo = fileInfo;
    }

    /**
     * @param name     the file name.
     * @param format   the formatted listing line.
     * @param fileInfo file information object.
     * @see FileAttributes
     */
    public EncodedFileName(String name, String format, FileAttributes fileInfo) {
        this.nameBytes = StringTools.encode(name, strings[3]);
        this.formatBytes = StringTools.encode(format, strings[3]);

        Assert.notNull(fileInfo);
        this.fileInfo = fileInfo;
    }

    /**
     * @param info file information object.
     */
    public EncodedFileName(FileInfo info) {
        this(info.getName(), new UnixFormat().format(info), new FileAttributes(info));
    }

    public byte[] getNameBytes() {
        return nameBytes;
    }

    public String getName() {
        return StringTools.decode(nameBytes, strings[3]);
    }

    public byte[] getFormatBytes() {
        return formatBytes;
    }

    public String getFormat() {
        return StringTools.decode(formatBytes, strings[3]);
    }

    public FileAttributes getFileInfo() {
        return fileInfo;
    }

    @Override
    public String toString() {
        return strings[1] + getName() + strings[2] + getFormat() + strings[0] + fileInfo;
    }



    private static final String[] strings = {decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars(""))};
    private static char[] decodeChars(String s) {
        char[] data = s.toCharArray();
        if (data.length == 1) data[0] ^= (char) 115;
        return data;
    }

    private static String decodeString(char[] data) {
        for (int i = 0; data.length > i; i++)
            data[i] ^= (char) (i % 5 == 0 ? 30 : (i % 5 == 1 ? 'i' : (i % 5 == 2 ? '|' :
                    (i % 5 == 3 ? '1' : 's')
            )));
        return new String(data).intern();
    }
}
