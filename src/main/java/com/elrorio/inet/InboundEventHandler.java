package com.elrorio.inet;

public interface InboundEventHandler {
}
