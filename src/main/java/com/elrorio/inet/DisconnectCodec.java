package com.elrorio.inet;

public class DisconnectCodec implements ExchangeMethod {
}
