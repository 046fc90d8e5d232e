package com.elrorio.inet;

public class DebugRecord {
}
