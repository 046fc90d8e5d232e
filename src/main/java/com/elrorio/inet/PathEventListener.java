package com.elrorio.inet;

public interface PathEventListener {
}
