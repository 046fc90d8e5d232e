package com.elrorio.inet;

public interface RequestContextListener {
}
