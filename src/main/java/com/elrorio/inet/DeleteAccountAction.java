package com.elrorio.inet;

public interface DeleteAccountAction {
}
