package com.elrorio.inet;

/**
 * The second host key algorithm an SSH client offers (see {@link AlgorithmRegistry}): RSA keys and
 * signatures.
 */
public class SecondaryHostKeyAlgorithm extends RsaKeyCodec {
}
