package com.elrorio.inet;

/** Binds its handlers in each session that starts. */
public interface BindEventListener extends MessageHandler {
}
