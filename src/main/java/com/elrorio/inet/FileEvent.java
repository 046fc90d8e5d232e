package com.elrorio.inet;

public interface FileEvent {
}
