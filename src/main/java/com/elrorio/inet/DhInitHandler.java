package com.elrorio.inet;

public interface DhInitHandler {
}
