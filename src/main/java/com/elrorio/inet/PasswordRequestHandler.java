package com.elrorio.inet;

public interface PasswordRequestHandler {
}
