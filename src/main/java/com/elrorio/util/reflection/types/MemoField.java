package com.elrorio.util.reflection.types;

import com.elrorio.util.reflection.FieldType;

/** A property that holds a text of several lines. */
public class MemoField implements FieldType {
}
