/*
 * A pending message that carries three byte arrays: prime, generator and public value. Each is
 * checked for null in the constructor and kept by reference. getParametersString joins the message
 * id with the hex form of each array, and accept hands the message to a KeyMessageVisitor.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

import java.math.BigInteger;

public final class KeyMaterialMessage extends PendingMessage {

    private final byte[] prime;
    private final byte[] generator;
    private final byte[] publicValue;

    private static final String[] strings = {
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars(""))
    };

    public KeyMaterialMessage(Session session, byte[] prime, byte[] generator, byte[] publicValue) {
        super(session);
        Assert.notNull(prime);
        this.prime = prime;
        Assert.notNull(generator);
        this.generator = generator;
        Assert.notNull(publicValue);
        this.publicValue = publicValue;
    }

    public byte[] getPrime() { return prime; }
    public byte[] getGenerator() { return generator; }
    /**
     * new BigInteger(byte[]) reads big-endian two's complement. For example, {0x02} gives 2 and
     * {(byte)0x80} gives -128. Only the generator has an accessor that returns a number.
     */
    public BigInteger getGeneratorValue() { return new BigInteger(generator); }
    public byte[] getPublicValue() { return publicValue; }
    @Override
    public String getName() { return strings[4]; }
    @Override
    public String getParametersString() { return strings[1] + id + strings[2] + HexFormat.formatData(prime) + strings[0] + HexFormat.formatData(generator) + strings[3] + HexFormat.formatData(publicValue); }
    @Override
    protected void accept(EventHandler eventHandler) { ((KeyMessageVisitor)eventHandler).visit(this); }

    private static char[] xorChars(String encrypted) {
        char[] chars = encrypted.toCharArray();
        if (chars.length == 1) { chars[0] ^= (char)1; }
        return chars;
    }

    /**
     * XORs each character with a key that repeats every five positions, then interns the string.
     */
    private static String xorDecode(char[] chars) {
        int length, i;
        for (i = 0, length = chars.length; length > i; i++) {
            char c;
            switch(i % 5) {
                case 0: c = 23; break;
                case 1: c = 68; break;
                case 2: c = 9; break;
                case 3: c = 68; break;
                default: c = 1;
            }
            chars[i] ^= c;
        }
        return new String(chars).intern();
    }
}
