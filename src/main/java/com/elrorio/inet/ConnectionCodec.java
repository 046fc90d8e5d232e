package com.elrorio.inet;

public class ConnectionCodec implements ExchangeMethod {
}
