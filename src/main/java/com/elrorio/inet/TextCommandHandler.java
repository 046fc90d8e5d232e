package com.elrorio.inet;

public interface TextCommandHandler {
}
