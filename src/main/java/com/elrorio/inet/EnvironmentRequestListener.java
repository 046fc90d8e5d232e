package com.elrorio.inet;

public interface EnvironmentRequestListener {
    void onEnvironmentRequest(EnvironmentRequest environmentRequest);
}
