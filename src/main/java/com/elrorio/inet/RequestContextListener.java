package com.elrorio.inet;

/** Takes a session when its connection task starts (see {@link RequestContext2}). */
public interface RequestContextListener extends ConnectionEventHandler {
}
