package com.elrorio.inet;

public class KeyMaterial {
}
