package com.elrorio.inet;

public class NoneCipher {
}
