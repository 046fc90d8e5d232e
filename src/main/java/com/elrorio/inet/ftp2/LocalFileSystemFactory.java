package com.elrorio.inet.ftp2;

import com.elrorio.inet.client.ProtocolException;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFileAttributes;
import java.nio.file.attribute.PosixFilePermission;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * The local file system as a {@link FileSystem2}: the side a transfer client reads uploads from and
 * writes downloads to.
 */
public final class LocalFileSystemFactory implements FileSystem2 {

    private static final LocalFileSystemFactory INSTANCE = new LocalFileSystemFactory();

    private LocalFileSystemFactory() {
    }

    public static FileSystem2 getInstance() {
        return INSTANCE;
    }

    public Data2 getFile(String path) {
        return new LocalFile(new File(path));
    }

    public Data2 getChild(Data2 parent, String name) {
        return new LocalFile(new File(parent.getPath(), name));
    }

    public boolean isClosed() {
        return false;
    }

    public void close() {
    }

    /** A file of the local file system. */
    static final class LocalFile implements Data2 {

        private final File file;

        LocalFile(File file) {
            this.file = file;
        }

        public String getName() {
            return file.getName();
        }

        public String getPath() {
            return file.getPath();
        }

        public Data2 getParent() {
            File parent = file.getAbsoluteFile().getParentFile();
            return parent == null ? null : new LocalFile(parent);
        }

        public FileType getKind() throws ProtocolException {
            Path path = file.toPath();
            if (Files.isSymbolicLink(path)) {
                return FileType.SYMLINK;
            }
            if (file.isDirectory()) {
                return FileType.DIRECTORY;
            }
            if (Files.isRegularFile(path)) {
                return FileType.FILE;
            }
            return FileType.UNKNOWN;
        }

        public boolean isDirectory() {
            return file.isDirectory();
        }

        public long getSize() {
            return file.length();
        }

        public String getOwner() throws ProtocolException {
            try {
                return Files.getOwner(file.toPath()).getName();
            } catch (IOException | UnsupportedOperationException e) {
                throw failure(e);
            }
        }

        public void setOwner(String owner) throws ProtocolException {
            try {
                Path path = file.toPath();
                Files.setOwner(path, path.getFileSystem().getUserPrincipalLookupService().lookupPrincipalByName(owner));
            } catch (IOException | UnsupportedOperationException e) {
                throw failure(e);
            }
        }

        public String getGroup() throws ProtocolException {
            return posix().group().getName();
        }

        public void setGroup(String group) throws ProtocolException {
            try {
                Path path = file.toPath();
                Files.getFileAttributeView(path, java.nio.file.attribute.PosixFileAttributeView.class)
                    .setGroup(path.getFileSystem().getUserPrincipalLookupService().lookupPrincipalByGroupName(group));
            } catch (IOException | UnsupportedOperationException | NullPointerException e) {
                throw failure(e);
            }
        }

        public StatusLine getMode() throws ProtocolException {
            Set perms = posix().permissions();
            return new StatusLine(getKind(),
                digit(perms, PosixFilePermission.OWNER_READ, PosixFilePermission.OWNER_WRITE, PosixFilePermission.OWNER_EXECUTE),
                digit(perms, PosixFilePermission.GROUP_READ, PosixFilePermission.GROUP_WRITE, PosixFilePermission.GROUP_EXECUTE),
                digit(perms, PosixFilePermission.OTHERS_READ, PosixFilePermission.OTHERS_WRITE, PosixFilePermission.OTHERS_EXECUTE));
        }

        public String getModeString() throws ProtocolException {
            return getMode().toString();
        }

        public void setMode(StatusLine mode) throws ProtocolException {
            PosixFilePermission[] all = PosixFilePermission.values();
            Set perms = new java.util.HashSet();
            int bits = mode.getPermissions();
            for (int i = 0; i < all.length; i++) {
                if ((bits & (0400 >> i)) != 0) {
                    perms.add(all[i]);
                }
            }
            try {
                Files.setPosixFilePermissions(file.toPath(), perms);
            } catch (IOException | UnsupportedOperationException e) {
                throw failure(e);
            }
        }

        public long getLastAccess() throws ProtocolException {
            return posix().lastAccessTime().toMillis() / 1000L;
        }

        public long getCreated() throws ProtocolException {
            return posix().creationTime().toMillis() / 1000L;
        }

        public long getDevice() throws ProtocolException {
            throw new ProtocolException(file.getPath());
        }

        public long getInode() throws ProtocolException {
            throw new ProtocolException(file.getPath());
        }

        /** Seconds since 1970, as SFTP gives them. */
        public long getModifiedTime() {
            return file.lastModified() / 1000L;
        }

        public long getLinkCount() throws ProtocolException {
            throw new ProtocolException(file.getPath());
        }

        public Date getModifiedDate() {
            return new Date(file.lastModified());
        }

        public String getModifiedDateString() {
            return SimpleDateFormat.getDateTimeInstance().format(getModifiedDate());
        }

        public AclEntry[] getAcl() throws ProtocolException {
            throw new ProtocolException(file.getPath());
        }

        public void setAcl(AclEntry[] acl) throws ProtocolException {
            throw new ProtocolException(file.getPath());
        }

        public boolean isReadable() {
            return file.canRead();
        }

        public boolean isWritable() {
            return file.canWrite();
        }

        public boolean isExecutable() {
            return file.canExecute();
        }

        public boolean isHidden() {
            return file.isHidden();
        }

        public boolean isSystem() {
            return false;
        }

        public boolean isArchive() {
            return false;
        }

        public boolean isTemporary() {
            return false;
        }

