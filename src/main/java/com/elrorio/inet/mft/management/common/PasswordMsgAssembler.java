/*
 * Converts password messages to and from a binary stream as the handler for message type 2. store
 * casts the message to PasswordMsg and writes its password through BinaryIo using a class-wide
 * key. restore reads the string back with that same key and wraps it with the caller's session and
 * timestamp.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.BinaryIo;
import com.elrorio.inet.Session;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PasswordMsgAssembler implements ManagerMsgAssembler {

    /**
     * Computed once at class load by toCharKey then decode. The same interned value goes to both
     * writeString and readString, so restore reads what store wrote only while this derivation
     * stays the same.
     */
    private static final String key = decode(toCharKey(""));

    public int getMessageType() {
        return 2;
    }

    public Class getMessageClass() {
        return PasswordMsg.class;
    }

    /**
     * Throws ClassCastException if msg is not a PasswordMsg.
     */
    public void store(ManagerMsg msg, OutputStream os) throws IOException {
        BinaryIo.writeString(((PasswordMsg)msg).getPassword(), key, os);
    }

    public ManagerMsg restore(Session session, long timestamp, InputStream is) throws IOException {
        String password = BinaryIo.readString(is, key);
        return new PasswordMsg(session, timestamp, password);
    }

    /**
     * Only a one-character input is changed, by XOR with 'I'; for example 'A' (65) ^ 'I' (73)
     * gives 8. Any other length is returned unchanged.
     */
    private static char[] toCharKey(String key) {
        char[] k = key.toCharArray();
        if (k.length == 1) {
            k[0] ^= 'I';
        }
        return k;
    }

    /**
     * Works in place on the given array: each char is XORed with a value picked by its index mod
     * 5, so indexes 0, 5, 10 all use 13. The result is interned.
     */
    private static String decode(char[] cryptic) {
        for (int i = 0, len = cryptic.length; i < len; i++) {
            int keyChar;
            switch (i % 5){
                case 0:
                    keyChar = 13;
                    break;
                case 1:
                    keyChar = 117;
                    break;
                case 2:
                    keyChar = 73;
                    break;
                case 3:
                    keyChar = 44;
                    break;
                default:
                    keyChar = 73;
            }
            cryptic[i] ^= keyChar;
        }
        return new String(cryptic).intern();
    }

}
