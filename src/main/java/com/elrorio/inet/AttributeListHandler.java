package com.elrorio.inet;

/**
 * The channel file-protocol codec of the status reply of a request id and code (see {@link ArgumentGuard}).
 */
public class AttributeListHandler extends ArgumentGuard {
}
