package com.elrorio.inet;

public interface StringParamCommandListener {
}
