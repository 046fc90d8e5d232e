package com.elrorio.inet;

public class PrimaryTask implements EventHandler2 {
}
