package com.elrorio.inet;

/**
 * Answers a channel the SSH peer opens towards the client.
 */
public interface ChannelResponder {
    ByteRecordBase respond(ChannelMessage request, Transport transport);
}
