package com.elrorio.util.reflection;

/** The kind of value a property holds, which tells an editor how to present it. */
public interface FieldType {
}
