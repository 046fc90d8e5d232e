package com.elrorio.inet;

public interface CodedVisitor {
    void onCodedData(CodedDataCommand codedDataCommand);
}
