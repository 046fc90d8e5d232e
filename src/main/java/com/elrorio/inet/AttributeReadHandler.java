package com.elrorio.inet;

public class AttributeReadHandler implements SessionHandler {
}
