package com.elrorio.inet;

public class NoneCompression {
}
