package com.elrorio.inet;

public interface NoOpHandler {
}
