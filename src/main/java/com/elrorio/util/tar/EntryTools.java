/*
 * Builds tar entries from the file system. entryForFile turns one File into a DirectoryEntry or a
 * FileEntry with fixed permissions, zero ids and empty owner names. entriesForFile walks a tree
 * depth-first, listing each directory before its children, and places each child under its
 * parent's path.
 */
package com.elrorio.util.tar;

import com.elrorio.util.CollectionTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collection;

public class EntryTools {
    
    public static Collection<Entry> entriesForFile(
        File file,
        String parentPath
    ) throws IOException {
        // The flag is read once per call. When it is true, only the first child of each directory
        // is visited.
        boolean flag = FileEntry.flag;
        Collection<Entry> entries = CollectionTools.newLinkedList();
        
        Entry entry = entryForFile(file, parentPath);
        entries.add(entry);
        
        if (!file.isDirectory()) {
            return entries;
        }
        
        // Children come in whatever order listFiles returns them, and the recursion passes the
        // parent entry's joined path down.
        for (File childFile : file.listFiles()) {
            entries.addAll(entriesForFile(childFile, entry.getPath()));
            if (flag) {
                break;
            }
        }
        
        return entries;
    }
    
    public static Entry entryForFile(File file, String parentPath) throws IOException {
        String path;
        // Joins the paths like this: a parent of "" gives "a.txt", a parent of "dir/" gives
        // "dir/a.txt", and a parent of "dir" gives "dir/a.txt".
        if (parentPath.length() == 0 ) {
            path = file.getName();
        } else if (parentPath.endsWith("/") ){
            path = parentPath + file.getName();
        } else {
            path = parentPath + "/" + file.getName();
        }

        if (file.isDirectory()) {
            return new DirectoryEntry(
                path,
                511, // octal 0777
                0,
                "",
                0,
                "",
                file.lastModified()
            );
        }

        // A FileInputStream is opened here for every file, so the caller must later call
        // closeInputStream on each entry. The size is the file length at this moment.
        return new FileEntry(
            path,
            438, // octal 0666
            0,
            "",
            0,
            "",
            file.lastModified(),
            file.length(),
            new FileInputStream(file)
        );
    }
    
    private EntryTools() { /*empty*/ }
}
