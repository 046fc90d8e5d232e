package com.elrorio.inet;

public class HostKeyAlgorithmHandler implements ExchangeMethod {
}
