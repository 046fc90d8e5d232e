package com.elrorio.inet;

/**
 * The channel file-protocol codec of the names reply (see {@link ItemArrayCodec}).
 */
public class MiddleRequestHandler extends ItemArrayCodec {
}
