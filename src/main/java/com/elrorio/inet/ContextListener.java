package com.elrorio.inet;

public interface ContextListener {
}
