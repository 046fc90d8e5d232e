package com.elrorio.inet;

public class NonRetryableFailure {
}
