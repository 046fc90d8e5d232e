package com.elrorio.inet;

public class DataBlockRequest {
}
