package com.elrorio.inet;

public interface ProtocolListener {
}
