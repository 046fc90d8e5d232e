/*
 * Turns a line-oriented text key file into a KeyPair. The fields are read in a fixed order: key
 * type, cipher and KDF header lines, then a public line count with that many base64 lines, a
 * private line count with its base64 lines, and a comment line. The result is a CipherToken. If
 * the token reports a change, it is decrypted with the passphrase through a registry built in the
 * constructor. Subclasses supply the expected key type and build the key pair from the token.
 */
package com.elrorio.inet;

import com.elrorio.inet.util.Base64;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.security.GeneralSecurityException;
import java.security.KeyPair;

public abstract class PuttyKeyFileLoader
        implements KeyPairReader
{

    private static final String keyTypeHeader;
    private static final String cipherHeader;
    private static final String kdfHeader;
    private static final String publicLinesHeader;
    private static final String privateLinesHeader;
    private static final String commentHeader;
    private static final String emptyString = "";
    private static final String charset;
    private final Base64 base64 = new Base64();
    /**
     * There is one registry per instance, filled with a single entry in the constructor before any
     * key can be loaded.
     */
    private final CipherRegistry keyDerivation = new CipherRegistry();
    /**
     * readBase64Lines reads this value once per call, and it shapes how its loop ends.
     */
    public static int flags = 0;
    private static final String strings[];

    protected PuttyKeyFileLoader()
    {
        // This must run at construction because loadKeyPair hands this registry to
        // CipherToken.decrypt.
        keyDerivation.register(strings[3], strings[4], 32);
    }

    public KeyPair loadKeyPair(final byte[] encodedKeyPair, final String passphrase)
            throws KeyFormatException
    {
        Assert.notNull(encodedKeyPair);
        Assert.notNull(passphrase);
        
        // Parsing sits outside the try, so its IllegalArgumentException leaves loadKeyPair
        // unwrapped rather than as a KeyFormatException.
        CipherToken token = parseKeyFile(encodedKeyPair);

        try
        {
            // When isChanged is false, the parsed token is used as it is and the passphrase is not
            // consulted, though it must still be non-null.
            if (token.isChanged())
            {
                PassphraseKey pass = new PassphraseKey(passphrase);

                token = token.decrypt(keyDerivation, pass);
            }

            return buildKeyPair(token).generateKeyPair();
        }
        catch (IOException e)
        {
            // Only the message is carried over; the original exception is not attached as a cause.
            throw new KeyFormatException(e.getMessage());
        }
        catch (GeneralSecurityException e)
        {
            throw new KeyFormatException(e.getMessage());
        }
    }

    protected abstract KeyPairSpec buildKeyPair(CipherToken cipherToken) throws IOException;


    protected abstract String getKeyType();


    /**
     * Creates and populates a new <code>CipherToken</code> instance by parsing the contents of <code>stream</code>
     */
    private CipherToken parseKeyFile(byte[] stream)
            throws IllegalArgumentException
    {
        try
        {
            // The whole byte array is decoded with the static charset and then read line by line.
            // Each expected line must come next, with nothing in between, or its prefix check
            // fails.
            final BufferedReader reader = new BufferedReader(new StringReader(new String(stream, charset)));
            final String firstKeyTypeLine = reader.readLine();
            final String keyType = parseHeaderValue(keyTypeHeader, firstKeyTypeLine);

            // The key type is matched case-insensitively against the subclass's getKeyType.
            Assert.isTrue(keyType.equalsIgnoreCase(getKeyType()), strings[1]);

            final String cipherLine = reader.readLine();
            final String cipher = parseHeaderValue(cipherHeader, cipherLine);

            final String kdfLine = reader.readLine();
            final String kdf = parseHeaderValue(kdfHeader, kdfLine);

            final String publicNumLinesLine = reader.readLine();

            // The count is parsed as a decimal int, so non-numeric text throws
            // NumberFormatException, which the catch below replaces.
            final int publicNumLines =
                    Integer.parseInt(parseHeaderValue(publicLinesHeader, publicNumLinesLine));
            // The counted lines are joined with no separator before decoding; for example, a count
            // of 2 with lines "AAAA" and "BBBB" decodes "AAAABBBB".
            final byte[] publicBytes = base64.decode(readBase64Lines(reader, publicNumLines).toCharArray());

            final String privateNumLinesLine = reader.readLine();
            final int privateNumLines =
                    Integer.parseInt(parseHeaderValue(privateLinesHeader, privateNumLinesLine));

            final byte[] privateBytes = base64.decode(readBase64Lines(reader, privateNumLines).toCharArray());
            final String commentLine = reader.readLine();
            final String comment = parseHeaderValue(commentHeader, commentLine);

            return new CipherToken(keyType, cipher, kdf, publicBytes, privateBytes, comment);
        }
        catch (Exception e)
        {
            // Every failure here maps to the same IllegalArgumentException with a fixed message: a
            // missing line, a wrong prefix, a bad count, bad base64 or a key type mismatch. The
            // original exception is dropped.
            throw new IllegalArgumentException(strings[2]);
        }
    }

    /**
     * A null target, meaning input ended early, fails notNull. The value is element 1 of the split
     * line, trimmed, so a line with no second element throws ArrayIndexOutOfBoundsException.
     */
    private String parseHeaderValue(final String prefix, final String target)
    {
        Assert.notNull(target);
        Assert.isTrue(target.startsWith(prefix), strings[2]);
        return StringTools.split(target, "", false)[1].trim();
    }


    private String readBase64Lines(final BufferedReader reader,
                                   final int numLines)
            throws IOException
    {
        // The static flags value is copied once, so the whole read sees a single value.
        final int flags = PuttyKeyFileLoader.flags;
        int i = 0;
        final StringBuffer buffer = new StringBuffer();
        // With flags at zero, each non-null line is appended and counted until numLines is
        // reached. Running out of input first throws IOException. A numLines of zero or less reads
        // nothing and returns an empty String.
        while (i < numLines) {
            final String line = reader.readLine();
            if (line != null) {
                buffer.append(line);
                if (flags == 0) {
                    i++;
                    if (flags != 0) break;
                    continue;
                }
            }
            throw new IOException(strings[0]);
        }
        
        return buffer.toString();
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        // Equality depends only on the runtime class, so two loaders of the same subclass are
        // equal whatever their state.
        return obj != null && getClass().equals(obj.getClass());
    }

    private static char[] toChars(String s)
    {
        char chars[] = s.toCharArray();
        if(chars.length == 1) chars[0] = (char)(chars[0] ^ 0x6e);
        return chars;
    }

    /**
     * XORs every char in place with a five-value key chosen by index modulo 5, then interns the
     * result.
     */
    private static String decrypt(char chars[])
    {
        int i = chars.length;
        char result[] = chars;
        for(int j = 0; j < (i = i); j++)
            result[j] = (char)(result[j] ^ (j % 5 == 0 ? 12 : j % 5 == 1 ? 85 : j % 5 == 2 ? 21 : j % 5 == 3 ? 34 : 110));

        return (new String(result)).intern();
    }
    /**
     * Runs at class initialization, before any constructor, so strings[3] and strings[4] are
     * already set when the constructor registers the key derivation.
     */
    static
    {
        keyTypeHeader = decrypt(toChars(""));
        charset = decrypt(toChars(""));
        privateLinesHeader = decrypt(toChars(""));
        publicLinesHeader = decrypt(toChars(""));
        kdfHeader = decrypt(toChars(""));
        cipherHeader = decrypt(toChars(""));
        commentHeader = decrypt(toChars(""));
        strings = new String[] {
            decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")),
            decrypt(toChars("")), decrypt(toChars(""))
        };
    }

}
