package com.elrorio.util.reflection.types;

import com.elrorio.util.reflection.FieldType;

/** A property that holds the path of a directory. */
public class DirectoryField implements FieldType {

    /** @return the path an editor shows at first */
    public String getDefaultValue() {
        return "";
    }
}
