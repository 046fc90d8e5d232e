package com.elrorio.inet;

public interface Compressor {
}
