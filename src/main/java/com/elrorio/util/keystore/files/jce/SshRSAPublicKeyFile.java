/*
 * Reads and writes an RSA public key as three values through a DataSource: a tag string, then the
 * public exponent, then the modulus. Data.writeValue writes them in that order and Data.readValue
 * reads them back in the same order, so the two methods must stay in step. Both methods turn any
 * failure into an IOException through IOTools.ioException and close the stream in finally. The
 * provider string, if present, picks the KeyFactory provider used when reading, and copy keeps
 * that provider while binding a new file to another source.
 */
package com.elrorio.util.keystore.files.jce;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.keystore.Data;
import com.elrorio.util.serialization.DataSource;
import com.elrorio.util.serialization.DataSourceFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

public class SshRSAPublicKeyFile
  implements DataSourceFile<PublicKey>
{
  private final DataSource source;
  private final String provider;

  /**
   * The source must be non-null. The provider may be left out: when StringTools.isValidString
   * rejects it, read falls back to the default KeyFactory lookup.
   */
  public SshRSAPublicKeyFile(DataSource source, String provider)
  {
    Assert.notNull(source);
    this.source = source;
    this.provider = provider;
  }

  public boolean writeAllowed()
  {
    return source.writeAllowed();
  }

  public boolean readAllowed()
  {
    return source.readAllowed();
  }

  public void write(PublicKey key) throws IOException
  {
    OutputStream out = null;
    try
    {
      // A key that is not an RSAPublicKey fails this cast with ClassCastException, which the catch
      // below rethrows as an IOException.
      RSAPublicKey pubKey = (RSAPublicKey) key;

      out = source.getOutputStream();
      Data.writeValue(s[1], s[0], out);
      // toByteArray gives the two's-complement big-endian bytes, and the BigInteger(byte[])
      // constructor in read turns them back into the same value, sign included.
      Data.writeValue(pubKey.getPublicExponent().toByteArray(), out);
      Data.writeValue(pubKey.getModulus().toByteArray(), out);
    }
    catch (Exception e)
    {
      throw IOTools.ioException(e);
    }
    finally
    {
      IOTools.close(out);
    }
  }

  public PublicKey read() throws IOException
  {
    InputStream in = null;
    try
    {
      in = source.getInputStream();

      String algorithm = Data.readValue(in, s[0]);
      // The tag read must equal the one write emits; any other value aborts the read with an
      // IOException that carries the tag found.
      if (!algorithm.equals(s[1]))
        throw new IOException(s[3] + algorithm);

      BigInteger publicExponent = new BigInteger(Data.readValue(in));
      BigInteger modulus = new BigInteger(Data.readValue(in));
      // RSAPublicKeySpec takes the modulus first and the exponent second, the reverse of their
      // order in the stored data.
      RSAPublicKeySpec keySpec = new RSAPublicKeySpec(modulus, publicExponent);
      KeyFactory keyFactory = StringTools.isValidString(provider)
                              ? KeyFactory.getInstance(s[2], provider)
                              : KeyFactory.getInstance(s[2]);
      return keyFactory.generatePublic(keySpec);
    }
    catch (Exception e)
    {
      throw IOTools.ioException(e);
    }
    finally
    {
      IOTools.close(in);
    }
  }

  /**
   * The new file shares only the provider setting; it reads and writes through the given source.
   */
  public DataSourceFile<PublicKey> copy(DataSource ds)
  {
    return new SshRSAPublicKeyFile(ds, provider);
  }

  public String toString()
  {
    return s[4]
           + source + '}';
  }

  private static final String[] s = {decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars(""))};

  private static char[] toXorChars(String s) {
    char[] c = s.toCharArray();
    if (c.length == 1)
      c[0] ^= 0x54;
    return c;
  }

  private static String decodeString(char[] s) {
    for (int i = 0, n = s.length; i < n; i++) {
      char c = s[i];
      switch(i % 5) {
        case 0: c ^= 0x07; break;
        case 1: c ^= 0x01; break;
        case 2: c ^= 0x75; break;
        case 3: c ^= 0x51; break;
        default: c ^= 0x54;
      }
      s[i] = c;
    }
    return new String(s).intern();
  }
}
