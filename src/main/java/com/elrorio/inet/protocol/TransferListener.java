package com.elrorio.inet.protocol;

import com.elrorio.inet.StreamTransfer;

public interface TransferListener {
    void dataTransferred(StreamTransfer streamTransfer, int value, long value2);

    void transferCompleted(Object value, long value2, Throwable throwable);
}
