package com.elrorio;

import com.elrorio.util.IOTools;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * Copies, moves and deletes local files and directories; deletions can be
 * limited to files older than a number of days.
 */
public class FileCopier {

    public static boolean flag;

    private static final long DAY = 24L * 60 * 60 * 1000;

    private final Vector listeners = new Vector();
    private boolean filterByAge;
    private int maxAge;

    public synchronized void addListener(FileCopierListener listener) {
        listeners.addElement(listener);
    }

    public void setFilterByAge(boolean filterByAge) {
        this.filterByAge = filterByAge;
    }

    /** @param maxAge age in days a file must exceed to be deleted while the age filter is on */
    public void setMaxAge(int maxAge) {
        this.maxAge = maxAge;
    }

    /** Copies a file to a file, or into a directory that exists. */
    public void copyFile(File source, File target) throws IOException {
        File dest = target.isDirectory() ? new File(target, source.getName()) : target;
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(source);
            out = new FileOutputStream(dest);
            IOTools.copy(in, out);
        } catch (IOException e) {
            fireError(source, dest);
            throw e;
        } finally {
            IOTools.close(in);
            IOTools.close(out);
        }
        dest.setLastModified(source.lastModified());
        fireStatus(dest);
    }

    public void copyFiles(File[] files, File targetDirectory) throws IOException {
        for (File file : files) {
            if (file.isDirectory()) {
                copyDirectory(file, targetDirectory, true);
            } else {
                copyFile(file, targetDirectory);
            }
        }
    }

    /**
     * Copies a directory's contents into the target directory, or the directory
     * itself (as a subdirectory of the target) when withDirectory is set.
     */
    public void copyDirectory(File source, File target, boolean withDirectory) throws IOException {
        File dest = withDirectory ? new File(target, source.getName()) : target;
        makeDirectory(dest);
        File[] children = list(source);
        for (File child : children) {
            if (child.isDirectory()) {
                copyDirectory(child, dest, true);
            } else {
                copyFile(child, new File(dest, child.getName()));
            }
        }
    }

    /** Moves a file or directory to a new name, or into a directory that exists. */
    public void move(File source, File target) throws IOException {
        File dest = target.isDirectory() ? new File(target, source.getName()) : target;
        if (source.renameTo(dest)) {
            fireStatus(dest);
            return;
        }
        if (source.isDirectory()) {
            copyDirectory(source, dest, false);
            deleteTree(source);
        } else {
            copyFile(source, dest);
            delete(source);
        }
    }

    public void moveFiles(File[] files, File targetDirectory) throws IOException {
        for (File file : files) {
            move(file, targetDirectory);
        }
    }

    /** Deletes a file (or an empty directory), unless the age filter keeps it. */
    public void delete(File file) throws IOException {
        if (!isOldEnough(file)) {
            return;
        }
        if (!file.delete()) {
            fireFailed(file);
            throw new IOException(file.getAbsolutePath());
        }
        fireStatus(file);
    }

    /** Deletes the files in a directory (the current one when null) whose names match a * and ? pattern. */
    public void deleteFiles(File directory, String pattern) throws IOException {
        File dir = directory != null ? directory : new File(".");
        Pattern regex = Pattern.compile(toRegex(pattern));
        for (File file : list(dir)) {
            if (file.isFile() && regex.matcher(file.getName()).matches()) {
                delete(file);
            }
        }
    }

    /** Deletes a directory with its contents. */
    public void deleteDirectory(File directory) throws IOException {
        deleteContents(directory);
        if (list(directory).length == 0) {
            delete(directory);
        }
    }

    /** Deletes what a directory holds, leaving the directory. */
    public void deleteContents(File directory) throws IOException {
        for (File file : list(directory)) {
            if (file.isDirectory()) {
                deleteDirectory(file);
            } else {
                delete(file);
            }
        }
    }

    private void deleteTree(File directory) throws IOException {
        for (File file : list(directory)) {
            if (file.isDirectory()) {
                deleteTree(file);
            } else if (!file.delete()) {
                fireFailed(file);
                throw new IOException(file.getAbsolutePath());
            }
        }
        if (!directory.delete()) {
            fireFailed(directory);
            throw new IOException(directory.getAbsolutePath());
        }
    }

    private boolean isOldEnough(File file) {
        return !filterByAge || file.isDirectory()
                || System.currentTimeMillis() - file.lastModified() > maxAge * DAY;
    }

    private void makeDirectory(File dir) throws IOException {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            fireFailed(dir);
            throw new IOException(dir.getAbsolutePath());
        }
    }

    private static File[] list(File dir) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) {
            throw new IOException(dir.getAbsolutePath());
        }
        return files;
    }

    private static String toRegex(String pattern) {
        StringBuilder sb = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            if (c == '*') {
                sb.append(".*");
            } else if (c == '?') {
                sb.append('.');
            } else {
                sb.append(Pattern.quote(String.valueOf(c)));
            }
        }
        return sb.toString();
    }

    private Object[] listenerArray() {
        synchronized (this) {
            return listeners.toArray();
        }
    }

    private void fireStatus(File file) {
        MessageEvent event = new MessageEvent(this, file.getAbsolutePath());
        for (Object l : listenerArray()) {
            ((FileCopierListener) l).onStatus(event);
        }
    }

    private void fireFailed(File file) {
        FileTransferFailedEvent event = new FileTransferFailedEvent(file, null);
        for (Object l : listenerArray()) {
            ((FileCopierListener) l).onTransferFailed(event);
        }
    }

    private void fireError(File source, File target) {
        FileTransferErrorEvent event = new FileTransferErrorEvent(source, target);
        for (Object l : listenerArray()) {
            ((FileCopierListener) l).onTransferError(event);
        }
    }
}
