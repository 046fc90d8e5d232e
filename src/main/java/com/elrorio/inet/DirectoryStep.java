package com.elrorio.inet;

public class DirectoryStep implements EventHandler2 {
}
