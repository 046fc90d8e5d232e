package com.elrorio.inet;

public class CommonEventHandler implements EventHandler2 {
}
