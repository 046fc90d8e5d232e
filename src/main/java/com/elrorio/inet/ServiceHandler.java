package com.elrorio.inet;

public interface ServiceHandler {
}
