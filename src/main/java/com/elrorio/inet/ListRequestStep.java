package com.elrorio.inet;

public class ListRequestStep implements EventHandler2 {
}
