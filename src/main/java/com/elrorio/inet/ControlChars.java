package com.elrorio.inet;

public class ControlChars {
    public static boolean isLineBreak(int value) {
        return false;
    }

    public static boolean isEndMarker(int value) {
        return false;
    }
}
