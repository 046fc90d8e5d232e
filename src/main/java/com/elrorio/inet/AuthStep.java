package com.elrorio.inet;

public class AuthStep implements EventHandler2 {
}
