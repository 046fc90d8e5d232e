package com.elrorio.inet;

public class TrailingRequestHandler implements EventHandler2 {
}
