package com.elrorio.inet;

public interface ExchangeMethod {
}
