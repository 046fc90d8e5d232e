package com.elrorio.inet;

public class CommandGuard implements EventHandler2 {
}
