package com.elrorio.inet;

public interface BytePairEventListener {
}
