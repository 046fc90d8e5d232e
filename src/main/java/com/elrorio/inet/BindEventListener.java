package com.elrorio.inet;

public interface BindEventListener {
}
