package com.elrorio.inet;

public interface AbortTransferHandler {
}
