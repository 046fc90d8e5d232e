package com.elrorio.inet;

public class PrimaryHostKeyAlgorithm {
}
