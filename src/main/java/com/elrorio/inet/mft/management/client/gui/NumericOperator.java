package com.elrorio.inet.mft.management.client.gui;

final class NumericOperator implements Operator {

    NumericOperator(OperatorFactory factory) {
    }
}
