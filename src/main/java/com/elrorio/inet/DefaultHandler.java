package com.elrorio.inet;

public class DefaultHandler implements EventHandler2 {
}
