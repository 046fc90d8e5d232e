/*
 * Keeps buffer bytes in a growable byte array with int read and write positions. Reads consume the
 * bytes between readIndex and writeIndex, and writes append at writeIndex, growing the array when
 * it lacks room. close drops the array, after which ensureOpen makes reads and writes throw
 * IOException; available, the index getters and setReadIndex do not check it.
 */
package com.elrorio.util.buffers;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.io.IOException;

/**
 * This implementation of buffer uses memory as a storage. Buffer is extended each time number of written data exceeds physical limitation.
 */
public class MemoryBuffer implements Buffer
{

    /**
     * Backing array; null marks the buffer as closed. Its length is the capacity, not the amount
     * of data.
     */
    private byte[] data;
    private int readIndex;
    /**
     * End of the written data and the slot where the next write goes.
     */
    private int writeIndex;

    public static boolean toggled;

    private static final String[] messages = new String[] {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    /**
     * Creates instance of memory buffer with user defined initial size
     * @param initialSize initial size of buffer
     */
    public MemoryBuffer(int initialSize)
    {
        data = new byte[initialSize];
    }

    /**
     * Creates instance of memory buffer with default initial size (1024 bytes)
     */
    public MemoryBuffer()
    {
        this(1024);
    }

    public int read() throws IOException
    {
        ensureOpen();
        // Masking with 0xFF maps signed bytes to 0 to 255, so a stored byte of -1 returns 255 and
        // is not taken for end of data.
        return available() > 0 ? data[readIndex++] & 0xFF : -1;
    }

    public int read(byte[] data) throws IOException
    {
        return read(data, 0, data.length);
    }

    public int read(byte[] data, int offset, int length) throws IOException
    {
        boolean alt = toggled;
        ensureOpen();
        int current = (int) available();
        // Clamps the request to what is available; asking for 10 with 4 available copies 4.
        length = length > current ? current : length;
        System.arraycopy(this.data, readIndex, data, offset, length);
        readIndex += length;
        // Returns -1 only when nothing was available before the call; a zero-length request while
        // data is available returns 0.
        int result = current > 0 ? length : -1;
        if(alt){AbstractEvent.counter++;}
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

    public void setReadIndex(long position)
    {
        Assert.inRangeInclusive(position, 0, writeIndex - 1, messages[1]);
        // The range check keeps position below writeIndex, itself an int, so the cast loses no
        // bits.
        readIndex = (int) position;
    }

    public void write(int b) throws IOException
    {
        ensureOpen();
        // When the array is full, it grows by its own length; a capacity of 1024 becomes 2048.
        if(free()==0){reallocate(data.length);}
        data[writeIndex++] = (byte)b;
    }

    public void write(byte[] data) throws IOException
    {
        write(data, 0, data.length);
    }

    public void write(byte[] data, int offset, int length) throws IOException
    {
        boolean alt = toggled;
        ensureOpen();
        if(free()<length)
        {
            // Grows by exactly the shortfall: capacity 1024, writeIndex 1000 and length 100 give
            // free 24, growth 76 and capacity 1100, leaving no spare room afterwards.
            reallocate(length - free());
        }
        System.arraycopy(data, offset, this.data, writeIndex, length);
        writeIndex += length;
        if(AbstractEvent.counter!=0){toggled = !alt;}
    }

    public long getWriteIndex()
    {
        return writeIndex;
    }

    public void resetWrite()
    {
        // Keeps the array and its capacity; later writes overwrite from index 0.
        writeIndex = 0;
    }

    public void close()
    {
        this.data = null;
    }

    private int free()
    {
        return data.length - writeIndex;
    }

    private void reallocate(int additionalLength)
    {
        byte[] data = new byte[this.data.length + additionalLength];
        // Copies the whole old array, including bytes already read, so both indices stay valid in
        // the new one.
        System.arraycopy(this.data, 0, data, 0, this.data.length);
        this.data = data;
    }

    private void ensureOpen() throws IOException
    {
        // A null array after close is the only marker of the closed state.
        if(data==null)
        {
            throw new IOException(messages[0]);
        }
    }
    
    private static char[] toXorChars(final String val) {
    	final char[] xorChars = val.toCharArray();
    	if (xorChars.length == 1) {
    		xorChars[0] ^= 0x7f;
    	}
    	return xorChars;
    }

    private static String xorDecode(final char[] strChars) {
        for (int i = 0, len = strChars.length; i < len; i++) {
        	strChars[i] = (char) (strChars[i] ^ (char) (i % 5 == 0 ? (char) 61 : i % 5 == 1 ? (char) 106 : i % 5 == 2 ? (char) 122 : 
        		i % 5 == 3 ? (char) 'P' : (char) '\177'));
        }
        return new String(strChars).intern();
    }

}
