package com.elrorio.inet.mft.management.client.gui;

public interface OperatorFactory {

    Operator createOperator(Class valueType, Class operatorType);
}
