package com.elrorio.inet;

public class CommandRequest {
}
