package com.elrorio.inet;

public class CipherResult {
}
