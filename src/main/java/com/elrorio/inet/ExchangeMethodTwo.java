package com.elrorio.inet;

public class ExchangeMethodTwo implements ExchangeMethod {
}
