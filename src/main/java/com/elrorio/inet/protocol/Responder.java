package com.elrorio.inet.protocol;

import java.io.InputStream;
import java.io.OutputStream;

public interface Responder {
    boolean isActive();

    void send(InputStream inputStream, OutputStream outputStream, TransferListener transferListener);

    void receive(InputStream inputStream, OutputStream outputStream, TransferListener transferListener);
}
