/*
 * Record holding a server host key, a BigInteger public value and a signature, with readFrom and
 * writeTo as matching read and write paths through BinaryIo. readFrom reads the three fields in
 * the same order writeTo emits them after the part written by super.writeTo. The constructor fixes
 * the record id through super and requires all three fields to be non-null.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

public class KeyExchangeReply extends ByteRecordBase {
    public static final int MESSAGE_ID = 31;
    public static boolean checkedFlag;
    private final byte[] serverHostKey;
    private final BigInteger publicValue;
    private final byte[] signature;

    /**
     * Reads only the body: the stream must already be past whatever super.writeTo writes, since
     * host key, public value and signature are read back to back in that order.
     */
    public static KeyExchangeReply readFrom(InputStream inputStream) throws IOException {
        Assert.notNull(inputStream);
        byte[] serverHostKey = BinaryIo.readBytes(inputStream);
        BigInteger publicValue = BinaryIo.readBigInteger(inputStream);
        byte[] signature = BinaryIo.readBytes(inputStream);
        return new KeyExchangeReply(serverHostKey, publicValue, signature);
    }

    public KeyExchangeReply(byte[] serverHostKey, BigInteger publicValue, byte[] signature) {
        // The literal passed to super equals MESSAGE_ID.
        super(31);
        boolean flag = checkedFlag;
        Assert.notNull(serverHostKey);
        Assert.notNull(publicValue);
        Assert.notNull(signature);
        this.serverHostKey = serverHostKey;
        this.publicValue = publicValue;
        this.signature = signature;
        if (flag) {
            int counter = AbstractEvent.counter;
            counter++;
            AbstractEvent.counter = counter;
        }
    }

    public byte[] getServerHostKey() {
        return this.serverHostKey;
    }

    /**
     * Returns the public value that readFrom read or the constructor received.
     */
    public BigInteger getF() {
        return this.publicValue;
    }

    public byte[] getSignature() {
        return this.signature;
    }

    @Override
    public void writeTo(OutputStream outputStream) throws IOException {
        // The base record is written first, then the three fields in the order readFrom expects;
        // changing one order without the other breaks reading back what was written.
        super.writeTo(outputStream);
        BinaryIo.writeBytes(this.serverHostKey, outputStream);
        BinaryIo.writeBigInteger(this.publicValue, outputStream);
        BinaryIo.writeBytes(this.signature, outputStream);
    }

    @Override
    public String toString() {
        boolean flag = checkedFlag;
        StringBuffer buffer = new StringBuffer();
        buffer.append(strings[0]);
        buffer.append(strings[1]).append(this.publicValue);
        String result = buffer.toString();
        if (AbstractEvent.counter != 0) {
            checkedFlag = !flag;
        }

        return result;
    }
    /**
     * One-character inputs get an extra XOR with 21 before xorDecode.
     */
    private static char[] xorChars(String inputString) {
        char[] chars = inputString.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 21);
        }
        return chars;
    }
    // Reverses the XOR masking of the string constants.
    private static String xorDecode(char[] chars) {
        // Decodes in place with a five-key cycle, position i using the key for i % 5, and interns
        // the result.
        int length = chars.length;
        char[] result = chars;
        for (int i = 0; length > i; i++) {
            char[] container = result;
            int index = i;
            char c = container[index];
            int key;
            switch (i % 5) {
                case 0:
                    key = 27;
                    break;
                case 1:
                    key = 81;
                    break;
                case 2:
                    key = 23;
                    break;
                case 3:
                    key = 79;
                    break;
                default:
                    key = 21;
            }
            container[index] = (char)(c ^ key);
        }
        return new String(result).intern();
    }
    private static final String[] strings = new String[]{
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
    };
}
