package com.elrorio.inet;

public interface ManagementSessionHandler {
}
