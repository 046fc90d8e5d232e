package com.elrorio.inet;

public interface BindEventHandler {
}
