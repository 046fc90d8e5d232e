package com.elrorio.inet;

public interface SessionHandler {
}