        public boolean isSymlink() {
            return Files.isSymbolicLink(file.toPath());
        }

        public boolean isReadOnly() {
            return file.exists() && !file.canWrite();
        }

        public boolean isSticky() {
            return false;
        }

        public boolean isSpecial() {
            return file.exists() && !file.isFile() && !file.isDirectory();
        }

        public void setReadable(boolean flag) throws ProtocolException {
            check(file.setReadable(flag));
        }

        public void setWritable(boolean flag) throws ProtocolException {
            check(file.setWritable(flag));
        }

        public void setExecutable(boolean flag) throws ProtocolException {
            check(file.setExecutable(flag));
        }

        public boolean exists() {
            return file.exists();
        }

        public void createFile() throws ProtocolException {
            try {
                file.createNewFile();
            } catch (IOException e) {
                throw failure(e);
            }
        }

        public void createDirectory() throws ProtocolException {
            check(file.isDirectory() || file.mkdirs());
        }

        public void copyTo(Data2 destination) throws ProtocolException {
            try {
                Files.copy(file.toPath(), new File(destination.getPath()).toPath(),
                    java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                throw failure(e);
            }
        }

        public void moveTo(Data2 destination) throws ProtocolException {
            check(file.renameTo(new File(destination.getPath())));
        }

        public void delete() throws ProtocolException {
            check(!file.exists() || file.delete());
        }

        public void deleteRecursive() throws ProtocolException {
            if (file.isDirectory()) {
                Data2[] children = listChildren();
                for (int i = 0; i < children.length; i++) {
                    children[i].deleteRecursive();
                }
            }
            delete();
        }

        public Data2[] listChildren() throws ProtocolException {
            return listFiltered(new NameFilter(""));
        }

        public Data2[] listFiltered(Filter2 filter2) throws ProtocolException {
            File[] files = file.listFiles();
            if (files == null) {
                throw new ProtocolException(file.getPath());
            }
            List children = new ArrayList();
            for (int i = 0; i < files.length; i++) {
                Data2 child = new LocalFile(files[i]);
                if (filter2.accepts(child)) {
                    children.add(child);
                }
            }
            return (Data2[]) children.toArray(new Data2[children.size()]);
        }

        public Data2 getRoot() {
            File root = file.getAbsoluteFile();
            while (root.getParentFile() != null) {
                root = root.getParentFile();
            }
            return new LocalFile(root);
        }

        public RandomAccessData openStream(StreamMode mode, StreamOptions options) throws ProtocolException {
            int flags = options.getFlags();
            if (!file.exists() && (flags & StreamOptions.OPEN_OR_CREATE.getFlags()) == 0) {
                throw new ProtocolException(file.getPath());
            }
            if (file.exists() && (flags & StreamOptions.CREATE_NEW.getFlags()) == StreamOptions.CREATE_NEW.getFlags()) {
                throw new ProtocolException(file.getPath());
            }
            try {
                RandomAccessFile raf = new RandomAccessFile(file, mode.canWrite() ? "rw" : "r");
                if ((flags & CREATE_OR_TRUNCATE_BIT) != 0) {
                    raf.setLength(0);
                }
                return new LocalData(this, raf, (flags & APPEND_BIT) != 0);
            } catch (IOException e) {
                throw failure(e);
            }
        }

        public FileSystem2 getFileSystem() {
            return INSTANCE;
        }

        public String toString() {
            return file.getPath();
        }

        private PosixFileAttributes posix() throws ProtocolException {
            try {
                return Files.readAttributes(file.toPath(), PosixFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
            } catch (IOException | UnsupportedOperationException e) {
                throw failure(e);
            }
        }

        private void check(boolean done) throws ProtocolException {
            if (!done) {
                throw new ProtocolException(file.getPath());
            }
        }

        private ProtocolException failure(Exception e) {
            return new ProtocolException(file.getPath() + ": " + e.getMessage(), e);
        }

        private static DigitCode digit(Set perms, Object read, Object write, Object execute) {
            return new DigitCode((perms.contains(read) ? 4 : 0) + (perms.contains(write) ? 2 : 0)
                + (perms.contains(execute) ? 1 : 0));
        }
    }

    private static final int APPEND_BIT = 0x04;
    private static final int CREATE_OR_TRUNCATE_BIT = 0x10;

    /** An open local file. */
    static final class LocalData implements RandomAccessData {

        private final Data2 file;
        private final RandomAccessFile data;
        private final boolean append;

        LocalData(Data2 file, RandomAccessFile data, boolean append) {
            this.file = file;
            this.data = data;
            this.append = append;
        }

        public void close() throws IOException {
            data.close();
        }

        public long getPosition() {
            try {
                return data.getFilePointer();
            } catch (IOException e) {
                return 0;
            }
        }

        public void setPosition(long position) {
            try {
                data.seek(position);
            } catch (IOException e) {
                throw new IllegalStateException(e.getMessage(), e);
            }
        }

        public int read() throws IOException {
            return data.read();
        }

        public int read(byte[] buffer) throws IOException {
            return data.read(buffer);
        }

        public int read(byte[] buffer, int offset, int length) throws IOException {
            return data.read(buffer, offset, length);
        }

        public void write(int b) throws IOException {
            toEnd();
            data.write(b);
        }

        public void write(byte[] buffer) throws IOException {
            write(buffer, 0, buffer.length);
        }

        public void write(byte[] buffer, int offset, int length) throws IOException {
            toEnd();
            data.write(buffer, offset, length);
        }

        public Data2 getFile() {
            return file;
        }

        private void toEnd() throws IOException {
            if (append) {
                data.seek(data.length());
            }
        }
    }
}
