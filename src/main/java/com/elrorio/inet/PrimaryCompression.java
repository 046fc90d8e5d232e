package com.elrorio.inet;

public class PrimaryCompression {
}
