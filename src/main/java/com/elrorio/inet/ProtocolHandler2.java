package com.elrorio.inet;

public class ProtocolHandler2 implements EventHandler2 {
}
