package com.elrorio.util.tar.ustar;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.Visitable.VisitorException;
import com.elrorio.util.serialization.DataCodec;
import com.elrorio.util.serialization.DataWriter;
import com.elrorio.util.tar.BlockInputStream;
import com.elrorio.util.tar.BlockOutputStream;
import com.elrorio.util.tar.Checksum;
import com.elrorio.util.tar.DirectoryEntry;
import com.elrorio.util.tar.Entry;
import com.elrorio.util.tar.FileEntry;
import com.elrorio.util.tar.codec.NumberCodec;
import com.elrorio.util.tar.codec.StringCodec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes the entries of a tar archive in the POSIX ustar format, and reads them back: each entry
 * is a header block of 512 bytes, followed (for a file) by its content padded to whole blocks.
 * The end of the archive (the zero blocks {@link com.elrorio.util.tar.TarOutputStream} writes
 * on closing) reads as null.
 */
public class UstarCodec implements DataCodec<Entry> {

    private static final int BLOCK_SIZE = 512;
    private static final int NAME_LENGTH = 100;
    private static final int PREFIX_LENGTH = 155;
    private static final char FILE_TYPE = '0';
    private static final char OLD_FILE_TYPE = '\0';
    private static final char DIRECTORY_TYPE = '5';
    private static final String MAGIC = "ustar";
    private static final String VERSION = "00";
    private static final byte[] CHECKSUM_PLACEHOLDER = "        ".getBytes();

    private final String charset;
    private final StringCodec name;
    private final NumberCodec mode = new NumberCodec(8);
    private final NumberCodec userId = new NumberCodec(8);
    private final NumberCodec groupId = new NumberCodec(8);
    private final NumberCodec size = new NumberCodec(12);
    private final NumberCodec modificationTime = new NumberCodec(12);
    private final NumberCodec checksum = new NumberCodec(8);
    private final StringCodec type;
    private final StringCodec linkName;
    private final StringCodec magic;
    private final StringCodec version;
    private final StringCodec userName;
    private final StringCodec groupName;
    private final NumberCodec deviceMajorNumber = new NumberCodec(8);
    private final NumberCodec deviceMinorNumber = new NumberCodec(8);
    private final StringCodec prefix;

    /** @param charset the charset of the names in the headers */
    public UstarCodec(String charset) {
        Assert.isValidString(charset);
        this.charset = charset;
        name = new StringCodec(NAME_LENGTH, charset);
        type = new StringCodec(1, charset) {
            @Override
            protected int getDataLength() {
                return length;
            }
        };
        linkName = new StringCodec(NAME_LENGTH, charset);
        magic = new StringCodec(6, charset);
        version = new StringCodec(2, charset) {
            @Override
            protected int getDataLength() {
                return length;
            }
        };
        userName = new StringCodec(32, charset);
        groupName = new StringCodec(32, charset);
        prefix = new StringCodec(PREFIX_LENGTH, charset);
    }

    /** Writes the header of the entry and, for a file, its content (closing the file's stream). */
    public DataWriter<Entry> write(Entry entry, final OutputStream stream) throws IOException {
        try {
            entry.accept(new Entry.Handler() {
                public void handle(FileEntry file) throws VisitorException {
                    try {
                        writeHeader(stream, file.getPath(), file.getMode(), file.getUserId(), file.getUserName(),
                                file.getGroupId(), file.getGroupName(), file.getSize(),
                                file.getModificationTime(), FILE_TYPE);
                        OutputStream content = new BlockOutputStream(stream, false, BLOCK_SIZE);
                        IOTools.copy(file.getInputStream(), content);
                        content.close();
                    } catch (IOException e) {
                        throw new VisitorException(e);
                    } finally {
                        file.closeInputStream();
                    }
                }

                public void handle(DirectoryEntry directory) throws VisitorException {
                    try {
                        writeHeader(stream, directory.getPath(), directory.getMode(), directory.getUserId(),
                                directory.getUserName(), directory.getGroupId(), directory.getGroupName(), 0L,
                                directory.getModificationTime(), DIRECTORY_TYPE);
                    } catch (IOException e) {
                        throw new VisitorException(e);
                    }
                }
            });
        } catch (VisitorException e) {
            throw IOTools.ioException(e.getCause() != null ? e.getCause() : e);
        }
        return this;
    }

