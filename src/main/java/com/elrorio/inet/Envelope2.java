package com.elrorio.inet;

public class Envelope2 {
}
