package com.elrorio.inet;

import java.io.ByteArrayOutputStream;

public class WritableData {
    public void writeTo(ByteArrayOutputStream byteArrayOutputStream) {
    }
}
