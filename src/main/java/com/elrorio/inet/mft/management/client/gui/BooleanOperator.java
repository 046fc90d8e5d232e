package com.elrorio.inet.mft.management.client.gui;

final class BooleanOperator implements Operator {

    BooleanOperator(OperatorFactory factory) {
    }
}
