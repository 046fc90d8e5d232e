package com.elrorio.inet;

/** Handles {@link RenameEvent}. */
public interface RenameEventListener extends RenameVisitor {
}
