package com.elrorio.inet;

public interface Dispatchable {
}
