package com.elrorio.inet.mft.resources;

import com.elrorio.RemoteFileInfo;
import com.elrorio.RemoteSession;
import com.elrorio.inet.vfs.AbstractVirtualFile;
import com.elrorio.inet.vfs.VfsPaths;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.FileInfo;
import com.elrorio.util.Visitable;
import com.elrorio.util.resources.ResourcePool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

/**
 * A file of a remote resource (an FTP, SFTP or WebDAV server) mapped into a user's virtual file
 * system. Each operation takes a session with the server from the domain's resource pool and
 * gives it back; paths on the server are relative to the directory the session starts in.
 */
public final class RemoteFile extends AbstractVirtualFile<RemoteFile.Visitor> {

    /** An operation on remote files. */
    public interface Visitor extends Visitable.VisitorBase {
        Object visitRemoteFile(RemoteFile file) throws Visitable.VisitorException;
    }

    private final VirtualRemoteFileDescriptor descriptor;
    private final RemoteResourceDescriptor resource;
    private final ResourcePool pool;
    /** The path on the server; empty for the resource's root. */
    private final String remotePath;

    public RemoteFile(VirtualRemoteFileDescriptor descriptor, RemoteResourceDescriptor resource, ResourcePool pool,
                      String remotePath) {
        super(descriptor);
        this.descriptor = descriptor;
        this.resource = resource;
        this.pool = pool;
        this.remotePath = remotePath;
    }

    public Object accept(Visitor visitor) throws Visitable.VisitorException {
        return visitor.visitRemoteFile(this);
    }

    public VirtualFile createSuccessor(String relativePath) {
        String resolved = VfsPaths.resolve(path, relativePath);
        if (path.equals(resolved)) {
            return this;
        }
        String rest = resolved.substring(path.length());
        while (rest.startsWith(VfsPaths.getSeparator())) {
            rest = rest.substring(1);
        }
        VirtualRemoteFileDescriptor successor = descriptor.copy();
        successor.setPath(resolved);
        return new RemoteFile(successor, resource, pool, remotePath.length() == 0 ? rest : remotePath + '/' + rest);
    }

    public boolean isDirectory() {
        RemoteFileInfo info = find();
        return remotePath.length() == 0 || info != null && info.isDirectory();
    }

    public boolean exists() {
        return remotePath.length() == 0 || find() != null;
    }

    public long getLength() {
        try {
            return isDirectory() ? 0L : perform(session -> session.getFileSize(remotePath));
        } catch (IOException e) {
            return 0L;
        }
    }

    public long getModificationTime() {
        try {
            Date time = perform(session -> session.getFileTimestamp(remotePath));
            return time != null ? time.getTime() : 0L;
        } catch (IOException e) {
            return 0L;
        }
    }

    public void setModificationTime(long time) throws IOException {
        throw new IOException(resource.getHost() + ':' + remotePath);
    }

    public VirtualFile createUniqueFile(String prefix) throws IOException {
        for (int i = 0; ; i++) {
            VirtualFile file = createSuccessor(prefix + Long.toString(System.currentTimeMillis() + i, 36));
            if (!file.exists()) {
                return file;
            }
        }
    }

    public void delete(boolean recursive) throws IOException {
        if (!exists()) {
            return;
        }
        boolean directory = isDirectory();
        if (directory && !accessPermissions.isDirectoryDeletionAllowed()
                || !directory && !accessPermissions.isFileDeletionAllowed()) {
            throw new SecurityException();
        }
        if (directory && recursive) {
            for (FileInfo child : list()) {
                createSuccessor(child.getName()).delete(true);
            }
        }
        perform(session -> {
            if (directory) {
                session.deleteDir(remotePath);
            } else {
                session.deleteFile(remotePath);
            }
            return null;
        });
    }

    public void createDirectory() throws IOException {
        if (exists()) {
            if (!isDirectory()) {
                throw new IOException(resource.getHost() + ':' + remotePath);
            }
            return;
        }
        if (!accessPermissions.isDirectoryMakingAllowed()) {
            throw new SecurityException();
        }
        perform(session -> {
            session.makeDirectory(remotePath);
            return null;
        });
    }

