package com.elrorio.inet;

public class LoggingHook implements EventHandler2 {
}
