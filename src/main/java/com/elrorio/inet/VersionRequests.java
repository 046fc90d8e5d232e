package com.elrorio.inet;

public class VersionRequests {
}
