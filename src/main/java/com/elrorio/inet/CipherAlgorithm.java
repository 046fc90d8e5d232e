package com.elrorio.inet;

public interface CipherAlgorithm {
    Object getKeyLength();
}
