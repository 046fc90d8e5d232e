package com.elrorio.inet;

public interface Resolvable {
}
