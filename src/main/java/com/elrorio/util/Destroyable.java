package com.elrorio.util;

/** An object (a view, a handler registry) that unbinds itself and frees its resources when destroyed. */
public interface Destroyable {

    void destroy();
}
