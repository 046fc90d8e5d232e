package com.elrorio.inet;

public interface EventSource {
    void onStringEvent(StringEvent stringEvent);
}
