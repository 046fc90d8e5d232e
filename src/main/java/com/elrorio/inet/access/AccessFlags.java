package com.elrorio.inet.access;

public class AccessFlags {
}
