package com.elrorio.inet;

public class FourthVersionRequests extends VersionRequests {
}
