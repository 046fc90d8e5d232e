package com.elrorio.inet;

public interface ValueRequestHandler {
}
