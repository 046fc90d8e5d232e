package com.elrorio.inet;

public class ZStream {
    public static int modeFlag;
    public Object nextIn;
    public Object nextInIndex;
    public Object availIn;
    public Object nextOut;
    public Object nextOutIndex;
    public Object availOut;
    public Object r;
    public Object s;
    public Object t;
    public Object v;
    public Object w;
    public Object x;
    public Object z;
    public Object u;
    public Object y;
    public static int F;
    public Object message;
    public Object totalIn;
    public Object totalOut;

    public void deflateInit(int value) {
    }

    public void inflateInit() {
    }

    public Object deflate(int value) {
        return null;
    }

    public void inflate(int value) {
    }

    public void a() {
    }

    public void c(int value) {
    }

    public int d(int value) {
        return 0;
    }

    public int b(int value) {
        return 0;
    }

    public void d() {
    }

    public void b() {
    }

    public void f() {
    }

    public void deflateEnd() {
    }

    public void inflateEnd() {
    }

    public void free() {
    }
}
