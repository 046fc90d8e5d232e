package com.elrorio.inet;

public class SecondaryCompression {
}
