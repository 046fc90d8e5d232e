package com.elrorio.inet;

public interface Resource2 {
}
