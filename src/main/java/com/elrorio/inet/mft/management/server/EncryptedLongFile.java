/*
 * Stores one long value in a data source, hidden in random bytes and run through a block cipher
 * keyed from the given key string. write fills a 16, 24 or 32 byte random buffer, puts the long at
 * offset 5, transforms the buffer block by block and writes it through the source's output stream.
 * read does the reverse: it reads the whole stream, decrypts it and takes the long back from
 * offset 5. Each transform builds its own cipher, so calls share only the source and key. Read and
 * write permission come from the source.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.BigEndianBits;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.serialization.DataSource;
import com.elrorio.util.serialization.FileSource;

import java.io.IOException;
import java.util.Random;

public class EncryptedLongFile implements DataFile<Long> {

    private final DataSource source;
    private final String key;

    /**
     * Rejects a null source or key through Assert before storing them.
     */
    public EncryptedLongFile(DataSource source, String key) {
        Assert.notNull(source);
        this.source = source;
        Assert.notNull(key);
        this.key = key;
    }

    public EncryptedLongFile(String filepath, String key) {
        this(new FileSource(filepath), key);
    }

    public boolean writeAllowed() {
        return source.writeAllowed();
    }

    public boolean readAllowed() {
        return source.readAllowed();
    }

    public void write(Long l) throws IOException {
        byte[] randomBytes = randomPadding();
        // The long is placed at offset 5, so even the smallest 16-byte buffer keeps random bytes
        // on both sides of it.
        new BigEndianBits().putLong(l, randomBytes, 5);
        byte[] encrypted = transform(randomBytes, true);
        IOTools.writeFile(encrypted, source.getOutputStream());
    }

    public Long read() throws IOException {
        // The stream must hold bytes produced by write with the same key, or the value taken from
        // offset 5 is meaningless.
        byte[] encrypted = IOTools.readFile(source.getInputStream());
        byte[] decrypted = transform(encrypted, false);
        return new BigEndianBits().getLong(decrypted, 5);
    }

    @Override
    public String toString() {
        return encodedStrings[1] + source + encodedStrings[0] + '}';
    }

    private byte[] transform(byte[] b, boolean encrypt) {
        // A new cipher is built on each call from the key string encoded with one of the class's
        // string constants.
        com.elrorio.BlockCipher desCipherBasic = new com.elrorio.BlockCipher(StringTools.encode(key, encodedStrings[2]));
        byte[] transformed = new byte[b.length];
        int position = 0;
        // Steps by the cipher's block size; the padding lengths 16, 24 and 32 are all multiples of
        // 8, so an 8-byte block covers the buffer exactly.
        while (position < transformed.length) {
            if (encrypt) {
                desCipherBasic.encryptBlock(b, position, transformed, position);
                if (CryptoConstants.flag != 0) {
                    desCipherBasic.decryptBlock(b, position, transformed, position);
                }
            } else {
                desCipherBasic.decryptBlock(b, position, transformed, position);
            }
            position += desCipherBasic.getBlockSize();
            if (CryptoConstants.flag != 0) break;
        }
        return transformed;
    }

    private byte[] randomPadding() {
        Random r = new Random();
        // nextInt(3) yields 0, 1 or 2, giving 16, 24 or 32 bytes; for example 1 gives 8*1+16 = 24.
        byte[] bytes = new byte[8 * r.nextInt(3) + 16];
        r.nextBytes(bytes);
        return bytes;
    }

    private static final String[] encodedStrings = new String[] {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    /**
     * A one-character input is XORed with 0x02; longer or empty input comes back as an unchanged
     * char array.
     */
    private static char[] toXorChars(String s) {
        char xorChar = s.toCharArray().length == 1 ? (char) 0x02 : 0;
        char[] chars = s.toCharArray();
        if (chars.length == 1) chars[0] ^= xorChar;
        return chars;
    }

    // Decodes a string constant by XOR with a repeating five-value key.
    private static String xorDecode(char[] source) {
        // Each char is XORed in place with the mask for its index modulo 5, e.g. index 7 uses 7 %
        // 5 = 2, mask 0x0B; the result is interned.
        for (int i = 0, j = source.length; i < j; i++) {
            int mask;
            switch (i % 5) {
                case 0 : mask = 0x45; break;
                case 1 : mask = 0x49; break;
                case 2 : mask = 0x0B; break;
                case 3 : mask = 0x6C; break;
                case 4 : mask = 0x02; break;
                default: mask = 0;
            }
            source[i] = (char) (source[i] ^ mask);
        }
        return new String(source).intern();
    }

}
