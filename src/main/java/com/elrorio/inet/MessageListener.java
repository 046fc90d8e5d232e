package com.elrorio.inet;

public interface MessageListener {
    void init(Session session);

    void start(Session session);

    boolean accept(ContextHandle contextHandle);
}
