package com.elrorio.inet;

public class RequestPlugin implements EventHandler2 {
}
