/*
 * Adds Diffie-Hellman key agreement to a command handler. accept binds the shared exchange methods
 * to the session and then calls the onNegotiated hook. generateKeyPair builds a key pair for the
 * instance's modulus and generator through the JCA, from a named provider when one is set.
 * computeSharedSecret raises the peer's public value to the local private exponent and serialises
 * the result through BinaryIo.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.logging.Logger;

import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;

public abstract class DiffieHellmanExchange extends AbstractCommandHandler implements MessageListener {
    
    /**
     * The instance methods use the generator and modulus passed to the constructor, not these
     * constants directly.
     */
    public static final BigInteger GENERATOR = BigInteger.valueOf(2L);
    
    public static final BigInteger PRIME = new BigInteger(xorDecode(toXorChars("")), 16);
    protected static final String ALGORITHM = xorDecode(toXorChars(""));
    
    /**
     * One pair of method objects is shared by every instance and is bound to every accepted
     * session.
     */
    protected static final ExchangeMethod[] exchangeMethods = new ExchangeMethod[] {
        new ExchangeMethodOne(),
        new ExchangeMethodTwo()
    };
    
    protected final BigInteger generator;
    protected final BigInteger modulus;
    protected final String provider;
    protected final Logger logger;
    
    private static final String logName = xorDecode(toXorChars(""));
    
    /**
     * A null provider is kept and makes generateKeyPair use the default JCA provider lookup.
     */
    protected DiffieHellmanExchange(BigInteger generator, BigInteger modulus, String provider) {
        Assert.notNull(generator);
        this.generator = generator;
        Assert.notNull(modulus);
        this.modulus = modulus;
        this.provider = provider;
        this.logger = Logger.getLogger(logName);
    }
    
    /**
     * Binding comes before onNegotiated, so a subclass hook already sees the exchange methods on
     * the session. This method always returns true.
     */
    public boolean accept(Session session) {
        bindMethods(session, exchangeMethods);
        onNegotiated(session);
        return true;
    }

    protected void onNegotiated(Session session) {
        // to be overridden in 
        // subclasses
    }
    
    protected KeyPair generateKeyPair() {
      
        try {
            KeyPairGenerator kpg = 
                provider != null ? 
                    KeyPairGenerator.getInstance(ALGORITHM, provider) : 
                    KeyPairGenerator.getInstance(ALGORITHM);
                
            // DHParameterSpec takes the prime first and the base second, which is why modulus is
            // passed before generator.
            DHParameterSpec dhSpec = new DHParameterSpec(modulus, generator);
            kpg.initialize(dhSpec);
            
            KeyPair kp;
            BigInteger y;
            // Generation repeats until y lies strictly between 1 and modulus. For example, with
            // modulus 23, a y of 1 or of 23 would start another pass.
            do {
                kp = kpg.genKeyPair();
                DHPublicKey dhPublicKey = (DHPublicKey) kp.getPublic();
                y = dhPublicKey.getY();            
                // keep only public values with 1 < y < modulus
            } while((y.compareTo(BigInteger.ONE) <= 0 ) || (y.compareTo(modulus) >= 0 ));
            
            return kp;
        } catch (Exception e) {
            // Checked JCA failures, such as an unknown algorithm, an unknown provider or a
            // rejected parameter spec, surface as unchecked RuntimeException.
            throw new RuntimeException(e);
        }
    }

    protected byte[] computeSharedSecret(BigInteger myPrivateKey, BigInteger peerPublicKey)
                                          
    {
        // Computes peerPublicKey^myPrivateKey mod modulus. For example, modulus 23, peer value 8
        // and private exponent 6 give 262144 mod 23 = 13.
        BigInteger k = peerPublicKey.modPow(myPrivateKey, modulus);
        
        // toByteArray returns the minimal two's-complement form, so a leading zero byte appears
        // when the top bit is set and the length can vary between exchanges.
        byte[] bytes = k.toByteArray();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        
        try {
            // The result is not the raw bytes but what BinaryIo.writeBytes writes for them into a
            // fresh buffer.
            BinaryIo.writeBytes(bytes, out);
            return out.toByteArray();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    /**
     * Only a one-character input is changed here, by XOR with 'b'.
     */
    private static char[] toXorChars(String rain) {
        final char[] rainc = rain.toCharArray();
        if (rainc.length == 1) {
            rainc[0] = (char) (rainc[0] ^ 'b');
        }
        return rainc;
    }

    /**
     * Each char is XORed in place with a key chosen by its position modulo 5, then the result is
     * interned.
     */
    private static String xorDecode(char[] rainc) {
        for (int i = 0, ux = rainc.length ;ux > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 34;
                    break;
                case 1:
                    key = 38;
                    break;
                case 2:
                    key = 38;
                    break;
                case 3:
                    key = 107;
                    break;
                default:
                    key = 98;
                    break;
            }
            rainc[i] = (char) (rainc[i] ^ key);
        }
        return new String(rainc).intern();
    }
}
