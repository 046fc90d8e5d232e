package com.elrorio.inet.mft.management.client.gui;

/** The operators an expression offers for one type of value. */
public interface Operator {


}
