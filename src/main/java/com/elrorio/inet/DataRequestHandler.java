package com.elrorio.inet;

public class DataRequestHandler implements EventHandler2 {
}
