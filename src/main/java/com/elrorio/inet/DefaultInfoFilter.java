package com.elrorio.inet;

public class DefaultInfoFilter {
}
