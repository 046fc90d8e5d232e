package com.elrorio.inet;

public interface LongIdEventAListener {
    void onLongIdEventA(LongIdEventA longIdEventA);
}
