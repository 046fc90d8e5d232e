/*
 * Transfer handler that sends every download and upload to a text handler or a binary handler,
 * chosen by the MIME primary type guessed from a file name. Each of the four transfer methods
 * calls selectHandler, which gets a content type from MimetypesFileTypeMap, parses it with
 * MimeType and compares its primary type with a constant decoded at class initialization. Every
 * call builds a new handler that wraps the same RemoteFileClient, so this class keeps no
 * per-transfer state.
 */
package com.elrorio.inet.client;

import com.elrorio.inet.ftp2.Data2;

import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.MimeType;
import javax.activation.MimeTypeParseException;
import javax.activation.MimetypesFileTypeMap;

/**
 * Transfer handler that delegates to a handler chosen by the MIME primary type of the file name.
 */
final class MimeRouter extends TransferMode {
    final RemoteFileClient delegate;
    private final static int ZERO_INDEX = 0;

    public MimeRouter(final RemoteFileClient delegateData) {
        // ZERO_INDEX is a compile-time constant, so it can be passed to super here. The delegate
        // is also kept in this class so that selectHandler can build new handlers from it.
        super(delegateData, MimeRouter.ZERO_INDEX);
        this.delegate = delegateData;
    }

    @Override
    public void downloadFile(final Data2 source, final Data2 destination, final long aSize) throws ProtocolException {
        this.selectHandler(source.getName()).downloadFile(source, destination, aSize);
    }

    @Override
    public void download(final Data2 source, final OutputStream outputStream,
                             final long aSize) throws ProtocolException {
        this.selectHandler(source.getName()).download(source, outputStream, aSize);
    }

    @Override
    public void uploadFile(final Data2 source, final Data2 destination, final long aSize) throws ProtocolException {
        this.selectHandler(source.getName()).uploadFile(source, destination, aSize);
    }

    @Override
    public void upload(final InputStream inputStream, final Data2 destination,
                               final long aSize) throws ProtocolException {
        // An upload from a stream has no source name, so the destination name decides the handler
        // here; the other three methods use the source name.
        this.selectHandler(destination.getName()).upload(inputStream, destination, aSize);
    }

    private TransferMode selectHandler(final String fileName) {
        return (this.hasMatchedPrimaryType(fileName))
                ? new TextMimeHandler(delegate)
                : new BinaryMimeHandler(delegate);
    }

    private boolean hasMatchedPrimaryType(final String fileName) {
        final String type = new MimetypesFileTypeMap().getContentType(fileName);
        try {
            // A content type that MimeType cannot parse sends the transfer to the binary handler
            // instead of failing it.
            return new MimeType(type).getPrimaryType().equals(MATCHED_PRIMARY_TYPE);
        } catch (final MimeTypeParseException e) {
            return false;
        }
    }

    private static final String MATCHED_PRIMARY_TYPE = xorDecode(toXorChars(""));

    /**
     * Decodes an embedded string.
     *
     * @param string encoded chars
     * @return decoded string
     */
    private static String xorDecode(char[] string) {
        // The key repeats every five positions, and the one-character mask in toXorChars equals
        // the key used at index 4.
        for (int i = 0, k, len = string.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    k = '4';
                    break;
                case 1:
                    k = 'D';
                    break;
                case 2:
                    k = '%';
                    break;
                case 3:
                    k = '*';
                    break;
                default:
                    k = 'b';
            }
            string[i] ^= k;
        }
        return new String(string).intern();
    }

    /**
     * Converts an embedded string to chars, masking a single-character string.
     *
     * @param string embedded string
     * @return chars to decode
     */
    private static char[] toXorChars(String string) {
        int mask = 98;
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= mask;
        }
        return chars;
    }
}
