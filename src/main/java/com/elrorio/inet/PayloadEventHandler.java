package com.elrorio.inet;

public interface PayloadEventHandler {
    void onPayload(PayloadEvent payloadEvent);
}
