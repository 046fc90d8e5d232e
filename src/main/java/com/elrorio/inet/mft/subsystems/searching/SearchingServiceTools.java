/*
 * Helpers for the searching service. They gather every existing non-directory entry under a
 * virtual file system by walking each root directory depth-first. They also build account-only or
 * group-only virtual file systems through a FileSystemFactory. The walk accumulates into one
 * shared collection that is passed down the recursion, so a caller gets a single flat result for
 * the whole tree. The class holds no state and cannot be instantiated.
 */
package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.inet.mft.subsystems.FileSystemFactory;
import com.elrorio.inet.mft.subsystems.Variables;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VfsPaths;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileSystem;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.FileInfo;

import java.util.Collection;
import java.util.Set;

public class SearchingServiceTools {

    /**
     * Starts one recursive walk per root returned by getDirectories and returns the combined Set.
     * A file reached twice is therefore kept once, as far as VirtualFile equality allows.
     */
    public static Collection<VirtualFile> listFiles(VirtualFileSystem vfs) throws Exception {
        Set<VirtualFile> files = CollectionTools.newSet();
        int guard = SearchingService.counter;
        VirtualFile[] roots = vfs.getDirectories();
        int count = roots.length;
        int index = 0;

        while (index < count) {
            VirtualFile root = roots[index];
            listFiles(root, vfs, files);
            ++index;
            if (guard != 0) {
                break;
            }
        }

        return files;
    }

    /**
     * Depth-first walk that adds results into the caller's collection instead of returning a new
     * one. Any exception from the VFS stops the whole walk and propagates.
     */
    public static void listFiles(VirtualFile directory, VirtualFileSystem vfs, Collection<VirtualFile> files) throws Exception {
        int guard = SearchingService.counter;
        FileInfo[] infos = vfs.listFiles(directory.getPath());
        int count = infos.length;
        int index = 0;

        while (index < count) {
            FileInfo fileInfo = infos[index];
            // The current and parent directory entries are skipped; following them would revisit
            // the same directory or climb upward, and the recursion would never end.
            if (!VfsPaths.getCurrentDirName().equals(fileInfo.getName()) && !VfsPaths.getParentDirName().equals(fileInfo.getName())) {
                // Each child is resolved again through the VFS from a path built off the parent.
                // Listed entries that no longer exist are dropped by the exists check below.
                VirtualFile vf = vfs.getFile(directory.createSuccessor(fileInfo.getName()).getPath());
                if (vf.exists()) {
                    // A directory is searched recursively and then skipped by continue, so on this
                    // path only non-directory entries reach the collection.
                    if (vf.isDirectory()) {
                        listFiles(vf, vfs, files);
                        if (guard == 0) {
                            ++index;
                            continue;
                        }
                    }
                    files.add(vf);
                }
            }

            ++index;
            if (guard != 0) {
                break;
            }
        }

    }

    /**
     * Account descriptors go in the first slot and an empty group array in the second. The path
     * filter comes from Variables.templateFilter with rootPath and sortBy.
     */
    public static VirtualFileSystem createAccountVFS(VirtualFileDescriptor[] accountVfs, String rootPath, String sortBy, FileSystemFactory fileSystemFactory) throws Exception {
        return fileSystemFactory.create(accountVfs, new VirtualFileDescriptor[0], "", "", Variables.templateFilter(rootPath, sortBy));
    }

    /**
     * Mirror of createAccountVFS: an empty account array first, and the group descriptors in the
     * second slot.
     */
    public static VirtualFileSystem createGroupVFS(VirtualFileDescriptor[] groupVfs, String rootPath, String sortBy, FileSystemFactory fileSystemFactory) throws Exception {
        return fileSystemFactory.create(new VirtualFileDescriptor[0], groupVfs, "", "", Variables.templateFilter(rootPath, sortBy));
    }

    /**
     * Private constructor; only the static helpers are meant to be used.
     */
    private SearchingServiceTools() {}
}
