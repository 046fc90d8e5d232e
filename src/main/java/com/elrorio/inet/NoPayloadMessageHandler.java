package com.elrorio.inet;

public interface NoPayloadMessageHandler {
}
