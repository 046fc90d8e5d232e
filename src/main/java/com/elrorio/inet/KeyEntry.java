package com.elrorio.inet;

public class KeyEntry {
}
