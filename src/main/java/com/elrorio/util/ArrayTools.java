package com.elrorio.util;

public final class ArrayTools {

    private ArrayTools() {
    }

    /** @return the index of the first occurrence of the byte, -1 where there is none */
    public static int index(byte[] array, byte value) {
        for (int i = 0; i < array.length; i++) {
            if (array[i] == value) return i;
        }
        return -1;
    }

    /** Fills the target with the first bytes of the source. @return the target */
    public static byte[] copy(byte[] source, byte[] target) {
        System.arraycopy(source, 0, target, 0, Math.min(source.length, target.length));
        return target;
    }

    /** Fills the target with the first items of the source. @return the target */
    public static <T> T[] copy(T[] source, T[] target) {
        System.arraycopy(source, 0, target, 0, Math.min(source.length, target.length));
        return target;
    }

    /** Copies length bytes. @return the target */
    public static byte[] copy(byte[] source, int sourceOffset, byte[] target, int targetOffset, int length) {
        System.arraycopy(source, sourceOffset, target, targetOffset, length);
        return target;
    }
}
