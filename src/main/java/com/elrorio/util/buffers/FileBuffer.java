/*
 * Stores buffer bytes in a temporary file opened through RandomAccessFile, keeping separate read
 * and write positions as longs. Each read and write seeks to its own index first, so reads and
 * writes can be interleaved without disturbing each other, and available is the gap between the
 * two indices. close releases the file handle and deletes the file; finalize calls close when the
 * object is collected, and deleteOnExit also marks the file for removal when the JVM exits.
 */
package com.elrorio.util.buffers;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * This implementation of buffer uses file as a storage. File is deleted when this buffer is closed.
 */
public class FileBuffer implements Buffer
{

    private final File file;
    private final RandomAccessFile data;
    /**
     * Next file offset to read; it advances only by the number of bytes actually returned.
     */
    private long readIndex;
    /**
     * Logical end of the data; later writes land here.
     */
    private long writeIndex;

    private static final String[] messages = new String[] {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
    };
	
    public FileBuffer() throws IOException
    {
        this.file = File.createTempFile(messages[1], messages[0]);
        this.file.deleteOnExit();
        this.data = new RandomAccessFile(file, messages[2]);
    }

    public int read() throws IOException
    {
        // The seek is needed on every call because writes leave the shared file pointer at
        // writeIndex.
        data.seek(readIndex);
        int result = data.read();
        if(result!=-1)
        {
            readIndex++;
        }
        return result;
    }

    public int read(byte[] data) throws IOException
    {
        return read(data, 0, data.length);
    }

    public int read(byte[] data, int offset, int length) throws IOException
    {
        this.data.seek(readIndex);
        int result = this.data.read(data, offset, length);
        // At end of file (-1) readIndex stays put; otherwise it moves by the count actually read,
        // which can be less than length.
        if(result!=-1)
        {
            readIndex += result;
        }
        return result;
    }

    public long available()
    {
        return writeIndex - readIndex;
    }

    public long getReadIndex()
    {
        return readIndex;
    }

    public void setReadIndex(long index)
    {
        // Valid positions are 0 to writeIndex - 1; with 10 bytes written, 0 through 9 are accepted
        // and 10 is not.
        Assert.inRangeInclusive(index, 0, writeIndex - 1, messages[3]);
        readIndex = index;
    }

    public void write(int b) throws IOException
    {
        data.seek(writeIndex);
        data.write(b);
        writeIndex++;
    }

    public void write(byte[] data) throws IOException
    {
        write(data, 0, data.length);
    }

    public void write(byte[] data, int offset, int length) throws IOException
    {
        this.data.seek(writeIndex);
        this.data.write(data, offset, length);
        writeIndex += length;
    }

    public long getWriteIndex()
    {
        return writeIndex;
    }

    public void resetWrite()
    {
        // Only the logical end moves; readIndex and the file's length stay as they are, so later
        // writes overwrite from offset 0.
        writeIndex = 0;
    }

    public void close()
    {
        // The handle is closed first, so the file is no longer open when delete runs.
        IOTools.close(data);
        file.delete();
    }

    protected void finalize() throws Throwable
    {
        // Runs close when the object is collected, so close may run a second time after an
        // explicit call.
        close();
        super.finalize();
    }
    
	private static char[] toXorChars(final String val) {
		final char[] xorChars = val.toCharArray();
		if (xorChars.length == 1) {
			xorChars[0] ^= 0x5e;
		}
		return xorChars;
	}
	
    private static String xorDecode(final char[] strChars) {
        for (int i = 0, len = strChars.length; i < len; i++) {
        	strChars[i] = (char) (strChars[i] ^ (char) (i % 5 == 0 ? (char) 26 : i % 5 == 1 ? (char) 71 : i % 5 == 2 ? (char) 117 : 
        		i % 5 == 3 ? (char) 'h' : (char) '^'));
        }
        return new String(strChars).intern();
    }

}
