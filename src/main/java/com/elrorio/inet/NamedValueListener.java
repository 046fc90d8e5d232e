package com.elrorio.inet;

public interface NamedValueListener {
    void onNamedValue(NamedValueEvent namedValueEvent);
}
