package com.elrorio.inet;

public class NoneMac {
}
