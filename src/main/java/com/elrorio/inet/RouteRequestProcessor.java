package com.elrorio.inet;

public interface RouteRequestProcessor {
}
