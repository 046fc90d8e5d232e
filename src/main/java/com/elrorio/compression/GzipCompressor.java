package com.elrorio.compression;

import com.elrorio.util.IOTools;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Compresses files with gzip.
 */
public class GzipCompressor {

    /** Compresses the file into a file of its name with ".gz" added, beside it. */
    public void compress(File source) throws IOException {
        compress(source, new File(source.getAbsoluteFile().getParentFile(), source.getName() + ".gz"));
    }

    /** Compresses the file into the target file, or into a directory that exists (with ".gz" added). */
    public void compress(File source, File target) throws IOException {
        File dest = target.isDirectory() ? new File(target, source.getName() + ".gz") : target;
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(source);
            out = new GZIPOutputStream(new FileOutputStream(dest));
            IOTools.copy(in, out);
        } finally {
            IOTools.close(in);
            IOTools.close(out);
        }
    }
}
