package com.elrorio.inet;

public class CipherKey {
}
