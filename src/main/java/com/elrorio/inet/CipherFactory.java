package com.elrorio.inet;

public interface CipherFactory {
    KeyExchangeResult encryptor(String text, String text2, byte[] bytes, byte[] bytes2);

    KeyExchangeResult decryptor(String text, String text2, byte[] bytes, byte[] bytes2);
}
