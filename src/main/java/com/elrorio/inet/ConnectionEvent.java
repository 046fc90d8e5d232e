package com.elrorio.inet;

public class ConnectionEvent {
}
