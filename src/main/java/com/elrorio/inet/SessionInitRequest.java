package com.elrorio.inet;

public class SessionInitRequest {
}
