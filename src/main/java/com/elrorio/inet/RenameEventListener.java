package com.elrorio.inet;

public interface RenameEventListener {
}
