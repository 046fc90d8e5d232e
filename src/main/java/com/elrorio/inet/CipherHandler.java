package com.elrorio.inet;

public class CipherHandler implements ExchangeMethod {
}
