package com.elrorio.inet;

public interface ParameterizedCommandListener {
}
