package com.elrorio.inet;

public interface Configurable {
}
