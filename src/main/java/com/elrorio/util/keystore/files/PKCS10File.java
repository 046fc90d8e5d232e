/*
 * Writes a PKCS#10 certification request as text: a leading string, the request's encoding as
 * Base64 from Base64Format, then two trailing strings. StringTools.encode, called with strings[0]
 * as its second argument, turns the text into bytes that go out in a single write. Reading is not
 * supported, and copy simply rebinds to another source.
 */
package com.elrorio.util.keystore.files;

import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.serialization.DataSource;
import com.elrorio.util.serialization.DataSourceFile;

import java.io.IOException;
import java.io.OutputStream;

import org.bouncycastle.jce.PKCS10CertificationRequest;

public class PKCS10File implements DataSourceFile<PKCS10CertificationRequest> {

    private final DataSource source;

    public PKCS10File(DataSource source) {
        Assert.notNull(source);
        this.source = source;
    }

    public boolean writeAllowed() {
        return source.writeAllowed();
    }

    public boolean readAllowed() {
        return source.readAllowed();
    }

    public void write(PKCS10CertificationRequest value) throws IOException {
        boolean abortOnError = KeyStoreFile.abortOnError;
        // The full text is built in memory before the stream is opened, so the source is opened
        // only once the content is ready.
        StringBuilder builder = new StringBuilder(strings[3]);
        builder.append(Base64Format.formatData(value.getEncoded())).append(strings[1]);
        builder.append(strings[2]);
        OutputStream stream = source.getOutputStream();
        try {
            // One write of the whole byte array, and the finally block closes the stream even if
            // encoding or writing throws.
            stream.write(StringTools.encode(builder.toString(), strings[0]));
        } finally {
            IOTools.close(stream);
        }

        if (AbstractEvent.counter != 0) {
            KeyStoreFile.abortOnError = !abortOnError;
        }
    }

    public PKCS10CertificationRequest read() throws IOException {
        // readAllowed still reports the source's permission, so a readable source does not mean
        // this call can succeed.
        throw new UnsupportedOperationException();
    }

    public DataSourceFile<PKCS10CertificationRequest> copy(DataSource source) {
        // The source is the only state, so a copy is just a new instance on the given source.
        return new PKCS10File(source);
    }

    // static

    private static final String strings[] = {
            decrypt(prepare("")),
            decrypt(prepare("")),
            decrypt(prepare("")),
            decrypt(prepare(""))
    };

    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x79;
        }
        return chars;
    }

    // restores an obfuscated string constant
    private static String decrypt(char[] chars) {
        // Five keys cycle by index mod 5, each char is XORed with its key, and the result is
        // interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 83;
                    break;
                case 1:
                    key = 62;
                    break;
                case 2:
                    key = 26;
                    break;
                case 3:
                    key = 64;
                    break;
                default:
                    key = 121;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
