/*
 * Client-side view of a file or directory on a remote server, reached by path through an
 * AbstractSessionFactory. Attributes such as size, owner, group, mode and times load lazily on
 * first use and stay cached in attributes; each setter changes the cached copy, writes it back and
 * reloads it. Listing opens a directory handle, reads entries in batches until none remain, turns
 * each into a child through the factory and then filters them. Many attribute and operation
 * methods are unsupported and always throw ProtocolException. Streams are opened through
 * RemoteFileStream.
 */
package com.elrorio.inet.client;

import com.elrorio.inet.ArgumentList;
import com.elrorio.inet.Envelope;
import com.elrorio.inet.ReplyCodeMessage;
import com.elrorio.inet.ftp2.AclEntry;
import com.elrorio.inet.ftp2.Data2;
import com.elrorio.inet.ftp2.Data2OutputStream;
import com.elrorio.inet.ftp2.FileSystem2;
import com.elrorio.inet.ftp2.FileType;
import com.elrorio.inet.ftp2.Filter2;
import com.elrorio.inet.ftp2.NameFilter;
import com.elrorio.inet.ftp2.RandomAccessData;
import com.elrorio.inet.ftp2.StatusLine;
import com.elrorio.inet.ftp2.StreamMode;
import com.elrorio.inet.ftp2.StreamOptions;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

public class RemoteFile2 implements Data2 {

    protected static final char SEPARATOR = '/';
    protected static final String EMPTY = "";
    /**
     * Assigned in the last static block; filterEntries drops children with this name.
     */
    protected static final String EXCLUDED_NAME;

    /**
     * Set only by the parent-and-name constructors; when it is null, getParent rebuilds the parent
     * from the path.
     */
    protected RemoteFile2 parent = null;
    protected String path = null;
    /**
     * Cached server attributes; null means not loaded yet, and ensureLoaded fills it on demand.
     */
    protected ArgumentList attributes = null;
    protected final AbstractSessionFactory fileSystem;

    public RemoteFile2(String path, AbstractSessionFactory fileSystem) {
        Assert.notNull(path);
        Assert.notNull(fileSystem);
        this.path = path;
        this.fileSystem = fileSystem;
        init();
    }

    /**
     * The delegated constructor does not call init, so init runs here exactly once.
     */
    public RemoteFile2(RemoteFile2 parent, String name, AbstractSessionFactory fileSystem) {
        this(parent, name, null, fileSystem);
        init();
    }

    protected RemoteFile2(RemoteFile2 parent, String name, ArgumentList attributes, AbstractSessionFactory fileSystem) {
        Assert.notNull(parent);
        Assert.notNull(name);
        Assert.notNull(fileSystem);
        this.parent = parent;
        String oldPath = parent.getPath();
        // Adds a separator only when the parent path lacks a trailing one: parent "/home" plus
        // "docs" gives "/home/docs", and parent "/" plus "docs" gives "/docs".
        path = oldPath + (oldPath.endsWith(String.valueOf(SEPARATOR)) ? name : SEPARATOR + name);
        this.attributes = attributes;
        this.fileSystem = fileSystem;
    }

    public String getName() {
        String path = getPath();
        // For "/home/docs" this returns "docs"; a path with no separator is returned whole.
        int index = path.lastIndexOf(SEPARATOR);
        return index >= 0 ? path.substring(index + 1) : path;
    }

    public String getPath() {
        return path;
    }

    public Data2 getParent() {
        if (parent != null) {
            return parent;
        } else {
            String parentPath = getPath();
            int index = parentPath.lastIndexOf(SEPARATOR);
            // Cuts at the last separator: "/home/docs" becomes "/home" and "/docs" becomes the
            // empty string; a path with no separator is looked up as itself.
            parentPath = index >= 0 ? parentPath.substring(0, index) : parentPath;

            return fileSystem.getFile(parentPath);
        }
    }

    /**
     * Relies on getMode, so it can trigger an attribute load.
     */
    public FileType getKind() throws ProtocolException {
        return getMode().getFileType();
    }

