package com.elrorio.inet;

public interface StatusRequestHandler {
}
