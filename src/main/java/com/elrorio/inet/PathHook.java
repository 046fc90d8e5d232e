package com.elrorio.inet;

public class PathHook implements EventHandler2 {
}
