package com.elrorio.inet;

public class StateLoader {
}