    public void rename(VirtualFile destination) throws IOException {
        if (!(destination instanceof RemoteFile) || ((RemoteFile) destination).resource != resource) {
            throw new IOException(resource.getHost() + ':' + remotePath);
        }
        perform(session -> {
            session.rename(remotePath, ((RemoteFile) destination).remotePath);
            return null;
        });
    }

    public FileInfo[] list() throws IOException {
        return list(new FileInfo.NullFilter());
    }

    public FileInfo[] list(FileInfo.Filter filter) throws IOException {
        List<FileInfo> infos = new ArrayList<>();
        for (RemoteFileInfo entry : listEntries()) {
            FileInfo info = ((RemoteFile) createSuccessor(entry.getFilename())).toFileInfo(entry.isDirectory());
            if (filter.accepts(info)) {
                infos.add(info);
            }
        }
        return infos.toArray(new FileInfo[infos.size()]);
    }

    public InputStream getInputStream(long offset) throws IOException {
        File local = download();
        InputStream in = new FilterInputStream(new FileInputStream(local)) {
            public void close() throws IOException {
                try {
                    super.close();
                } finally {
                    local.delete();
                }
            }
        };
        if (in.skip(offset) < offset) {
            in.close();
            throw new IOException(remotePath + '@' + offset);
        }
        return in;
    }

    public OutputStream getOutputStream(long offset) throws IOException {
        File local = offset > 0 ? download() : File.createTempFile("remote", null);
        try (java.io.RandomAccessFile file = new java.io.RandomAccessFile(local, "rw")) {
            file.setLength(offset);
        }
        return new FilterOutputStream(new FileOutputStream(local, true)) {
            public void write(byte[] bytes, int offset, int length) throws IOException {
                out.write(bytes, offset, length);
            }

            public void close() throws IOException {
                try {
                    super.close();
                    perform(session -> {
                        session.upload(local, remotePath);
                        return null;
                    });
                } finally {
                    local.delete();
                }
            }
        };
    }

    public FileInfo asFileInfo() {
        return toFileInfo(isDirectory());
    }

    private FileInfo toFileInfo(boolean directory) {
        return new FileInfo(getName(), directory ? 'd' : '-', directory ? 3 : 1, directory ? 0L : getLength(), "", "",
                getModificationTime(), true, true, true);
    }

    private File download() throws IOException {
        File local = File.createTempFile("remote", null);
        try {
            perform(session -> {
                session.download(remotePath, local);
                return null;
            });
        } catch (IOException e) {
            local.delete();
            throw e;
        }
        return local;
    }

    private RemoteFileInfo findIn(List<RemoteFileInfo> entries) {
        String name = remotePath.substring(remotePath.lastIndexOf('/') + 1);
        for (RemoteFileInfo entry : entries) {
            if (name.equals(entry.getFilename())) {
                return entry;
            }
        }
        return null;
    }

    /** @return the entry of this file in its directory's listing, or null where there is none */
    private RemoteFileInfo find() {
        if (remotePath.length() == 0) {
            return null;
        }
        int slash = remotePath.lastIndexOf('/');
        try {
            return findIn(listDirectory(slash < 0 ? "" : remotePath.substring(0, slash)));
        } catch (IOException e) {
            return null;
        }
    }

    private List<RemoteFileInfo> listEntries() throws IOException {
        return listDirectory(remotePath);
    }

    private List<RemoteFileInfo> listDirectory(String directory) throws IOException {
        return perform(session -> {
            String start = session.getDirectory();
            List<RemoteFileInfo> entries = new ArrayList<>();
            try {
                if (directory.length() > 0) {
                    session.setDirectory(directory);
                }
                for (Enumeration e = session.getDirListing(); e.hasMoreElements(); ) {
                    entries.add((RemoteFileInfo) e.nextElement());
                }
            } finally {
                session.setDirectory(start);
            }
            return entries;
        });
    }

    private <T> T perform(Operation<T> operation) throws IOException {
        FileTransferResource transfer = null;
        try {
            transfer = (FileTransferResource) pool.acquire(resource);
            return operation.run(transfer.asTransfer());
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e.getMessage(), e);
        } finally {
            if (transfer != null) {
                pool.release(transfer);
            }
        }
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof RemoteFile && path.equals(((RemoteFile) other).path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    private interface Operation<T> {
        T run(RemoteSession session) throws Exception;
    }
}
