package com.elrorio.archive;

import com.elrorio.util.IOTools;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Makes and unpacks zip archives of files and directories.
 */
public class ZipArchiver {

    /** Zips a file or directory into a file of its name with ".zip" added, beside it. */
    public void zip(File source) throws IOException {
        zip(source, new File(source.getAbsoluteFile().getParentFile(), source.getName() + ".zip"));
    }

    /** Zips a file or a directory (with its contents, under its own name) into the archive. */
    public void zip(File source, File archive) throws IOException {
        Vector files = new Vector();
        files.add(source);
        archive(archive, files);
    }

    /** Zips the given files and directories (each under its own name) into the archive. */
    public void archive(File archive, Vector files) throws IOException {
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(archive));
        try {
            for (Object file : files) {
                add(out, (File) file, ((File) file).getName());
            }
        } finally {
            IOTools.close(out);
        }
    }

    /** Unpacks the archive into the directory (made where missing). */
    public void unzip(File archive, File directory) throws IOException {
        ZipFile zip = new ZipFile(archive);
        try {
            for (Enumeration e = zip.entries(); e.hasMoreElements();) {
                ZipEntry entry = (ZipEntry) e.nextElement();
                File target = new File(directory, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                InputStream in = zip.getInputStream(entry);
                OutputStream out = null;
                try {
                    out = new FileOutputStream(target);
                    IOTools.copy(in, out);
                } finally {
                    IOTools.close(in);
                    IOTools.close(out);
                }
                if (entry.getTime() > 0) {
                    target.setLastModified(entry.getTime());
                }
            }
        } finally {
            zip.close();
        }
    }

    private void add(ZipOutputStream out, File file, String name) throws IOException {
        if (file.isDirectory()) {
            out.putNextEntry(new ZipEntry(name + "/"));
            out.closeEntry();
            File[] children = file.listFiles();
            if (children == null) {
                throw new IOException(file.getAbsolutePath());
            }
            for (File child : children) {
                add(out, child, name + "/" + child.getName());
            }
            return;
        }
        ZipEntry entry = new ZipEntry(name);
        entry.setTime(file.lastModified());
        out.putNextEntry(entry);
        InputStream in = new FileInputStream(file);
        try {
            IOTools.copy(in, out);
        } finally {
            IOTools.close(in);
        }
        out.closeEntry();
    }
}
