package com.elrorio.inet.client;

/**
 * Transfers files byte for byte.
 */
class BinaryMimeHandler extends TransferMode {

    static final int MODE = 2;

    BinaryMimeHandler(RemoteFileClient client) {
        super(client, MODE);
    }
}
