package com.elrorio.inet;

public class TransferLimitsRequest {
}
