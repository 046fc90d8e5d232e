package com.elrorio.inet;

public class ConnectCodec implements ExchangeMethod {
}
