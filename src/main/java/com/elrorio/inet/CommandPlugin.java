package com.elrorio.inet;

public class CommandPlugin implements EventHandler2 {
}
