package com.elrorio.inet;

public class ExchangeMessage {
}
