package com.elrorio.inet;

public class ThirdVersionRequests extends VersionRequests {
}
