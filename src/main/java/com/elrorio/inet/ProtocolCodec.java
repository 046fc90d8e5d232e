package com.elrorio.inet;

public interface ProtocolCodec {
}
