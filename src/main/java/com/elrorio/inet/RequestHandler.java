package com.elrorio.inet;

public interface RequestHandler {
}
