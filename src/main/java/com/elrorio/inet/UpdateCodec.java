package com.elrorio.inet;

public class UpdateCodec implements ExchangeMethod {
}
