package com.elrorio.inet;

import com.elrorio.inet.mft.management.server.DomainManager;

public class ManagementSession {
    public void bind(Class classValue, DomainManager domainManager) {
    }
}
