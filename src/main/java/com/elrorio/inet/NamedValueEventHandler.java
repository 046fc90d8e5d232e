package com.elrorio.inet;

public interface NamedValueEventHandler {
    void onNamedValue(NamedValueEvent2 namedValueEvent2);
}
