package com.elrorio.inet;

public interface Handler3 {
}
