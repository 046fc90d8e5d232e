package com.elrorio.inet;

public class EmptyKeyMacSpi {
}
