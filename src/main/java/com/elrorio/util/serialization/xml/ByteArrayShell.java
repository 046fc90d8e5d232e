package com.elrorio.util.serialization.xml;

import java.beans.DefaultPersistenceDelegate;
import java.beans.Encoder;
import java.beans.Expression;
import java.util.Base64;

/**
 * Holds a byte array that XML persistence writes as one string (Base64), see {@link Delegate}.
 */
public class ByteArrayShell {

    private final byte[] data;

    public ByteArrayShell(byte[] data) {
        this.data = data != null ? data.clone() : new byte[0];
    }

    /**
     * Creates the shell of the bytes the given string form ({@link #toString()}) stands for.
     */
    public ByteArrayShell(String encoded) {
        this(Base64.getMimeDecoder().decode(encoded));
    }

    /**
     * Recreates a shell from its string form.
     */
    public static ByteArrayShell valueOf(String encoded) {
        return new ByteArrayShell(encoded);
    }

    public byte[] toByteArray() {
        return data.clone();
    }

    /**
     * Returns the Base64 form of the bytes.
     */
    @Override
    public String toString() {
        return Base64.getEncoder().encodeToString(data);
    }

    /**
     * A {@link java.beans.PersistenceDelegate delegate} that recreates an instance
     * by calling a static factory method of its class with the instance's string form.
     */
    public static class Delegate extends DefaultPersistenceDelegate {

    	private static final String factoryMethodName = decodeString(encodeChars(""));

    	@Override
    	protected Expression instantiate(Object oldInstance, Encoder out) {
    		return new Expression(
    			oldInstance, oldInstance.getClass(), factoryMethodName, new Object[]{oldInstance.toString()});
    	}

          // XORs the first character of strings shorter than two characters
          private static char[] encodeChars(final String string)
          {
                char[] chars = string.toCharArray();
                if (chars.length == 1)
                      chars[0] ^= 29;
                return chars;
          }


          // XORs each character with a key that repeats every five positions
          private static String decodeString(final char[] chars)
          {
                int len = chars.length;
                for (int i = 0; i < len; i++)
                {
                      char c = chars[i];
                      switch (i % 5)
                      {
                            case 0:
                                  c ^= 105;
                                  break;
                            case 1:
                                  c ^= 55;
                                  break;
                            case 2:
                                  c ^= 125;
                                  break;
                            case 3:
                                  c ^= 70;
                                  break;
                            default:
                                  c ^= 29;
                      }
                      chars[i] = c;
                }
                return new String(chars).intern();
          }


    }
}
