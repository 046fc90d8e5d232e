package com.elrorio.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

public final class FileTools {

    private FileTools() {
    }

    /** Creates the directory and its parents where missing. */
    public static void createDirectory(String path) throws IOException {
        createDirectory(new File(path));
    }

    /** Creates the directory and its parents where missing. */
    public static void createDirectory(File directory) throws IOException {
        if (!directory.isDirectory() && !directory.mkdirs()) throw new IOException(directory.getPath());
    }

    /**
     * Deletes a file or directory (with its content where recursive).
     *
     * @return whether it is gone
     */
    public static boolean delete(File file, boolean recursive) {
        if (recursive && file.isDirectory()) clearDirectory(file);
        return file.delete() || !file.exists();
    }

    /** Deletes the content of a directory. */
    public static void clearDirectory(File directory) {
        File[] files = directory.listFiles();
        if (files == null) return;
        for (File file : files) delete(file, true);
    }

    /** @return the last element of a path with '/' or '\' separators */
    public static String getDirectoryName(String path) {
        String trimmed = path;
        while (trimmed.length() > 1 && (trimmed.endsWith("/") || trimmed.endsWith("\\"))) {
            trimmed = trimmed.substring(0, trimmed.length() - 1);
        }
        int index = Math.max(trimmed.lastIndexOf('/'), trimmed.lastIndexOf('\\'));
        return index < 0 || trimmed.length() == 1 ? trimmed : trimmed.substring(index + 1);
    }

    /** @return the path of the file relative to the base directory, with '/' separators */
    public static String getRelativePath(File base, File file) throws IOException {
        return getRelativePath(base, file, true);
    }

    /**
     * @param slashes whether the path has '/' separators (true) or the platform's (false)
     * @return the path of the file relative to the base directory
     */
    public static String getRelativePath(File base, File file, boolean slashes) throws IOException {
        String relative = base.getCanonicalFile().toPath().relativize(file.getCanonicalFile().toPath()).toString();
        return slashes ? relative.replace(File.separatorChar, '/') : relative;
    }

    /** @return the paths of the files (not directories) within the directory and its subdirectories */
    public static Vector listFiles(File directory) {
        Vector<String> files = new Vector<String>();
        collect(directory, files, false);
        return files;
    }

    /** @return the paths of the empty directories within the directory and its subdirectories */
    public static Vector getEmptyDirList(File directory) {
        Vector<String> directories = new Vector<String>();
        collect(directory, directories, true);
        return directories;
    }

    /**
     * Reads the last records of a file.
     *
     * @param count     the number of records
     * @param delimiter the bytes that end each record
     * @return the last count records (without the final delimiter)
     */
    public static byte[] getTail(String path, int count, byte[] delimiter) throws IOException {
        RandomAccessFile file = new RandomAccessFile(path, "r");
        try {
            long end = file.length();
            if (endsWith(file, end, delimiter)) end -= delimiter.length;
            long start = end;
            int found = 0;
            while (start > 0) {
                if (start >= delimiter.length && endsWith(file, start, delimiter)) {
                    if (++found == count) break;
                    start -= delimiter.length;
                } else {
                    start--;
                }
            }
            byte[] tail = new byte[(int) (end - start)];
            file.seek(start);
            file.readFully(tail);
            return tail;
        } finally {
            IOTools.close(file);
        }
    }

    private static boolean endsWith(RandomAccessFile file, long end, byte[] delimiter) throws IOException {
        if (delimiter.length == 0 || end < delimiter.length) return false;
        byte[] bytes = new byte[delimiter.length];
        file.seek(end - delimiter.length);
        file.readFully(bytes);
        return java.util.Arrays.equals(bytes, delimiter);
    }

    private static void collect(File directory, Vector<String> paths, boolean emptyDirectories) {
        File[] files = directory.listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.isDirectory()) {
                String[] content = file.list();
                if (emptyDirectories && content != null && content.length == 0) paths.add(file.getPath());
                collect(file, paths, emptyDirectories);
            } else if (!emptyDirectories) {
                paths.add(file.getPath());
            }
        }
    }
}
