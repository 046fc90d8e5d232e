package com.elrorio.inet;

public class CipherParams {
}
