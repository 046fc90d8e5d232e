package com.elrorio.inet;

public class DeflateFilter {
    private boolean flag;

    public DeflateFilter(boolean flag) {
        this.flag = flag;
    }

    public DeflateFilter() {
    }
}
