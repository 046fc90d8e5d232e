package com.elrorio.inet;

public class KeyExchangeResult {
}
