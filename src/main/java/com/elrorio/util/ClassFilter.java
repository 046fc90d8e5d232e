package com.elrorio.util;

/** Selects classes (of a jar file, for instance). */
public interface ClassFilter {

    boolean accept(Class type);
}
