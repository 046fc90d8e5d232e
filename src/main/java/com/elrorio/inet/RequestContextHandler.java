package com.elrorio.inet;

public interface RequestContextHandler {
}
