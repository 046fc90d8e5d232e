package com.elrorio.inet;

public class SetupRequest {
}
