package com.elrorio.inet;

public class HostEvent {
    public void handle(NamedStringMessage namedStringMessage) {
    }
}
