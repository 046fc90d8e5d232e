package com.elrorio.inet.event;

public interface SessionListener {
}
