package com.elrorio.inet;

public class DataStatusHandler implements EventHandler2 {
}
