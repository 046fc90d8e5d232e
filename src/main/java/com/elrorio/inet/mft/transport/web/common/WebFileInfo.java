/*
 * An immutable listing entry holding a name, path, size, modification time and directory flag,
 * copied from either a VirtualFile or a FileInfo. Its comparators first put directories ahead of
 * files through compareKind and only then compare name, size or time. As a result, sorted listings
 * never interleave directories and files.
 */
package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.FileInfo;

import java.util.Comparator;

public class WebFileInfo {
    private final String name;
    private final String path;
    private final long size;
    private final long time;
    private final boolean directory;

    public WebFileInfo(VirtualFile virtualFile) {
        this.name = virtualFile.getName();
        this.path = virtualFile.getPath();
        this.size = virtualFile.getLength();
        this.time = virtualFile.getModificationTime();
        this.directory = virtualFile.isDirectory();
    }

    public WebFileInfo(FileInfo fileInfo) {
        this.name = fileInfo.getName();
        this.path = fileInfo.getName();
        this.size = fileInfo.getLength();
        this.time = fileInfo.getModificationTime();
        // A FileInfo type of 'd' marks a directory; every other type counts as a file.
        this.directory = fileInfo.getType() == 'd';
    }

    public String getName() {
        return this.name;
    }

    public String getPath() {
        return this.path;
    }

    public String getCssClass() {
        // Derived from the name on every call rather than stored.
        return MimeType2Css.getCssClass(this.getName());
    }

    public long getSize() {
        return this.size;
    }

    public long getTime() {
        return this.time;
    }

    public boolean isDirectory() {
        return this.directory;
    }

    /** Orders directories before files, each by name. */
    public static class FilenameComparator implements Comparator<WebFileInfo> {
        public int compare(WebFileInfo a, WebFileInfo b) {
            int kind = compareKind(a, b);
            // Names are compared ignoring case, so "readme" and "README" tie with 0.
            return kind != 0 ? kind : a.getName().compareToIgnoreCase(b.getName());
        }
    }

    /** Orders directories before files, each by size. */
    public static class FileSizeComparator implements Comparator<WebFileInfo> {
        public int compare(WebFileInfo a, WebFileInfo b) {
            int kind = compareKind(a, b);
            // Sorts ascending, smaller files first. Long.compare avoids the overflow that
            // subtracting two sizes could hit.
            return kind != 0 ? kind : Long.compare(a.getSize(), b.getSize());
        }
    }

    /** Orders directories before files, each by modification time. */
    public static class FileDateComparator implements Comparator<WebFileInfo> {
        public int compare(WebFileInfo a, WebFileInfo b) {
            int kind = compareKind(a, b);
            return kind != 0 ? kind : Long.compare(a.getTime(), b.getTime());
        }
    }

    private static int compareKind(WebFileInfo a, WebFileInfo b) {
        // Negative when only a is a directory, positive when only b is, and zero when both or
        // neither are. So a directory "z" sorts before a file "a".
        return a.isDirectory() == b.isDirectory() ? 0 : (a.isDirectory() ? -1 : 1);
    }
}
