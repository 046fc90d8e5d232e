package com.elrorio.inet;

public interface RetrieveHandler {
}
