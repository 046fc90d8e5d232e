/*
 * Base type for protocol packets that carry a numeric type code and a length, plus static helpers
 * that build concrete packets by reflection. parse and parseRemote look up a public static factory
 * method on the given class, under one shared name, and invoke it with either an InputStream and
 * pending text or a DataSource2. Every failure comes back as a ProtocolException whose message
 * joins the failing exception's class name and message with the separator string. writeTo and
 * writeTo2 emit the type and then the length.
 */
package com.elrorio.inet.client;

import com.elrorio.inet.BooleanCodec;
import com.elrorio.inet.UnsignedInt;
import com.elrorio.inet.expect.DataSource2;
import com.elrorio.inet.expect.DataWriter2;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class Packet {

    /**
     * Name of the static factory method that parse and parseRemote look up on each packet class;
     * both share it and differ only in parameter types.
     */
    private static final String factoryMethodName = unscramble(toKeyChars(""));
    private static final Class[] parameterTypes = {InputStream.class, String.class};
    private static final String separator = unscramble(toKeyChars(""));

    /**
     * Passes null as the receiver to invoke, so the factory must be static; a missing method, a
     * non-public method or a wrong return type all end up in the generic catch below.
     */
    public static Packet parse(InputStream in, Class cls, String pending) throws ProtocolException {
        try {
            Method method = cls.getMethod(factoryMethodName, parameterTypes);
            return (Packet) method.invoke(null, new Object[]{in, pending});
        } catch (InvocationTargetException e) {
            // Unwraps the exception the factory itself threw, so the message names the real
            // failure rather than the reflection wrapper.
            Throwable t = e.getTargetException();
            throw new ProtocolException(t.getClass().getName() + separator + t.getMessage(), e);
        } catch (Exception e) {
            // For a nested ProtocolException the cause is its inner exception, which avoids
            // wrapping one ProtocolException directly in another.
            Exception t = null;
            if (e instanceof ProtocolException) {
                t = ((ProtocolException) e).getException();
            } else {
                t = e;
            }
            throw new ProtocolException(e.getClass().getName() + separator + e.getMessage(), t);
        }
    }

    public static Packet parseRemote(DataSource2 in, Class cls) throws ProtocolException {
        try {
            Method method = cls.getMethod(factoryMethodName, new Class[]{DataSource2.class});
            return (Packet) method.invoke(null, new Object[]{in});
        } catch (InvocationTargetException e) {
            Throwable t = e.getTargetException();
            throw new ProtocolException(t.getClass().getName() + separator + t.getMessage(), e);
        } catch (Exception e) {
            Exception t = null;
            if (e instanceof ProtocolException) {
                t = ((ProtocolException) e).getException();
            } else {
                t = e;
            }
            throw new ProtocolException(e.getClass().getName() + separator + e.getMessage(), t);
        }
    }

    /**
     * The type code is fixed at construction, while length may be set afterwards through setLength
     * and defaults to zero.
     */
    protected final int type;
    protected long length = 0;

    protected Packet(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public long getLength() {
        return length;
    }

    public void writeTo(OutputStream remote, String terminator) throws IOException {
        Assert.notNull(remote);
        // Wire layout is the type code first, then length as an unsigned int; a length outside the
        // unsigned range is left to the checked writer to reject.
        BooleanCodec.write(type, remote);
        UnsignedInt.writeUnsignedIntChecked(length, remote);
    }

    public void writeTo2(DataWriter2 remote) throws IOException {
        Assert.notNull(remote);
        // Same type-then-length order as writeTo, but through the DataWriter2 byte and
        // unsigned-int primitives.
        remote.writeByte(type);
        remote.writeUnsignedInt(length);
    }

    /**
     * Only a one-character input gets an extra XOR before unscramble runs; longer inputs pass
     * through unchanged.
     */
    private static char[] toKeyChars(final String source) {
        final char[] chars0 = source.toCharArray();
        if (chars0.length == 1) {
            chars0[0] = (char) (chars0[0] ^ 67);
        }
        return chars0;
    }

    // XOR-decodes a scrambled string constant in place
    private static String unscramble(char[] chars) {
        int size = chars.length;
        for (int is = 0; size > is; is++) {
            // The XOR key cycles with the index modulo 5, so characters five apart share a key;
            // intern returns the canonical String instance.
            chars[is] = (char) (chars[is] ^ (is % 5 == 0 ? 85 : is % 5 == 1 ? 43 : is % 5 == 2 ? 92 : is % 5 == 3 ? 33 : 67));
        }
        return new String(chars).intern();
    }
}
