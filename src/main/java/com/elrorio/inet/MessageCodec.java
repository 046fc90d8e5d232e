package com.elrorio.inet;

public interface MessageCodec {
}
