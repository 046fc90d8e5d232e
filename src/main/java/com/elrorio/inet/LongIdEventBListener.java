package com.elrorio.inet;

public interface LongIdEventBListener {
    void onLongIdEventB(LongIdEventB longIdEventB);
}
