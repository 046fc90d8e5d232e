package com.elrorio.inet.event;

public class SessionInfoEvent {
}
