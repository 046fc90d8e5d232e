package com.elrorio.inet;

public interface KexAlgorithm {
    Object getKeyLength();

    Object getIvLength();
}
