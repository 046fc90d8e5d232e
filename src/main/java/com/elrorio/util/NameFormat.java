package com.elrorio.util;

/** Lists a file by its name alone. */
public final class NameFormat implements FileInfoFormat {

    public String format(FileInfo file) {
        return file.getName();
    }

    public FileInfo parse(String info) {
        return new FileInfo(info, FileInfo.REGULAR, 0, 0L, "", "", 0L, true, true, false);
    }
}
