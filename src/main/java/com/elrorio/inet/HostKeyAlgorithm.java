package com.elrorio.inet;

public class HostKeyAlgorithm {
}
