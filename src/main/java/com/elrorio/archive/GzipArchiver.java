package com.elrorio.archive;

import com.elrorio.util.IOTools;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

/**
 * Unpacks gzip files.
 */
public class GzipArchiver {

    /**
     * Unpacks the gzip file into the directory (made where missing), under the
     * file's name without its ".gz" (or ".gzip") ending.
     *
     * @return the file unpacked
     */
    public File extract(File archive, File directory) throws IOException {
        String name = archive.getName();
        String lower = name.toLowerCase();
        if (lower.endsWith(".gz")) {
            name = name.substring(0, name.length() - 3);
        } else if (lower.endsWith(".gzip")) {
            name = name.substring(0, name.length() - 5);
        }
        directory.mkdirs();
        File target = new File(directory, name);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new GZIPInputStream(new FileInputStream(archive));
            out = new FileOutputStream(target);
            IOTools.copy(in, out);
        } finally {
            IOTools.close(in);
            IOTools.close(out);
        }
        return target;
    }
}
