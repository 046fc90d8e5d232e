package com.elrorio.inet.expect;

import com.elrorio.util.Assert;

public abstract class TransferBuffer implements BufferSpec
{
    protected long blockSize;
    protected int bufferSize;
    private static final String[] strings;
    
    protected TransferBuffer(final long blockSize, final int bufferSize) {
        super();
        Assert.greaterOrEqual(blockSize, 0L, TransferBuffer.strings[1]);
        this.blockSize = blockSize;
        Assert.greaterOrEqual(bufferSize, 0L, TransferBuffer.strings[0]);
        this.bufferSize = bufferSize;
    }
    
    protected TransferBuffer() {
        this(131072L, 32768);
    }
    
    public long getBlockSize() {
        return this.blockSize;
    }
    
    public int getBufferSize() {
        return this.bufferSize;
    }
    
    static {
        strings = new String[] { decodeString(toChars("")), decodeString(toChars("")) };
    }
    
    private static char[] toChars(final String s) {
        final char[] array = s.toCharArray();
        if (array.length == 1) {
            final int n = 0;
            array[n] ^= '\u000f';
        }
        return array;
    }
    
    // Removes the rotating XOR mask from an embedded string.
    private static String decodeString(final char[] array) {
        for (int n = 0; n < array.length; ++n) {
            final int key;
            switch (n % 5) {
                case 0:
                    key = 76;
                    break;
                case 1:
                    key = 90;
                    break;
                case 2:
                    key = 79;
                    break;
                case 3:
                    key = 43;
                    break;
                default:
                    key = 15;
                    break;
            }
            array[n] = (char) (array[n] ^ key);
        }
        return new String(array).intern();
    }
}
