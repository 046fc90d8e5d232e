package com.elrorio.inet;

public class Response {
}
