/*
 * Reads and writes a DSA public key as a sequence of length-prefixed values handled by Data: a
 * format marker, then p, q, g and y. write and read use the same field order, so a file written
 * here can be read back. Streams come from the wrapped DataSource and are closed in finally
 * blocks. read also checks the static JCEKeyStoreReader.toggle and, after a successful read, may
 * increment AbstractEvent.counter, which DSAKeyPairReader in turn reads.
 */
package com.elrorio.util.keystore.files.jce;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.keystore.Data;
import com.elrorio.util.serialization.DataSource;
import com.elrorio.util.serialization.DataSourceFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAPublicKeySpec;

/**
 * Reads and writes DSA Public Key in SSH format
 */
public class SshDSAPublicKeyFile implements DataSourceFile<PublicKey> {

    /**
     * Source of the streams; read and write open a new stream from it on each call.
     */
    private final DataSource source;
    /**
     * Optional provider name for KeyFactory.getInstance; JCE passes null, which selects the
     * default lookup.
     */
    private final String provider;

    public SshDSAPublicKeyFile(DataSource source, String provider) {
        // source goes through Assert.notNull before it is stored, and provider is kept as given,
        // null included.
        Assert.notNull(source);
        this.source = source;
        this.provider = provider;
    }

    public boolean writeAllowed() {
        return source.writeAllowed();
    }

    public boolean readAllowed() {
        return source.readAllowed();
    }

    public void write(PublicKey data) throws IOException {
        OutputStream outputStream = null;
        try {

            // A key that is not a DSAPublicKey throws ClassCastException here, which the catch
            // below turns into an IOException through IOTools.ioException.
            DSAPublicKey dsaPublicKey = (DSAPublicKey) data;
            outputStream = source.getOutputStream();
            DSAParams dsaParams = dsaPublicKey.getParams();
            // The marker goes first, then the four numbers in the order p, q, g, y that read
            // expects.
            Data.writeValue(strings[3], strings[2], outputStream);
            // toByteArray gives the big-endian two's-complement form and adds a leading zero byte
            // when the top bit is set; 200 becomes 0x00 0xC8, so the reader's BigInteger(byte[])
            // gets positive 200 back.
            Data.writeValue(dsaParams.getP().toByteArray(), outputStream);
            Data.writeValue(dsaParams.getQ().toByteArray(), outputStream);
            Data.writeValue(dsaParams.getG().toByteArray(), outputStream);
            Data.writeValue(dsaPublicKey.getY().toByteArray(), outputStream);
        } catch (Exception exception) {
            throw IOTools.ioException(exception);
        } finally {
            // The stream is closed whether writing succeeded or failed.
            IOTools.close(outputStream);
        }
    }

    public PublicKey read() throws IOException {
        // The flag is captured before reading starts, and the counter update after the try depends
        // only on this snapshot.
        boolean previousToggle = JCEKeyStoreReader.toggle;
        InputStream inputStream = null;
        PublicKey result;
        try {

            inputStream = source.getInputStream();
            // The first value is the format marker; strings[2] is passed along with it, matching
            // the write side.
            String format = Data.readValue(inputStream, strings[2]);
            // Any marker other than strings[3] ends the read with an IOException naming the marker
            // found.
            if (format.equals(strings[3])) {
                BigInteger p = new BigInteger(Data.readValue(inputStream));
                BigInteger q = new BigInteger(Data.readValue(inputStream));
                BigInteger g = new BigInteger(Data.readValue(inputStream));
                BigInteger y = new BigInteger(Data.readValue(inputStream));
                // DSAPublicKeySpec takes y first, although the file stores it last.
                DSAPublicKeySpec specification = new DSAPublicKeySpec(y, p, q, g);
                KeyFactory keyFactory;
                if (StringTools.isValidString(provider)) {
                    keyFactory = KeyFactory.getInstance(strings[1], provider);
                } else {
                    keyFactory = KeyFactory.getInstance(strings[1]);
                }
                result = keyFactory.generatePublic(specification);
            } else {
                // This exception is also caught below and passed through IOTools.ioException along
                // with all other failures.
                throw new IOException(strings[0] + format);
            }
        } catch (Exception exception) {
            throw IOTools.ioException(exception);
        } finally {
            IOTools.close(inputStream);
        }
        // bumps the shared event counter while the flag is set
        if (previousToggle) {
            // Reached only after a successful read; a failed read leaves the counter unchanged.
            AbstractEvent.counter++;
        }
        return result;
    }

    public DataSourceFile<PublicKey> copy(DataSource source) {
        // The copy keeps this provider but uses the given source, and its constructor checks that
        // source with Assert.notNull.
        return new SshDSAPublicKeyFile(source, provider);
    }

    @Override
    public String toString() {
        // source is joined by string concatenation, so its own toString appears in the result.
        return strings[4] + source + '}';
    }

    private static final String[] strings = new String[] {
            /* [  0] */ decode(decodeChars("")),
            /* [  1] */ decode(decodeChars("")),
            /* [  2] */ decode(decodeChars("")),
            /* [  3] */ decode(decodeChars("")),
            /* [  4] */ decode(decodeChars(""))
    };

    private static char[] decodeChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 83);
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            // Each character is XORed with one of five constants chosen by its index modulo 5, and
            // the result is interned.
            chars[i] = (char) (chars[i] ^ ((i % 5 == 0 ? 26 : i % 5 == 1 ? 91 : i % 5 == 2 ? 36 : i % 5 == 3 ? 14 : 83)));
        }
        return new String(chars).intern();
    }

}
