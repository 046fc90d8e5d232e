package com.elrorio.inet;

public class KeyExchange {
}
