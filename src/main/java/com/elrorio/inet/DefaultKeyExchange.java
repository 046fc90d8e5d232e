package com.elrorio.inet;

public class DefaultKeyExchange {
}
