package com.elrorio.inet;

public class ExchangeMethodOne implements ExchangeMethod {
}
