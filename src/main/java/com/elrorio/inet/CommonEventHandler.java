package com.elrorio.inet;

/**
 * The channel file-protocol codec of the status reply (see {@link DatagramListener}).
 */
public class CommonEventHandler extends DatagramListener {
}
