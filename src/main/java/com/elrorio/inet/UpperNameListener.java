package com.elrorio.inet;

public interface UpperNameListener {
    void onUpperName(UpperNameEvent upperNameEvent);
}
