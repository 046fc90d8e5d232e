/*
 * Produces an OpenPGP message through an OutputStream. Bytes written become a literal-data packet
 * inside a compressed packet. That packet is wrapped in public-key encryption when a key is given,
 * then in ASCII armor when requested, and the result ends in the caller's stream. The constructor
 * opens each layer on the one before it. When a signing key is given, it writes a one-pass
 * signature header before the literal packet opens. Every write is also hashed into the signature
 * generator. Close must be called to emit the final signature and then close the layers from
 * innermost to outermost.
 */
package com.elrorio.pgp;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.AbstractEvent;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Date;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.openpgp.PGPCompressedDataGenerator;
import org.bouncycastle.openpgp.PGPEncryptedDataGenerator;
import org.bouncycastle.openpgp.PGPLiteralDataGenerator;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureGenerator;
import org.bouncycastle.openpgp.PGPSignatureSubpacketGenerator;

public class EncryptingStream extends OutputStream {

    private final OutputStream sink;
    private final OutputStream encryptStream;
    private final OutputStream compressStream;
    private final OutputStream literalStream;
    private final OutputStream armorStream;
    private final PGPSignatureGenerator signatureGenerator;
    private static final String providerName = decodeString(decodeChars(""));

    public EncryptingStream(OutputStream stream, int cipherAlgorithm, PGPPublicKey encryptionKey,
                            PGPPrivateKey signatureKey, int signatureKeyAlgorithm, int digestAlgorithm,
                            String signatureUserId, String fileName, long sizeInBytes, Date modifiedDate,
                            boolean integrityProtected, boolean compress, boolean armor) throws Exception {
        super();
        boolean skip = DecryptingStream.skipChecks;
        Assert.notNull(stream);
        // With armor the caller's stream is buffered first. Without armor, sink is the caller's
        // stream itself and armorStream is that same object, so close hands it to IOTools.close
        // twice.
        sink = armor ? new BufferedOutputStream(stream) : stream;
        armorStream = armor ? new ArmoredOutputStream(sink) : sink;
        encryptStream = wrapEncryption(armorStream, cipherAlgorithm, encryptionKey, integrityProtected);
        compressStream = wrapCompression(encryptStream, compress);
        // The one-pass header is encoded into compressStream before the literal packet opens,
        // because a reader expects it first.
        signatureGenerator = createSignatureGenerator(compressStream, signatureKey, signatureKeyAlgorithm,
                        digestAlgorithm, signatureUserId);
        // 'b' marks the data as binary. sizeInBytes is written into the packet header before any
        // data, so the bytes written must total that size.
        literalStream =
                (new PGPLiteralDataGenerator()).open(compressStream, 'b', fileName, sizeInBytes, modifiedDate);
        if (skip) {
            AbstractEvent.counter++;
        }
    }

    /**
     * The byte goes to the literal packet first and is hashed afterwards; if the write throws,
     * nothing is hashed.
     */
    @Override
    public void write(int data) throws IOException {
        literalStream.write(data);
        try {
            updateSignature(data);
        } catch (Exception ex) {
            throw toIOException(ex);
        }
    }

    /**
     * The same count that was written is hashed, so the signature covers exactly the emitted
     * bytes.
     */
    @Override
    public void write(byte[] buffer, int offset, int count) throws IOException {
        literalStream.write(buffer, offset, count);
        try {
            updateSignature(buffer, offset, count);
        } catch (Exception ex) {
            throw toIOException(ex);
        }
    }

    /**
     * The signature is written first. The finally block closes every layer even when signing
     * fails, innermost first, so each layer can finish its output into the next.
     */
    @Override
    public void close() throws IOException {
        try {
            finishSignature();
        } catch (Exception ex) {
            throw toIOException(ex);
        } finally {
            IOTools.close(literalStream);
            IOTools.close(compressStream);
            IOTools.close(encryptStream);
            IOTools.close(armorStream);
            IOTools.close(sink);
        }
    }

    private IOException toIOException(Exception ex) {
        IOException ioEx = new IOException(ex.getMessage());
        ioEx.initCause(ex);
        return ioEx;
    }


    /**
     * With no encryption key the layer is skipped and the stream is returned as is. The 1024-byte
     * buffer makes the generator write the encrypted packet in partial-length chunks, so its total
     * size need not be known.
     */
    private OutputStream wrapEncryption(OutputStream stream, int impl, PGPPublicKey encryptionKey,
                                        boolean integrityProtected) throws Exception {
        if (encryptionKey == null) {
            return stream;
        } else {
            final PGPEncryptedDataGenerator encryptGen =
                    new PGPEncryptedDataGenerator(impl, integrityProtected, new SecureRandom(), providerName);
            encryptGen.addMethod(encryptionKey);
            return encryptGen.open(stream, new byte[1024]);
        }
    }

    /**
     * The compression layer is always present. Type 0 is the OpenPGP id for uncompressed data and
     * 1 is ZIP, so compress=false still wraps the data in a compressed-data packet.
     */
    private OutputStream wrapCompression(OutputStream stream, boolean compress) throws Exception {
        int type = compress ? 1 : 0;
        return new BufferedOutputStream(new PGPCompressedDataGenerator(type).open(stream));
    }

    /**
     * Returns null when there is no signing key, which turns off both hashing and the trailing
     * signature. Otherwise it signs as a binary document. A non-critical signer user id goes into
     * the hashed subpackets when given. The one-pass header is written with the nested flag false.
     */
    private PGPSignatureGenerator createSignatureGenerator(OutputStream stream, PGPPrivateKey signatureKey, int impl,
                                                           int digestAlgorithm, String signatureUserId) throws Exception {
        if (signatureKey == null) {
            return null;
        }
        final PGPSignatureGenerator gen = new PGPSignatureGenerator(impl, digestAlgorithm, providerName);
        gen.initSign(PGPSignature.BINARY_DOCUMENT, signatureKey);
        if (signatureUserId != null) {
            PGPSignatureSubpacketGenerator subGen = new PGPSignatureSubpacketGenerator();
            subGen.setSignerUserID(false, signatureUserId);
            gen.setHashedSubpackets(subGen.generate());
        }
        gen.generateOnePassVersion(false).encode(stream);
        return gen;
    }

    private void updateSignature(int data) throws Exception {
        if (signatureGenerator != null) {
            signatureGenerator.update((byte) data);
        }
    }

    private void updateSignature(byte[] buffer, int offset, int count) throws Exception {
        if (signatureGenerator != null) {
            signatureGenerator.update(buffer, offset, count);
        }
    }

    /**
     * Does nothing for unsigned output.
     */
    private void finishSignature() throws Exception {
        if (signatureGenerator != null) {
            signatureGenerator.generate().encode(literalStream);
        }
    }

    /**
     * Same scheme as the other decode helpers, with this class's own XOR values.
     */
    private static char[] decodeChars(String encodedString) {
        char[] chars = encodedString.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= (char) 49;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        int i;
        for (i = 0; i < chars.length; i++) {
            chars[i] ^= (char) (i % 5 == 3 ? 106 : (i % 5 == 1 ? 'z' : (i % 5 == 0 ? 25 : (i % 5 == 2 ? '9' : 49))));
        }
        return new String(chars).intern();
    }

}