    /**
     * Reads the next entry. The content of a file is read from its stream, which must be closed
     * (it skips what is left of the file) before the next entry is read.
     *
     * @return the entry, null at the end of the archive
     */
    public Entry read(InputStream stream) throws IOException {
        byte[] block = IOTools.read(new byte[BLOCK_SIZE], stream);
        if (isZero(block)) return null;
        Header header = decode(block);
        String path = header.getPrefix().length() > 0 ? header.getPrefix() + '/' + header.getName() : header.getName();
        if (header.getType() == DIRECTORY_TYPE) {
            if (path.endsWith("/")) path = path.substring(0, path.length() - 1);
            return new DirectoryEntry(path, header.getMode(), header.getUserId(), header.getUserName(),
                    header.getGroupId(), header.getGroupName(), header.getModificationTime());
        }
        if (header.getType() != FILE_TYPE && header.getType() != OLD_FILE_TYPE) {
            throw new IOException(String.valueOf(header.getType()));
        }
        return new FileEntry(path, header.getMode(), header.getUserId(), header.getUserName(),
                header.getGroupId(), header.getGroupName(), header.getModificationTime(), header.getSize(),
                new BlockInputStream(stream, header.getSize(), false, BLOCK_SIZE));
    }

    private void writeHeader(OutputStream stream, String path, int entryMode, int uid, String uname, int gid,
                             String gname, long entrySize, long time, char entryType) throws IOException {
        String entryName = path;
        String entryPrefix = "";
        byte[] pathBytes = path.getBytes(charset);
        if (pathBytes.length >= NAME_LENGTH) {
            int index = path.lastIndexOf('/', Math.min(path.length() - 1, PREFIX_LENGTH));
            if (index > 0) {
                entryPrefix = path.substring(0, index);
                entryName = path.substring(index + 1);
            }
        }
        Header header = new Header(entryName, entryMode, uid, gid, entrySize, time / 1000L, 0L, entryType, "",
                MAGIC, VERSION, uname, gname, 0, 0, entryPrefix);
        byte[] block = encode(header, null);
        Checksum sum = new Checksum();
        sum.update(block, 0, block.length);
        stream.write(encode(header, Long.valueOf(sum.getValue())));
    }

    /** @param sum the checksum, or null for the placeholder the checksum is computed over */
    private byte[] encode(Header header, Long sum) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(BLOCK_SIZE);
        name.write(header.getName(), out);
        mode.write(Integer.valueOf(header.getMode()), out);
        userId.write(Integer.valueOf(header.getUserId()), out);
        groupId.write(Integer.valueOf(header.getGroupId()), out);
        size.write(Long.valueOf(header.getSize()), out);
        modificationTime.write(Long.valueOf(header.getModificationTime()), out);
        if (sum == null) out.write(CHECKSUM_PLACEHOLDER);
        else checksum.write(sum, out);
        type.write(String.valueOf(header.getType()), out);
        linkName.write(header.getLinkName(), out);
        magic.write(header.getMagic(), out);
        version.write(header.getVersion(), out);
        userName.write(header.getUserName(), out);
        groupName.write(header.getGroupName(), out);
        deviceMajorNumber.write(Integer.valueOf(header.getDeviceMajorNumber()), out);
        deviceMinorNumber.write(Integer.valueOf(header.getDeviceMinorNumber()), out);
        prefix.write(header.getPrefix(), out);
        while (out.size() < BLOCK_SIZE) out.write(0);
        return out.toByteArray();
    }

    private Header decode(byte[] block) throws IOException {
        InputStream in = new ByteArrayInputStream(block);
        String entryName = name.read(in);
        int entryMode = mode.read(in).intValue();
        int uid = userId.read(in).intValue();
        int gid = groupId.read(in).intValue();
        long entrySize = size.read(in).longValue();
        long time = modificationTime.read(in).longValue() * 1000L;
        long sum = checksum.read(in).longValue();
        String entryType = type.read(in);
        Header header = new Header(entryName, entryMode, uid, gid, entrySize, time, sum,
                entryType.length() > 0 ? entryType.charAt(0) : OLD_FILE_TYPE, linkName.read(in), magic.read(in),
                version.read(in), userName.read(in), groupName.read(in), deviceMajorNumber.read(in).intValue(),
                deviceMinorNumber.read(in).intValue(), prefix.read(in));
        Checksum computed = new Checksum();
        computed.update(block, 0, 148);
        computed.update(CHECKSUM_PLACEHOLDER, 0, CHECKSUM_PLACEHOLDER.length);
        computed.update(block, 156, BLOCK_SIZE - 156);
        if (computed.getValue() != sum) throw new IOException(String.valueOf(sum));
        return header;
    }

    private static boolean isZero(byte[] block) {
        for (byte b : block) {
            if (b != 0) return false;
        }
        return true;
    }
}
