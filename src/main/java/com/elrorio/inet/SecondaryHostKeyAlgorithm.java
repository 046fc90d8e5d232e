package com.elrorio.inet;

public class SecondaryHostKeyAlgorithm {
}
