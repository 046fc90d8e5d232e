package com.elrorio.inet;

public interface UpdateHandler {
}
