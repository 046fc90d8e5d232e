package com.elrorio.inet;

public interface Identifiable2 {
}
