package com.elrorio.inet;

public class MiddleRequestHandler implements EventHandler2 {
}
