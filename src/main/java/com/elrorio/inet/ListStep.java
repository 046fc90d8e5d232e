package com.elrorio.inet;

public class ListStep implements EventHandler2 {
}
