package com.elrorio.util.reflection.types;

import com.elrorio.util.reflection.FieldType;

/** A property that holds a password (an editor hides it). */
public class PasswordField implements FieldType {
}
