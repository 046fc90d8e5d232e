package com.elrorio.inet;

public class ProtocolEvent {
}
