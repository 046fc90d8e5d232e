package com.elrorio.inet;

public interface CloseHandler {
}
