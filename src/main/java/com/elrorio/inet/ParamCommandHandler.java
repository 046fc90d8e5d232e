package com.elrorio.inet;

public interface ParamCommandHandler {
}
