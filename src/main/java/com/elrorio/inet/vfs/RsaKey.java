package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.FileInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The virtual file system over the files mapped for an account; the first one is the root.
 */
public class RsaKey implements VirtualFileSystem {

    private final VirtualFile[] files;
    private VirtualFile workingDirectory;

    public RsaKey(Collection<VirtualFile> files) {
        Assert.notNull(files);
        Assert.isTrue(!files.isEmpty(), "");
        this.files = files.toArray(new VirtualFile[files.size()]);
        this.workingDirectory = this.files[0];
    }

    public synchronized VirtualFile getFile(String path) throws VfsException {
        String fullPath = VfsPaths.resolve(workingDirectory.getPath(), path);
        if (fullPath == null) throw new VfsException(path);
        VirtualFile mapping = findMapping(fullPath);
        if (mapping == null || mapping.isDenied()) throw new VfsException(fullPath);
        return mapping.createSuccessor(fullPath);
    }

    /**
     * @return the mapped file with the longest path that holds the path
     */
    private VirtualFile findMapping(String fullPath) {
        VirtualFile result = null;
        for (int i = 0; i < files.length; i++) {
            VirtualFile file = files[i];
            if ((file.includesPath(fullPath) || VfsPaths.isRootPath(file.getPath()))
                    && (result == null || file.getPath().length() > result.getPath().length())) {
                result = file;
            }
        }
        return result;
    }

    public FileInfo[] listFiles(String path) throws VfsException {
        return listFiles(path, new FileInfo.NullFilter());
    }

    /**
     * Lists the directory's files and the mapped files that stand directly in it.
     */
    public FileInfo[] listFiles(String path, FileInfo.Filter filter) throws VfsException {
        VirtualFile directory = getFile(path);
        List result = new ArrayList();
        List names = new ArrayList();
        if (directory.exists()) {
            try {
                FileInfo[] infos = directory.list(filter);
                for (int i = 0; i < infos.length; i++) {
                    result.add(infos[i]);
                    names.add(infos[i].getName());
                }
            } catch (IOException e) {
                throw new VfsException(e);
            }
        }
        for (int i = 0; i < files.length; i++) {
            VirtualFile file = files[i];
            if (file.isDenied() || VfsPaths.isRootPath(file.getPath())) continue;
            if (VfsPaths.resolve(VfsPaths.getEmptyPath(), VfsPaths.getParentPath(file.getPath()))
                    .equals(VfsPaths.resolve(VfsPaths.getEmptyPath(), directory.getPath()))
                    && !names.contains(file.getName())) {
                FileInfo info = file.asFileInfo();
                if (filter.accepts(info)) result.add(info);
            }
        }
        return (FileInfo[]) result.toArray(new FileInfo[result.size()]);
    }

    public synchronized VirtualFile getWorkingDirectory() {
        return workingDirectory;
    }

    public synchronized void changeDirectory(String path) throws VfsException {
        VirtualFile directory = getFile(path);
        if (!directory.isDirectory()) throw new VfsException(directory.getPath());
        workingDirectory = directory;
    }

    public VirtualFile getRootDirectory() {
        return files[0];
    }

    public VirtualFile[] getDirectories() {
        return (VirtualFile[]) files.clone();
    }
}
