package com.elrorio.inet;

public interface DataConnectionRequestHandler {
}
