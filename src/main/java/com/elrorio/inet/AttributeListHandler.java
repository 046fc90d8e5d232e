package com.elrorio.inet;

public class AttributeListHandler implements SessionHandler {
}
