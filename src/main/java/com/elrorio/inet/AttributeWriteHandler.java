package com.elrorio.inet;

public class AttributeWriteHandler implements SessionHandler {
}
