package com.elrorio.inet;

public class CallCounter {
    public static int count;
}
