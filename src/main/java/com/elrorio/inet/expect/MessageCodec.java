package com.elrorio.inet.expect;

import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MessageCodec
{
    private static final int terminator = 0;
    private Map serializersById;
    private Map serializersByType;
    private static final String unknownTypeMessage;
    
    public MessageCodec(final Encoder2[] array) {
        super();
        Assert.notNull(array);
        this.serializersById = new HashMap();
        this.serializersByType = new HashMap();
        int n = 0;
        while (n < array.length) {
            final Encoder2 e = array[n];
            this.serializersById.put(new Integer(e.getId()), e);
            this.serializersByType.put(e.getMessageClass(), e);
            ++n;
            if (DataWriter2.instanceCount != 0) {
                break;
            }
        }
    }
    
    public Encoder2[] getSerializers() {
        final Collection values = this.serializersById.values();
        return (Encoder2[]) values.toArray(new Encoder2[values.size()]);
    }
    
    public byte[] encodeMessages(final Filter2[] array) {
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            int n = 0;
            while (n < array.length) {
                final Filter2 filter = array[n];
                final Encoder2 encoder2 = (Encoder2) this.serializersByType.get(filter.getClass());
                Assert.isTrue(encoder2 != null, MessageCodec.unknownTypeMessage);
                encoder2.encode(filter, byteArrayOutputStream);
                ++n;
                if (DataWriter2.instanceCount != 0) {
                    break;
                }
            }
            byteArrayOutputStream.write(0);
            return byteArrayOutputStream.toByteArray();
        }
        catch (Exception thrown) {
            throw new RuntimeException(thrown.getMessage());
        }
    }
    
    public Filter2[] decodeMessages(final byte[] array) {
        final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(array);
        final List list = new ArrayList();
        try {
            int n;
            while ((n = byteArrayInputStream.read()) != -1 && n != 0) {
                final Encoder2 encoder2 = (Encoder2) this.serializersById.get(new Integer(n));
                Assert.isTrue(encoder2 != null, MessageCodec.unknownTypeMessage);
                list.add(encoder2.decode(byteArrayInputStream));
                if (DataWriter2.instanceCount != 0) {
                    break;
                }
            }
            return (Filter2[]) list.toArray(new Filter2[list.size()]);
        }
        catch (Exception ex) {
            throw new IllegalArgumentException(ex.getMessage());
        }
    }
    
    static {
        unknownTypeMessage = decodeString(toChars(""));
    }
    
    private static char[] toChars(final String s) {
        final char[] array = s.toCharArray();
        if (array.length == 1) {
            final int n = 0;
            array[n] ^= '\u0002';
        }
        return array;
    }
    
    // Removes the rotating XOR mask from an embedded string.
    private static String decodeString(final char[] array) {
        for (int n = 0; n < array.length; ++n) {
            final int key;
            switch (n % 5) {
                case 0:
                    key = 54;
                    break;
                case 1:
                    key = 34;
                    break;
                case 2:
                    key = 58;
                    break;
                case 3:
                    key = 120;
                    break;
                default:
                    key = 2;
                    break;
            }
            array[n] = (char) (array[n] ^ key);
        }
        return new String(array).intern();
    }
}