    public boolean isDirectory() throws ProtocolException {
        if (getKind() == FileType.DIRECTORY) {
            return true;
        } else if (getKind() == FileType.SYMLINK) {
            if (getName().indexOf("") != -1) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Each getter below calls ensureLoaded first, so only the first one contacts the server until
     * a setter reloads.
     */
    public long getSize() throws ProtocolException {
        ensureLoaded();
        return attributes.getSize();
    }

    public String getOwner() throws ProtocolException {
        ensureLoaded();
        return Integer.toString(attributes.getUserId());
    }

    public void setOwner(String owner) throws ProtocolException {
        Assert.notNull(owner);
        ensureLoaded();
        // Owner is the numeric user id as text; a non-numeric owner throws NumberFormatException
        // before anything is saved.
        attributes.setUserId(Integer.parseInt(owner));
        saveAttributes();
    }

    public String getGroup() throws ProtocolException {
        ensureLoaded();
        return Integer.toString(attributes.getGroupId());
    }

    public void setGroup(String group) throws ProtocolException {
        Assert.notNull(group);
        ensureLoaded();
        // Group is likewise a numeric id given as text.
        attributes.setGroupId(Integer.parseInt(group));
        saveAttributes();
    }

    public StatusLine getMode() throws ProtocolException {
        ensureLoaded();
        return attributes.getPermissions();
    }

    public String getModeString() throws ProtocolException {
        return getMode().toString();
    }

    public void setMode(StatusLine mode) throws ProtocolException {
        Assert.notNull(mode);
        ensureLoaded();
        attributes.setPermissions(mode);
        saveAttributes();
    }

    public long getLastAccess() throws ProtocolException {
        ensureLoaded();
        return attributes.getAccessTime();
    }

    /**
     * Always throws, since this implementation does not supply creation time; getDevice, getInode,
     * getLinkCount, the ACL methods and the flag getters and setters below behave the same way.
     */
    public long getCreated() throws ProtocolException {
        throw new ProtocolException(strings[1]);
    }

    public long getDevice() throws ProtocolException {
        throw new ProtocolException(strings[0]);
    }

    public long getInode() throws ProtocolException {
        throw new ProtocolException(strings[1]);
    }

    public long getModifiedTime() throws ProtocolException {
        ensureLoaded();
        return attributes.getModifiedTime();
    }

    public long getLinkCount() throws ProtocolException {
        throw new ProtocolException(strings[1]);
    }

    public Date getModifiedDate() throws ProtocolException {
        // The server time is in seconds and Date wants milliseconds: 1,000 seconds becomes
        // 1,000,000 ms.
        return new Date(getModifiedTime() * 1000L);
    }

    public String getModifiedDateString() throws ProtocolException {
        return Long.toString(getModifiedDate().getTime());
    }

    public AclEntry[] getAcl() throws ProtocolException {
        throw new ProtocolException(strings[0]);
    }

    public void setAcl(AclEntry[] acl) throws ProtocolException {
        throw new ProtocolException(strings[0]);
    }

    public boolean isReadable() throws ProtocolException {
        throw new ProtocolException(strings[0]);
    }

    public boolean isWritable() throws ProtocolException {
        throw new ProtocolException(strings[0]);
    }

    public boolean isExecutable() throws ProtocolException {
        throw new ProtocolException(strings[0]);
    }

    public boolean isHidden() throws ProtocolException {
        throw new ProtocolException(strings[0]);
    }

    public boolean isSystem() throws ProtocolException {
        throw new ProtocolException(strings[0]);
    }

    public boolean isArchive() throws ProtocolException {
        throw new ProtocolException(strings[0]);
    }

    public boolean isTemporary() throws ProtocolException {
        throw new ProtocolException(strings[0]);
    }

    public boolean isSymlink() throws ProtocolException {
        throw new ProtocolException(strings[0]);
    }

    public boolean isReadOnly() throws ProtocolException {
        throw new ProtocolException(strings[0]);
    }

    public boolean isSticky() throws ProtocolException {
        throw new ProtocolException(strings[0]);
    }

    public boolean isSpecial() throws ProtocolException {
        throw new ProtocolException(strings[0]);
    }

    public void setReadable(boolean flag) throws ProtocolException {
        throw new ProtocolException(strings[0]);
    }

    public void setWritable(boolean flag) throws ProtocolException {
        throw new ProtocolException(strings[0]);
    }

    public void setExecutable(boolean flag) throws ProtocolException {
        throw new ProtocolException(strings[0]);
    }

    /**
     * Probes by loading attributes afresh, which also refreshes the cache; failures of kind
     * EndpointPair or StatusException mean absent, and other ProtocolExceptions propagate.
     */
    public boolean exists() throws ProtocolException {
        try {
            loadAttributes();
            return true;
        } catch (EndpointPair e) {
            return false;
        } catch (StatusException e) {
            return false;
        }
    }

    /**
     * A file is created by opening and at once closing an output stream on it; an IOException
     * keeps only its message in the ProtocolException.
     */
    public void createFile() throws ProtocolException {
        if (exists()) {
            return;
        }
        try {
            new Data2OutputStream(this).close();
            init();
        } catch (IOException e) {
            throw new ProtocolException(e.getMessage());
        }
    }


    public void createDirectory() throws ProtocolException {
        if (exists()) {
            return;
        }
        // Creates the directory with an empty ArgumentList, so no attributes are set on it.
        fileSystem.createDirectory(path, new ArgumentList());
        init();
    }

    public void copyTo(Data2 destination) throws ProtocolException {
        throw new ProtocolException(strings[0]);
    }

    public void moveTo(Data2 destination) throws ProtocolException {
        // A null destination fails the assertion before the unsupported-operation exception is
        // thrown.
        Assert.notNull(destination);
        throw new ProtocolException(strings[0]);
    }

    /**
     * Does nothing when the target is absent; otherwise the directory or file removal call is
     * picked by isDirectory.
     */
    public void delete() throws ProtocolException {
        if (!exists()) {
            return;
        }
        if (isDirectory()) {
            fileSystem.removeDirectory(path);
        } else {
            fileSystem.removeFile(path);
        }
    }

    /**
     * Depth-first: every child is removed before the directory itself, because the directory
     * removal call runs last.
     */
    public void deleteRecursive() throws ProtocolException {
        if (!isDirectory()) {
            delete();
        } else {
            Data2[] data = listChildren();
            for (int i = 0; i < data.length; i++) {
                // The cast requires the factory's createChild to return RemoteFile2 instances; any
                // other Data2 would throw ClassCastException.
                RemoteFile2 file = (RemoteFile2) data[i];
                if (file.isDirectory()) {
                    file.deleteRecursive();
                } else {
                    file.delete();
                }
            }
            delete();
        }
    }

    public Data2[] listChildren() throws ProtocolException {
        return listFiltered(new NameFilter(EMPTY));
    }

    public Data2[] listFiltered(Filter2 filter2) throws ProtocolException {
        Assert.notNull(filter2);
        // The directory handle is a byte array from the session factory and must be passed back to
        // closeHandle.
        byte[] sessionKey = fileSystem.openDirectory(path);
        try {
            List results = new LinkedList();
            Envelope[] envelopes;
            // A null batch marks the end of the listing; until then batches are collected in
            // arrival order.
            while ((envelopes = fileSystem.readDirectory(sessionKey)) != null) {
                results.addAll(Arrays.asList(envelopes));
            }
            List filtered = filterEntries(results, filter2);
            return (Data2[]) filtered.toArray(new Data2[filtered.size()]);
        } finally {
            // Runs even when reading or filtering throws, so the server-side handle is always
            // released.
            fileSystem.closeHandle(sessionKey);
        }
    }

    public Data2 getRoot() throws ProtocolException {
        throw new ProtocolException(strings[0]);
    }

    public RandomAccessData openStream(StreamMode sourceBounds, StreamOptions targetBounds) throws ProtocolException {
        Assert.notNull(sourceBounds);
        Assert.notNull(targetBounds);
        return new RemoteFileStream(this, sourceBounds, targetBounds);
    }

    public FileSystem2 getFileSystem() {
        return fileSystem;
    }

    /**
     * Builds a listing line of mode, owner, group, size, modified date and name; the date uses the
     * format and time zone named in strings.
     */
    public String toString() {
        StringBuffer buff = new StringBuffer();
        try {
            buff.append(getModeString()).append(' ');
            buff.append(getOwner()).append(' ');
            buff.append(getGroup()).append(' ');
            buff.append(getSize()).append(' ');
            SimpleDateFormat formatter = new SimpleDateFormat(strings[2]);
            formatter.setTimeZone(TimeZone.getTimeZone(strings[3]));
            buff.append(formatter.format(getModifiedDate())).append(' ');
        } catch (Exception e) {
        } finally {
            buff.append(getName());
        }
        return buff.toString();
    }

    /**
     * Empty hook called after construction and after createFile or createDirectory; subclasses may
     * override it.
     */
    protected void init() {
    }

    protected void ensureLoaded() throws ProtocolException {
        if (attributes == null) {
            loadAttributes();
        }
    }

    /**
     * Overwrites the cache with the server's current attributes; when getAttributes fails with an
     * EndpointPair whose second part is not a ReplyCodeMessage, the exception is swallowed and
     * attributes keeps its old value.
     */
    protected void loadAttributes() throws ProtocolException {
        try {
            attributes = fileSystem.getAttributes(path);
        } catch (EndpointPair e) {
            // fall back to the second lookup only for this kind of failure
            if (e.getSecond() instanceof ReplyCodeMessage) {
                attributes = fileSystem.lookupAttributes(path);
            }
        }
    }

    protected void saveAttributes() throws ProtocolException {
        fileSystem.setAttributes(path, attributes);
        // Reloads after saving so the cache shows what the server actually stored rather than the
        // local edit.
        loadAttributes();
    }

    /**
     * Each entry's payload is decoded with the factory's charset to give the child name, and the
     * child receives the attributes the listing delivered with it.
     */
    protected List filterEntries(List results, Filter2 filter2) {
        List children = new ArrayList();
        for (Object o1 : results) {
            Envelope envelope = (Envelope) o1;
            Data2 child = fileSystem.createChild(this, envelope.decodePayload(fileSystem.getCharset()), envelope.getAttributes());
            // Children named EMPTY or EXCLUDED_NAME are dropped before the caller's filter ever
            // sees them.
            if (!child.getName().equals(EMPTY) &&
                    !child.getName().equals(EXCLUDED_NAME) &&
                    filter2.accepts(child)) {
                children.add(child);
            }
        }
        return children;
    }

    private static final String[] strings;

    static {
        // Indices 0 and 1 are exception messages, 2 is the date format pattern and 3 is the
        // time-zone id used by toString.
        String[] out = new String[4];
        out[0] = unscramble(toKeyChars(""));
        out[1] = unscramble(toKeyChars(""));
        out[2] = unscramble(toKeyChars(""));
        out[3] = unscramble(toKeyChars(""));
        strings = out;
    }

    private static char[] toKeyChars(final String source) {
        final char[] chars0 = source.toCharArray();
        if (chars0.length == 1) {
            chars0[0] = (char) (chars0[0] ^ 30);
        }
        return chars0;
    }

    // XOR-decodes a scrambled string constant in place
    private static String unscramble(char[] chars) {
        int size = chars.length;
        for (int is = 0; size > is; is++) {
            chars[is] = (char) (chars[is] ^ (is % 5 == 0 ? 53 : is % 5 == 1 ? 112 : is % 5 == 2 ? 43 : is % 5 == 3 ? 116 : 30));
        }
        return new String(chars).intern();
    }

    static {
        // Static blocks run in textual order, and this blank final must be assigned exactly once.
        EXCLUDED_NAME = unscramble(toKeyChars(""));
    }

}
