package com.elrorio.inet.expect;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * The terminal modes an expect session asks for with its pseudo-terminal (what
 * ConnectionSession.createPayload builds once the licence check is passed): each mode is its
 * opcode and a 32-bit value, the list ends with opcode 0.
 */
class TerminalModesTest {

    private final MessageCodec codec = new MessageCodec(new Encoder2[] {new DefaultEncoder()});

    @Test
    void echoModeIsEncodedAndDecoded() {
        byte[] payload = codec.encodeMessages(new Filter2[] {new CompressionFilter(false)});

        assertArrayEquals(new byte[] {53, 0, 0, 0, 0, 0}, payload);
        Filter2[] modes = codec.decodeMessages(payload);
        assertEquals(1, modes.length);
        assertFalse(((CompressionFilter) modes[0]).isEnabled());
    }

    @Test
    void unknownOpcodesAndModesAreRefused() {
        assertThrows(IllegalArgumentException.class, () -> codec.decodeMessages(new byte[] {42, 0, 0, 0, 1, 0}));
        assertThrows(RuntimeException.class, () -> codec.encodeMessages(new Filter2[] {new Filter2() { }}));
    }
}
