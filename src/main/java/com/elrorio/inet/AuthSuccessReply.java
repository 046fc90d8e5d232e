package com.elrorio.inet;

public class AuthSuccessReply {
}
