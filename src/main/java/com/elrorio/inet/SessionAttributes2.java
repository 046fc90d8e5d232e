/*
 * Provides static accessors for five per-session values, each stored as a session attribute under
 * its own name constant: three byte arrays and two counters. The byte-array getters return
 * whatever the session holds under that name, cast to byte[]. Each counter is a Sequence built
 * from 0L and Integer.MAX_VALUE the first time it is requested, stored on the session, and asked
 * for its next value on every call. All members are static, and the constructor is protected.
 */
package com.elrorio.inet;

import com.elrorio.util.Sequence;

public class SessionAttributes2 extends BaseAttributes {

    private static final String firstBytes = decodeString(decodeChars(""));
    private static final String secondBytes = decodeString(decodeChars(""));
    private static final String thirdBytes = decodeString(decodeChars(""));    
    private static final String firstSequence = decodeString(decodeChars(""));
    private static final String secondSequence = decodeString(decodeChars(""));

    public static byte[] getFirstBytes(Session session) {
        // The cast throws ClassCastException if something other than a byte array was stored under
        // this name.
        return (byte[])session.getAttribute(firstBytes);
    }
    
    public static void setFirstBytes(Session session, byte[] bytes) {
        session.setAttribute(firstBytes, bytes);
    }

    public static byte[] getSecondBytes(Session session) {
        return (byte[])session.getAttribute(secondBytes);
    }
    
    public static void setSecondBytes(Session session, byte[] bytes) {
        session.setAttribute(secondBytes, bytes);
    }

    public static byte[] getThirdBytes(Session session) {
        return (byte[])session.getAttribute(thirdBytes);
    }
    
    public static void setThirdBytes(Session session, byte[] bytes) {
        session.setAttribute(thirdBytes, bytes);
    }
    
    public static long nextFirstSequenceValue(Session session) {
        Sequence sequence = (Sequence)session.getAttribute(firstSequence);
        // The first call creates and stores the Sequence, so later calls for the same session
        // advance that same object instead of starting again.
        if (sequence == null) {
            sequence = new Sequence(0L, Integer.MAX_VALUE);
            session.setAttribute(firstSequence, sequence);
        }
        return sequence.nextValue();
    }

    public static long nextSecondSequenceValue(Session session) {
        Sequence sequence = (Sequence)session.getAttribute(secondSequence);
        if (sequence == null) {
            // Both counters are created the same way but stored under separate names, so advancing
            // one never moves the other.
            sequence = new Sequence(0L, Integer.MAX_VALUE);            
            session.setAttribute(secondSequence, sequence);
        }
        return sequence.nextValue();
    }
    
    /**
     * Because the constructor is not public, only subclasses or this package can create instances,
     * and every accessor is static in any case.
     */
    protected SessionAttributes2() {
    }
    
    private static char[] decodeChars(String arg) {
        char[] code = arg.toCharArray();
        if (code.length == 1) {
            code[0] ^= 'X';
        }
        return code;
    }

    // XOR-decodes a string constant
    private static String decodeString(char[] code) {
        for (int _i = 0, _j = code.length; _j > _i; _i++) {
            code[_i] ^= "S7mxX".charAt(_i % 5);
        }
        return new String(code).intern();
    }

}
