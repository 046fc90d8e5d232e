package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.FileInfo;
import com.elrorio.util.FileInfoFormat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Lists a file as a machine-readable line of facts (RFC 3659: type, size, modification time and
 * permissions, then the name).
 */
public final class FactsFormat implements FileInfoFormat {

    public String format(FileInfo file) {
        Assert.notNull(file);
        boolean directory = file.getType() == FileInfo.DIRECTORY;
        SimpleDateFormat time = new SimpleDateFormat("yyyyMMddHHmmss");
        time.setTimeZone(TimeZone.getTimeZone("UTC"));
        StringBuilder b = new StringBuilder();
        b.append("type=").append(directory ? "dir" : "file").append(';');
        b.append("size=").append(file.getLength()).append(';');
        b.append("modify=").append(time.format(new Date(file.getModificationTime()))).append(';');
        b.append("perm=");
        if (file.isReadable()) {
            b.append(directory ? "el" : "r");
        }
        if (file.isWritable()) {
            b.append(directory ? "cmfp" : "wadf");
        }
        b.append("; ").append(file.getName());
        return b.toString();
    }

    public FileInfo parse(String info) {
        throw new UnsupportedOperationException();
    }
}
