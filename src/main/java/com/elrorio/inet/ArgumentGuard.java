package com.elrorio.inet;

public class ArgumentGuard implements EventHandler2 {
}
