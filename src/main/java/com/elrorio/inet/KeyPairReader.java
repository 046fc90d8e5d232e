package com.elrorio.inet;

public interface KeyPairReader {
}
