package com.elrorio.inet;

public class AuthenticationMethodChain implements ServiceHandler {
    public void add(ServiceHandler serviceHandler) {
    }
}
