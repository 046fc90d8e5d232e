package com.elrorio.inet;

public class FirstVersionRequests extends VersionRequests {
}
