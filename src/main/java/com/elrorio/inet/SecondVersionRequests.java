package com.elrorio.inet;

public class SecondVersionRequests extends VersionRequests {
}
