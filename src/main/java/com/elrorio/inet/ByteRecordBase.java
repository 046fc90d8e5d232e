/*
 * Base class for typed binary records. Each instance holds an int type code, which both writeTo
 * overloads emit first, and a settable offset. Two static helpers build a record of a given class
 * by reflectively calling a public static factory on that class which takes an InputStream or a
 * DataSource2. Failures in the lookup, or exceptions thrown by the factory, are rethrown as
 * CodecException.
 */
package com.elrorio.inet;

import com.elrorio.inet.expect.DataSource2;
import com.elrorio.inet.expect.DataWriter2;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class ByteRecordBase  {
    private static final String factoryMethod = unscramble(toKeyChars(""));
    private static final Class[] factoryParamTypes = new Class[] {InputStream.class};

    protected final int typeCode;
    /**
     * Starts at 0 and changes only through setOffset; neither writeTo overload writes it.
     */
    protected long offset = 0;

    public static ByteRecordBase readFromStream(InputStream data, Class recordClass) throws CodecException {
        try {
            // The local variable shadows the static field with the same name, which is why the
            // field is qualified with the class name. getMethod finds only public methods. invoke
            // with a null receiver works only for a static method; an instance method throws
            // NullPointerException, which the generic catch wraps.
            final Method factoryMethod = recordClass.getMethod(ByteRecordBase.factoryMethod, factoryParamTypes);

            return (ByteRecordBase) factoryMethod.invoke(null, data);
        } catch (InvocationTargetException e) {
            // The factory's own exception is unwrapped so callers see the real cause. An Error is
            // not an Exception, so in that case the InvocationTargetException itself is wrapped.
            Throwable cause = e.getTargetException();
            throw new CodecException(cause instanceof Exception ? (Exception) cause : e);
        } catch (Exception e) {
            throw new CodecException(e);
        }
    }

    public static ByteRecordBase readFromSource(DataSource2 source, Class recordClass) throws CodecException {
        try {
            final Method factoryMethod = recordClass.getMethod(ByteRecordBase.factoryMethod, new Class[] {DataSource2.class});

            return (ByteRecordBase) factoryMethod.invoke(null, source);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getTargetException();
            throw new CodecException(cause instanceof Exception ? (Exception) cause : e);
        } catch (Exception e) {
            throw new CodecException(e);
        }
    }

    protected ByteRecordBase(int typeCode) {
        this.typeCode = typeCode;
    }

    public int getTypeCode() {
        return typeCode;
    }

    public long getOffset() {
        return offset;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public void writeTo(OutputStream output) throws IOException {
        Assert.notNull(output);

        BooleanCodec.write(typeCode, output);
    }

    /**
     * Writes the type code as a single byte through writeByte, whereas the OutputStream overload
     * writes it with BooleanCodec.write.
     */
    public void writeTo(DataWriter2 output) throws IOException {
        Assert.notNull(output);

        output.writeByte(typeCode);
    }

    private static char[] toKeyChars(String chars) {
        char[] keyChars = chars.toCharArray();

        if (keyChars.length == 1) {
            keyChars[0] ^= 4;
        }

        return keyChars;
    }

    private static String unscramble(char[] mask) {
        int i = 0;
        for(int n = mask.length; i < n; i++) {
            switch(i % 5) {
                case 0:
                    mask[i] ^= 41;
                    break;
                case 1:
                    mask[i] ^= 39;
                    break;
                case 2:
                    mask[i] ^= 126;
                    break;
                case 3:
                    mask[i] ^= 22;
                    break;
                default:
                    mask[i] ^= 4;
            }
        }
        return (new String(mask)).intern();
    }
}
