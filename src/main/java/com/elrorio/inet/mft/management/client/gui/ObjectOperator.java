package com.elrorio.inet.mft.management.client.gui;

final class ObjectOperator implements Operator {

    ObjectOperator(OperatorFactory factory) {
    }
}
